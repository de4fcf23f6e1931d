#!/usr/bin/env python3
"""Stand-in for the school's backend (not the real server): serves the endpoints of routes/ on
127.0.0.1:443 (TLS, with the certificate that start.sh makes for every host in hosts) and :80.

usage: server.py <cert.pem> <key.pem> [https-port] [http-port]
       server.py --stop-if-stale   (asks a server on this machine that runs older code to stop)
"""
import http.server
import importlib
import os
import pkgutil
import ssl
import sys
import threading
import time
import urllib.error
import urllib.request

import standin

sys.path.insert(0, standin.HERE)
import routes  # noqa: E402

for module in pkgutil.iter_modules(routes.__path__):
    importlib.import_module('routes.' + module.name)


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def handle_any(self):
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length) if length else b''
        if self.command == 'POST' and self.path == '/__stand-in/stop':
            self.send_response(200)
            self.send_header('Content-Length', '0')
            self.end_headers()
            self.wfile.flush()
            threading.Timer(0.2, os._exit, (0,)).start()
            return
        request = standin.Request(self.command, self.headers.get('Host'), self.path, self.headers, body)
        try:
            status, data, ctype = standin.dispatch(request)
        except Exception as e:  # a fault of the stand-in shows as a 500 with its cause
            status, data, ctype = 500, ('stand-in error: %r' % e).encode(), 'text/plain'
            self.log_error('%s %s: %r', self.command, self.path, e)
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = do_DELETE = do_PATCH = handle_any

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (self.headers.get('Host') if hasattr(self, 'headers') and self.headers else '-', fmt % args))


def serve(port, context=None):
    server = http.server.ThreadingHTTPServer(('127.0.0.1', port), Handler)
    if context:
        server.socket = context.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    threading.Thread(target=server.serve_forever, daemon=True).start()


def stop_if_stale():
    """Asks the server listening here to stop when it runs other code than these files hold, and waits for it."""
    local = urllib.request.build_opener(urllib.request.ProxyHandler({}))
    try:
        running = local.open('http://localhost/__stand-in/fingerprint', timeout=5).read().decode()
    except urllib.error.HTTPError:
        sys.stderr.write('WARNING: a stand-in server older than this start.sh answers on this machine and cannot be asked to\n'
                         'stop; it may lack endpoints. Stop it once by its pid (ps -ef | grep stubs/server/server.py).\n')
        return
    except Exception:
        return  # none running
    if running == standin.FINGERPRINT:
        return
    local.open(urllib.request.Request('http://localhost/__stand-in/stop', method='POST'), timeout=5).read()
    for _ in range(50):
        try:
            local.open('http://localhost/__stand-in/fingerprint', timeout=1)
        except Exception:
            return
        time.sleep(0.2)


if __name__ == '__main__' and sys.argv[1:2] == ['--stop-if-stale']:
    stop_if_stale()
elif __name__ == '__main__':
    cert, key = sys.argv[1], sys.argv[2]
    https_port = int(sys.argv[3]) if len(sys.argv) > 3 else 443
    http_port = int(sys.argv[4]) if len(sys.argv) > 4 else 80
    standin.load_seed()
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    serve(https_port, context)
    serve(http_port)
    print('stand-in backend listening on 127.0.0.1:%d (https) and :%d (http)' % (https_port, http_port), flush=True)
    threading.Event().wait()
