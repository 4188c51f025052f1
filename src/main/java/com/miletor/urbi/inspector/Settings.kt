package com.miletor.urbi.inspector

import android.content.Context

private const val CURRENT_USER = "current_user"

/**
 * The app's settings, kept in its SharedPreferences: the signed-in user, whose name LocalStorage
 * gives to the user's cache folder.
 */
class Settings(context: Context) {
    private val preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    var currentUser: String?
        get() = preferences.getString(CURRENT_USER, null)
        set(value) = preferences.edit().putString(CURRENT_USER, value).apply()

    fun hasCurrentUser() = currentUser != null
}
