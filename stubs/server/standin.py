"""Stand-in for the school's backend (not the real server): the routing, requests and in-memory state
that the endpoint modules in routes/ share.

The app calls its backend on fixed host names (listed in hosts); the endpoints answer from the small
school seeded from school.json and seed/*.json and keep what the app posts in memory, so that the lists and details
that follow show it.

Conventions for an area's endpoints (routes/<area>.py, data in seed/<area>.json):
- Data: `state` holds the seed: school.json, then each seed/<area>.json in name order. A table (list) of
  the same name in several files is joined, a dict is merged, anything else is replaced; so a seed file may
  add rows to school.json's tables (students, employees ...) or add tables of its own. Ids are stable;
  new_id() gives ids for what the app creates. find(table, **match) / rows(table, **match) look rows up.
- Routing: @route(METHOD, path-regex) on a handler(req). api('resource') is the regex of the
  /index.php/<anyApi>/resource/key/value/... endpoints; the pairs are in req.pp. req.param(name) looks in
  the path pairs, the query, the form and the JSON body, in that order; req.files holds multipart files
  (store_file() keeps one and gives its URL). A handler returns a dict or list (sent as JSON), a str,
  bytes, or a (status, body) or (status, body, content_type) tuple.
- Sign-in: the app sends its token in the Authorization header (ParentEyeConstant.REQUEST_HEADER_AUTH_KEY).
  req.user is the signed-in user role (a row of `userRoles`: id = userRoleId, userId, role, and
  employeeId / corporateId). A route runs only for a valid token; otherwise the answer is 401
  (ParentEyeConstant.INVALID_TOKEN_STATUS_CODE), on which the app signs in again and repeats the call.
  Pass auth=False for what the app calls before sign-in or without its token.
- Unread badges: an area whose items count as unread registers a counter in UNREAD_COUNTERS
  (kind -> function(user_role_id, student_id) -> int); kinds are diary, notice, message, dailyCare.
- Control (any host, for the tests): POST /__stand-in/reset restores the seed and drops every session;
  POST /__stand-in/expire-tokens makes every token invalid (the next call gets 401);
  GET /__stand-in/fingerprint and POST /__stand-in/stop let start.sh replace a server running older code, seed or certificate.
"""
import email.parser
import email.policy
import glob
import hashlib
import itertools
import json
import os
import re
import threading
import urllib.parse

HERE = os.path.dirname(os.path.abspath(__file__))
ROUTES = []
UNREAD_COUNTERS = {}
state = {}
_ids = itertools.count(100000)
_lock = threading.Lock()
# The header that carries the session token (ParentEyeConstant.REQUEST_HEADER_AUTH_KEY).
AUTH_HEADER = 'Authorization'


def load_seed():
    """Restores the state to the seed: school.json, then each seed/<area>.json (tables joined, dicts merged)."""
    state.clear()
    names = [os.path.join(HERE, 'school.json')] + sorted(glob.glob(os.path.join(HERE, 'seed', '*.json')))
    for name in names:
        with open(name, encoding='utf-8') as f:
            for key, value in json.load(f).items():
                if isinstance(value, list) and isinstance(state.get(key), list):
                    state[key] = state[key] + value
                elif isinstance(value, dict) and isinstance(state.get(key), dict):
                    state[key] = dict(state[key], **value)
                else:
                    state[key] = value
    state.setdefault('tokens', {})
    state.setdefault('files', {})


def fingerprint():
    """A hash of the server's code, seed and certificate, by which start.sh tells a server running older ones."""
    digest = hashlib.sha256()
    for name in ([os.path.join(HERE, 'standin.py'), os.path.join(HERE, 'server.py'), os.path.join(HERE, 'school.json'),
                  os.path.join(HERE, '.run', 'cert.pem')] + sorted(glob.glob(os.path.join(HERE, 'routes', '*.py')))
                 + sorted(glob.glob(os.path.join(HERE, 'seed', '*.json')))):
        with open(name, 'rb') as f:
            digest.update(f.read())
    return digest.hexdigest()


def find(table, **match):
    """The first row of a table whose fields equal the given values, or None."""
    return next(iter(rows(table, **match)), None)


def rows(table, **match):
    """The rows of a table whose fields equal the given values."""
    return [row for row in state.get(table, []) if all(row.get(k) == v for k, v in match.items())]


FINGERPRINT = fingerprint()


def new_id():
    """A fresh id for something the app creates."""
    return next(_ids)


def route(method, pattern, hosts=None, auth=True):
    """Registers a handler for METHOD and a path regex (matched whole, trailing slash optional),
    on every host or on the given ones. With auth, a request without a valid token gets 401.
    """
    def register(handler):
        ROUTES.append((method, re.compile(pattern.rstrip('/') + '/?$'), hosts, auth, handler))
        return handler
    return register


