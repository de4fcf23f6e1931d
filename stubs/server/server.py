#!/usr/bin/env python3
"""Stand-in for the school's backend (not the real server): serves the endpoints of routes/ on
127.0.0.1:443 (TLS, with the certificate that start.sh makes for every host in hosts) and :80.

usage: server.py <cert.pem> <key.pem> [https-port] [http-port]
"""
import http.server
import importlib
import os
import pkgutil
import ssl
import sys
import threading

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


if __name__ == '__main__':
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
