"""Stand-in for the inspector back end, which can't be had here: a small working replacement that
serves the users and the day's data in stubs/inspector_data.json. Python 3's standard library only.
Start it as `python3 stubs/inspector_server.py PORT`; it listens on 127.0.0.1, and API.URL points
the app at it."""
import base64, hashlib, hmac, json, os, re, secrets, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "inspector_data.json")) as f:
    DATA = json.load(f)
KEYS = {}  # session key -> the email of the user it was handed to


def hashed(password):
    """What API.login sends: Base64 of HMAC-SHA512 over the password, keyed with PASS_SALT."""
    mac = hmac.new(DATA["pass_salt"].encode(), password.encode(), hashlib.sha512)
    return base64.b64encode(mac.digest()).decode()


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def route(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if self.headers.get("X-API-Key") != DATA["api_key"]:
            return self.answer(403, {"error": "missing or wrong API key"})
        # The JDK sends API.login's GET with a body as POST, so only the path is routed.
        if self.path == "/inspector/v1/login/":
            request = json.loads(body or b"{}")
            for user in DATA["users"]:
                if user["email"] == request.get("email") and hashed(user["password"]) == request.get("password"):
                    key = secrets.token_hex(16)
                    KEYS[key] = user["email"]
                    return self.answer(200, {"key": key})
            return self.answer(401, {"error": "wrong email or password"})
        match = re.fullmatch(r"/inspector/v1/(ticket_codes|tickets|stations)/([^/]+)/", self.path)
        if not match:
            return self.answer(404, {"error": "not found"})
        name, key = match.groups()
        if key not in KEYS:
            return self.answer(401, {"error": "unknown key"})
        return self.answer(200, DATA["stations"] if name == "stations" else {name: DATA[name]})

    do_GET = do_POST = do_PUT = do_DELETE = route


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