def api(resource):
    """Regex of /index.php/<schoolApi|parentEyeApi|portalApi|mobileApi|api|...>/<resource>[/key/value]..."""
    return r'/index\.php/\w+/' + resource + r'(?P<kv>(?:/[^/]+/[^/]*)*?)'


class Request:
    """One request as the handlers see it."""

    def __init__(self, method, host, raw_path, headers, body):
        self.method = method
        self.host = (host or '').split(':')[0]
        parts = urllib.parse.urlsplit(raw_path)
        self.path = urllib.parse.unquote(parts.path)
        self.query = {k: v[-1] for k, v in urllib.parse.parse_qs(parts.query, keep_blank_values=True).items()}
        self.headers = headers
        self.body = body
        self.form = {}
        self.json = None
        self.files = {}
        self.pp = {}
        ctype = headers.get('Content-Type', '')
        if body and 'application/x-www-form-urlencoded' in ctype:
            self.form = {k: v[-1] for k, v in urllib.parse.parse_qs(body.decode('utf-8'), keep_blank_values=True).items()}
        elif body and 'multipart/form-data' in ctype:
            # The boundary is quoted for the parser: the app's ("*****<time>*****") is not a plain token.
            message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                b'Content-Type: ' + re.sub(r'boundary=([^";]+)', r'boundary="\1"', ctype).encode() + b'\r\n\r\n' + body)
            for part in message.iter_parts():
                name = part.get_param('name', header='content-disposition')
                filename = part.get_filename()
                payload = part.get_payload(decode=True) or b''
                if filename is not None:
                    self.files[name] = (filename, part.get_content_type(), payload)
                else:
                    self.form[name] = payload.decode('utf-8')
        elif body:
            try:
                self.json = json.loads(body.decode('utf-8'))
            except ValueError:
                pass
        self.token = headers.get(AUTH_HEADER)
        self.user = None

    def param(self, name, default=None):
        """A value from the path's key/value pairs, the query, the form or the JSON body, in that order."""
        for source in (self.pp, self.query, self.form, self.json if isinstance(self.json, dict) else {}):
            if name in source:
                return source[name]
        return default


def dispatch(req):
    """Finds the handler of a request; returns (status, body bytes, content type). One request at a time."""
    with _lock:
        return _dispatch(req)


def _dispatch(req):
    req.user = find('userRoles', id=state['tokens'].get(req.token)) if req.token else None
    if req.method == 'POST' and req.path == '/__stand-in/reset':
        load_seed()
        return 200, b'{}', 'application/json'
    if req.method == 'POST' and req.path == '/__stand-in/expire-tokens':
        state['tokens'].clear()
        return 200, b'{}', 'application/json'
    if req.method == 'GET' and req.path == '/__stand-in/fingerprint':
        return 200, FINGERPRINT.encode(), 'text/plain'
    for method, pattern, hosts, auth, handler in ROUTES:
        if method != req.method or (hosts and req.host not in hosts):
            continue
        match = pattern.match(req.path)
        if not match:
            continue
        if auth and req.user is None:
            return encode((401, {'status': 'failure', 'message': 'Your session has expired. Please sign in again.'}))
        kv = (match.groupdict().get('kv') or '').strip('/').split('/')
        req.pp = dict(zip(kv[0::2], kv[1::2])) if kv != [''] else {}
        req.groups = match.groupdict()
        return encode(handler(req))
    return 404, json.dumps({'status': 'error', 'message': 'Not found: ' + req.method + ' ' + req.path}).encode(), 'application/json'


def encode(result):
    status, ctype = 200, None
    if isinstance(result, tuple):
        status, ctype, result = result[0], (result[2] if len(result) > 2 else None), result[1]
    if isinstance(result, (dict, list)):
        return status, json.dumps(result).encode(), ctype or 'application/json'
    if isinstance(result, str):
        return status, result.encode(), ctype or 'text/html; charset=utf-8'
    return status, result or b'', ctype or 'application/octet-stream'


def store_file(name, ctype, data):
    """Keeps an uploaded file; returns the URL at which the stand-in serves it back."""
    file_id = new_id()
    state['files'][str(file_id)] = (name, ctype, data)
    return 'https://app.school-portal.example/uploads/%d/%s' % (file_id, urllib.parse.quote(name))


@route('GET', r'/uploads/(?P<id>\d+)/[^/]+', auth=False)
def uploaded_file(req):
    name, ctype, data = state['files'].get(req.groups['id'], (None, None, None))
    if data is None:
        return 404, 'no such file'
    return 200, data, ctype
