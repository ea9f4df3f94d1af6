#!/usr/bin/env python3
"""Stand-in for the drive maker's firmware update server (on the internet; we have none).

Serves the firmware images in one folder, named <model>-<version>.bin (e.g. mlw3-4.0.0.20.bin),
on a loopback address; the app's setting R.string.firmware_update_server points here.
  GET /check?model=<model>&version=<drive firmware>  -> if that model has an image newer than
      the given version: two text lines, the image's URL and its MD5 (hex); else an empty body.
  GET /images/<file>  -> the image's bytes.

Usage: update_server.py [--ip 127.0.0.1] [--port 8099] [--dir FOLDER]
"""
import argparse
import hashlib
import http.server
import os
import re
import urllib.parse


def version_key(v):
    return tuple(int(p) if p.isdigit() else -1 for p in v.split('.'))


class Handler(http.server.BaseHTTPRequestHandler):
    folder = '.'

    def reply(self, code, body, ctype='text/plain; charset=utf-8'):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        if url.path == '/check':
            query = urllib.parse.parse_qs(url.query)
            model, current = query.get('model', [''])[0], query.get('version', ['0'])[0]
            newest = None
            for name in os.listdir(self.folder):
                m = re.fullmatch(r'(.+)-(\d+(?:\.\d+)*)\.bin', name)
                if m and m.group(1) == model and version_key(m.group(2)) > version_key(current):
                    if newest is None or version_key(m.group(2)) > version_key(newest[1]):
                        newest = (name, m.group(2))
            if newest is None:
                return self.reply(200, b'')
            with open(os.path.join(self.folder, newest[0]), 'rb') as f:
                md5 = hashlib.md5(f.read()).hexdigest()
            host = '%s:%d' % self.server.server_address[:2]
            return self.reply(200, ('http://%s/images/%s\n%s\n' % (host, urllib.parse.quote(newest[0]), md5)).encode())
        if url.path.startswith('/images/'):
            name = os.path.basename(urllib.parse.unquote(url.path[len('/images/'):]))
            path = os.path.join(self.folder, name)
            if name and os.path.isfile(path):
                with open(path, 'rb') as f:
                    return self.reply(200, f.read(), 'application/octet-stream')
        self.reply(404, b'not found\n')


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument('--ip', default='127.0.0.1')
    parser.add_argument('--port', type=int, default=8099)
    parser.add_argument('--dir', default='.')
    args = parser.parse_args()
    os.makedirs(args.dir, exist_ok=True)
    Handler.folder = args.dir
    server = http.server.ThreadingHTTPServer((args.ip, args.port), Handler)
    print('update server on %s:%d serving %s' % (args.ip, args.port, args.dir), flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
