package com.miletor.urbi.inspector.utils

import java.util.Date

object DateUtils {
    /**
     * Get a date from an epoch in seconds
     * @param epochInSeconds Epoch as seconds
     * @return           The date.
     */
    @JvmStatic
    fun dateFromEpoch(epochInSeconds: Long): Date {
        // Seconds become milliseconds, so 86400 gives one day after the epoch.
        return Date(epochInSeconds * 1000)
    }

    /**
     * Get the date's year
     * @param date Date.
     * @return     The year.
     */
    @JvmStatic
    fun getYear(date: Date): Int {
        // Date.year counts from 1900, so 100 means 2000.
        return date.year + 1900
    }

    /**
     * Get the Local Date number as YYYYMMDD
     * @param date Date.
     * @return     The date as number ("YYYYMMDD").
     */
    @JvmStatic
    fun getYYYYMMDD(date: Date): Int {
        // Month is 0-based, hence +1. The packed integers sort in date order.
        return getYear(date) * 10000 + (date.month + 1) * 100 + date.date
    }

    /**
     * Get the local time of day in minutes
     * @param date Date.
     * @return     The hour and minutes in minutes.
     */
    @JvmStatic
    fun getDayTimeInMinutes(date: Date): Int {
        // Uses the default time zone. 13:45 gives 825, and the range is 0..1439.
        return date.hours * 60 + date.minutes
    }
}
