"""Stand-in for the school's backend (not the real server): the routing, requests and in-memory state
that the endpoint modules in routes/ share.

The app calls its backend on fixed host names (listed in hosts); the endpoints answer from the small
school seeded from school.json and seed/*.json and keep what the app posts in memory, so that the lists and details
that follow show it. POST /__stand-in/reset (any host) restores the seed.
"""
import email.parser
import email.policy
import itertools
import json
import os
import re
import urllib.parse

HERE = os.path.dirname(os.path.abspath(__file__))
ROUTES = []
state = {}
_ids = itertools.count(1000)
# The header that carries the session token (ParentEyeConstant.REQUEST_HEADER_AUTH_KEY).
AUTH_HEADER = 'Authorization'


def load_seed():
    """Restores the state to the seed: school.json, then each seed/<area>.json (its top-level keys added)."""
    state.clear()
    names = [os.path.join(HERE, 'school.json')]
    seed_dir = os.path.join(HERE, 'seed')
    if os.path.isdir(seed_dir):
        names += [os.path.join(seed_dir, n) for n in sorted(os.listdir(seed_dir)) if n.endswith('.json')]
    for name in names:
        with open(name, encoding='utf-8') as f:
            state.update(json.load(f))
    state.setdefault('tokens', {})
    state.setdefault('files', {})


def new_id():
    """A fresh id for something the app creates."""
    return next(_ids)


def route(method, pattern, hosts=None):
    """Registers a handler for METHOD and a path regex (matched whole, trailing slash optional).

    `api('resource')` builds the regex of the /index.php/<anyApi>/resource/key/value/... endpoints.
    A handler takes the Request and returns a dict or list (sent as JSON), a str, bytes,
    or a (status, body) or (status, body, content_type) tuple.
    """
    def register(handler):
        ROUTES.append((method, re.compile(pattern.rstrip('/') + '/?$'), hosts, handler))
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
            message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + body)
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
        token = headers.get(AUTH_HEADER)
        self.user = state['tokens'].get(token) if token else None

    def param(self, name, default=None):
        """A value from the path's key/value pairs, the query, the form or the JSON body, in that order."""
        for source in (self.pp, self.query, self.form, self.json if isinstance(self.json, dict) else {}):
            if name in source:
                return source[name]
        return default


def dispatch(req):
    """Finds the handler of a request; returns (status, body bytes, content type)."""
    if req.method == 'POST' and req.path == '/__stand-in/reset':
        load_seed()
        return 200, b'{}', 'application/json'
    for method, pattern, hosts, handler in ROUTES:
        if method != req.method or (hosts and req.host not in hosts):
            continue
        match = pattern.match(req.path)
        if not match:
            continue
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


@route('GET', r'/uploads/(?P<id>\d+)/[^/]+')
def uploaded_file(req):
    name, ctype, data = state['files'].get(req.groups['id'], (None, None, None))
    if data is None:
        return 404, 'no such file'
    return 200, data, ctype
