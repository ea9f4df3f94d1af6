#!/usr/bin/env python3
"""Stand-in for the portable wireless storage drive (a device we do not have), on loopback.

What it does, as the app's code expects it:
  * UDP 5190: receives the app's probe `wi-drivec=<phone ip>` (sent to <phone ip>.255, so the
    socket is bound to <net>.255:5190 with SO_REUSEADDR) and answers from its own address to
    <phone ip>:5190 with `wi-drives="<ip>" model="..." version="..." ssid="..."`.
  * TCP 5190: one command per connection, `wi-drivec=<phone ip> get|set|remove ...`; one reply
    `wi-drives=<ip> key=value ...` in the form the app's parsers read. Settings live in memory, so
    a set is read back by the next get. `set battery/firmware_version/model` are device-side
    controls (the battery sensor, a flashed firmware) used by tests through the same port.
  * HTTP/WebDAV 8080: GET (with Range), DELETE, COPY, MOVE over the share folder(s);
    URL path /<share>/<path>.
  * SMB: runs Debian's Samba (smbd, NT1 allowed) on the same folder(s) and ends it when it stops.
    Guest access by default; `set share_password="PW"` (or --password) puts the shares behind user
    admin + PW (Samba restarted, so open sessions log on again); `set share_password=""` opens them.
  * `get reboot` / `get safe_remove_format` read how many reboot / format commands arrived.

Usage: drive.py [--ip 127.0.0.2] [--share DIR] [--share-name USB_Storage] [--extra-share NAME=DIR]
                [--model mlw3] [--firmware 4.0.0.15] [--battery 3] [--ssid MLW-Drive]
                [--password PW] [--run-dir DIR] [--pid-file FILE]
"""
import argparse
import datetime
import email.utils
import http.server
import os
import re
import shutil
import signal
import socket
import socketserver
import subprocess
import sys
import threading
import time
import urllib.parse

LOCK = threading.RLock()


def log(*a):
    print(time.strftime('%H:%M:%S'), *a, flush=True)


class Drive:
    """The drive's settings, kept in memory."""

    def __init__(self, args):
        self.ip = args.ip
        self.shares = {args.share_name: os.path.abspath(args.share)}
        for spec in args.extra_share or []:
            name, _, d = spec.partition('=')
            self.shares[name] = os.path.abspath(d)
        self.settings = {
            'ssid': args.ssid, 'ssid_5g': args.ssid + '-5G',
            'wpa2_password': '', 'wpa2_password_5g': '',
            'firmware_version': args.firmware, 'model': args.model, 'battery': str(args.battery),
            'ethernet_wan_status': args.ethernet_wan,
            'wan_pass_enabled': '0', 'wan_pass_admin_password': '', 'wan_pass_security': '0',
            'ap_environment': '', 'ap_environment_password': '',
        }
        # The networks the drive's radio sees: (ssid, security, signal 0-100).
        self.aps = []
        for spec in args.aps.split(','):
            if spec:
                s, sec, sig = spec.rsplit(':', 2)
                self.aps.append((s, sec, int(sig)))
        self.saved = []          # multiple_ssid: networks the drive remembers
        self.clock_offset = 0.0  # drive clock = host clock + offset (set system_time)
        self.reboots = 0
        self.formats = 0
        self.share_password = args.password or ''

    # ---- derived values -------------------------------------------------------------------
    def bridge_online(self):
        t = self.settings['ap_environment']
        for s, sec, _ in self.aps:
            if s == t:
                return sec == 'NONE' or self.settings['ap_environment_password'] != ''
        return False

    def get(self, key):
        v = self.settings
        if key == 'battery':
            return v['battery']
        if key == 'ethernet_wan_status':
            return v['ethernet_wan_status']
        if key == 'ap_environment':
            return '"%s"' % (v['ap_environment'] or 'null')
        if key == 'ap_environment_security':
            return '"%s"' % ('on' if v['ap_environment_password'] else 'off')
        if key == 'ap_environment_status':
            return '"%s"' % ('on' if self.bridge_online() else 'off')
        if key == 'ap_environment_ip':
            return '"%s"' % (self.wan_ip if self.bridge_online() else '0.0.0.0')
        if key == 'multiple_ssid':
            return '\n'.join('%d.SSID="%s"' % (i + 1, s) for i, s in enumerate(self.saved))
        if key == 'wifi_ap_environment':
            return '\n'.join('%d.SSID="%s" Security=%s Signal=%d' % (i + 1, s, sec, sig)
                             for i, (s, sec, sig) in enumerate(self.aps))
        if key == 'reboot':
            return '"%d"' % self.reboots
        if key == 'safe_remove_format':
            return '"%d"' % self.formats
        if key == 'system_time':
            t = datetime.datetime.fromtimestamp(time.time() + self.clock_offset)
            return '"%s"' % t.strftime('%m%d%H%M%Y')
        if key in v and key not in ('wan_pass_admin_password', 'ap_environment_password'):
            return '"%s"' % v[key]
        return '"deny"'

    def set(self, key, val):
        """Returns the reply word for `set key="val"`."""
        v = self.settings
        if key == 'system_time':
            t = datetime.datetime.strptime(val, '%m%d%H%M%Y')
            self.clock_offset = t.timestamp() - time.time()
            log('clock set to', t)
        elif key == 'battery':
            if val != 'deny':  # a drive that refuses the battery query
                int(val)
            v[key] = val
        elif key == 'ap_environment':
            v['ap_environment'] = val
            v['ap_environment_password'] = ''
            if val and val not in self.saved:
                self.saved.append(val)
        elif key == 'reboot':
            self.reboots += 1
            log('reboot', self.reboots)
        elif key == 'share_password':
            self.share_password = val
            restart_samba(self)
        elif key == 'safe_remove_format':
            self.formats += 1
            done = False
            for name, d in self.shares.items():
                if 'internal' in name.lower():
                    for e in os.listdir(d):
                        p = os.path.join(d, e)
                        shutil.rmtree(p) if os.path.isdir(p) and not os.path.islink(p) else os.remove(p)
                    done = True
            return '"ok"' if done else '"fail"'
        elif key == 'check_samba':
            return 'ok' if samba_alive() else 'fail'
        elif key in v:
            v[key] = val
        else:
            return 'deny'
        return 'ok'

    def remove(self, key, val):
        if key == 'multiple_ssid' and val in self.saved:
            self.saved.remove(val)
            if self.settings['ap_environment'] == val:
                self.settings['ap_environment'] = ''
                self.settings['ap_environment_password'] = ''
            return 'ok'
        return 'deny'

    def command(self, text):
        # `wi-drivec=<phone ip> <verb> <args>`
        if not text.startswith('wi-drivec='):
            return None
        parts = text.split(' ', 2)
        if len(parts) < 3:
            return None
        verb, args = parts[1], parts[2]
        out = 'wi-drives=%s' % self.ip
        with LOCK:
            if verb == 'get':
                for key in args.split():
                    out += ' %s=%s' % (key, self.get(key))
            elif verb in ('set', 'remove'):
                pairs = re.findall(r'(\w+)="([^"]*)"', args)
                words = []
                for key, val in pairs:
                    try:
                        words.append((key, self.set(key, val) if verb == 'set' else self.remove(key, val)))
                    except ValueError:
                        words.append((key, 'deny'))
                if pairs:
                    key, word = words[0]
                    out += (' %s=%s' if word.startswith('"') else ' %s %s') % (key, word)
            else:
                return None
        return out

    def announcement(self):
        with LOCK:
            return 'wi-drives="%s" model="%s" version="%s" ssid="%s"' % (
                self.ip, self.settings['model'], self.settings['firmware_version'], self.settings['ssid'])


# ---- UDP 5190: the probe ---------------------------------------------------------------------
def udp_loop(drive, bcast):
    rx = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    rx.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    rx.bind((bcast, 5190))
    tx = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    tx.bind((drive.ip, 0))
    while True:
        data, src = rx.recvfrom(1024)
        text = data.decode('ascii', 'replace')
        if not text.startswith('wi-drivec='):
            continue
        phone = text[len('wi-drivec='):].strip()
        try:
            socket.inet_aton(phone)
        except OSError:
            continue
        tx.sendto(drive.announcement().encode(), (phone, 5190))
        log('probe from', phone, '- answered')


# ---- TCP 5190: commands ----------------------------------------------------------------------
class CommandHandler(socketserver.BaseRequestHandler):
    def handle(self):
        s = self.request
        s.settimeout(2)
        try:
            data = s.recv(4096)
            s.settimeout(0.05)
            while len(data) < 4096:
                more = s.recv(4096 - len(data))
                if not more:
                    break
                data += more
        except socket.timeout:
            pass
        except OSError:
            return
        text = data.decode('utf-8', 'replace')
        reply = self.server.drive.command(text)
        log('tcp', repr(text), '->', repr(reply))
        if reply is not None:
            try:
                s.sendall(reply.encode('utf-8')[:4096])
            except OSError:
                pass  # set system_time: the app closes at once


class TCPServer(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


# ---- HTTP/WebDAV 8080 ------------------------------------------------------------------------
class DavHandler(http.server.BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *a):
        log('http', fmt % a)

    def local(self, urlpath):
        """/<share>/<path> -> file system path, or None."""
        path = urllib.parse.unquote(urllib.parse.urlsplit(urlpath).path)
        segs = [p for p in path.split('/') if p]
        if not segs or segs[0] not in self.server.drive.shares or '..' in segs:
            return None
        return os.path.join(self.server.drive.shares[segs[0]], *segs[1:])

    def status(self, code, body=b''):
        self.send_response(code)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if body and self.command != 'HEAD':
            self.wfile.write(body)

    def do_GET(self):
        p = self.local(self.path)
        if p is None or not os.path.isfile(p):
            return self.status(404)
        size = os.path.getsize(p)
        start, end, code = 0, size - 1, 200
        rng = self.headers.get('Range')
        if rng:
            m = re.match(r'bytes=(\d*)-(\d*)$', rng.strip())
            if m and (m.group(1) or m.group(2)):
                if m.group(1):
                    start = int(m.group(1))
                    end = min(int(m.group(2)), size - 1) if m.group(2) else size - 1
                else:
                    start = max(0, size - int(m.group(2)))
                if start >= size or start > end:
                    self.send_response(416)
                    self.send_header('Content-Range', 'bytes */%d' % size)
                    self.send_header('Content-Length', '0')
                    return self.end_headers()
                code = 206
        self.send_response(code)
        self.send_header('Content-Type', 'application/octet-stream')
        self.send_header('Accept-Ranges', 'bytes')
        self.send_header('Last-Modified', email.utils.formatdate(os.path.getmtime(p), usegmt=True))
        if code == 206:
            self.send_header('Content-Range', 'bytes %d-%d/%d' % (start, end, size))
        self.send_header('Content-Length', str(end - start + 1))
        self.end_headers()
        if self.command == 'HEAD':
            return
        with open(p, 'rb') as f:
            f.seek(start)
            left = end - start + 1
            try:
                while left > 0:
                    chunk = f.read(min(65536, left))
                    if not chunk:
                        break
                    self.wfile.write(chunk)
                    left -= len(chunk)
            except (BrokenPipeError, ConnectionResetError):
                pass

    do_HEAD = do_GET

    def do_DELETE(self):
        p = self.local(self.path)
        if p is None or p in self.server.drive.shares.values():
            return self.status(403)
        if os.path.isdir(p) and not os.path.islink(p):
            shutil.rmtree(p)
        elif os.path.lexists(p):
            os.remove(p)
        else:
            return self.status(404)
        self.status(204)

    def copy_or_move(self, move):
        src = self.local(self.path)
        dst = self.local(self.headers.get('Destination', ''))
        if src is None or dst is None or src in self.server.drive.shares.values():
            return self.status(403)
        if not os.path.lexists(src):
            return self.status(404)
        if os.path.abspath(src) == os.path.abspath(dst) or dst.startswith(src.rstrip('/') + '/'):
            return self.status(403)
        if not os.path.isdir(os.path.dirname(dst.rstrip('/'))):
            return self.status(409)
        existed = os.path.lexists(dst)
        if existed:
            if self.headers.get('Overwrite', 'T').upper() == 'F':
                return self.status(412)
            shutil.rmtree(dst) if os.path.isdir(dst) and not os.path.islink(dst) else os.remove(dst)
        if move:
            shutil.move(src, dst)
        elif os.path.isdir(src):
            shutil.copytree(src, dst)
        else:
            shutil.copy2(src, dst)
        self.status(204 if existed else 201)

    def do_COPY(self):
        self.copy_or_move(False)

    def do_MOVE(self):
        self.copy_or_move(True)


class HTTPServer(http.server.ThreadingHTTPServer):
    allow_reuse_address = True
    daemon_threads = True


# ---- Samba -----------------------------------------------------------------------------------
SMBD = None
RESTARTING = False


def samba_alive():
    return SMBD is not None and SMBD.poll() is None


def start_samba(drive):
    """Starts smbd on the shares: guest access, or user admin + drive.share_password when set."""
    global SMBD
    run, password = drive.run_dir, drive.share_password
    for d in ('run', 'lock', 'state', 'cache', 'private'):
        os.makedirs(os.path.join(run, d), exist_ok=True)
    conf = os.path.join(run, 'smb.conf')
    g = ['[global]', 'server role = standalone server', 'smb ports = 445', 'interfaces = lo',
         'bind interfaces only = no', 'disable netbios = yes', 'map to guest = Bad User',
         'server min protocol = NT1', 'ntlm auth = yes', 'load printers = no', 'printing = bsd',
         'printcap name = /dev/null']
    for k in ('pid directory', 'lock directory', 'state directory', 'cache directory'):
        g.append('%s = %s' % (k, os.path.join(run, k.split()[0])))
    g += ['private dir = %s/private' % run, 'ncalrpc dir = %s/run/ncalrpc' % run,
          'log file = %s/log.%%m' % run]
    for name, d in drive.shares.items():
        g += ['[%s]' % name, 'path = %s' % d, 'read only = no', 'force user = root']
        g += ['guest ok = no', 'valid users = admin'] if password else ['guest ok = yes']
    with open(conf, 'w') as f:
        f.write('\n'.join(g) + '\n')
    if password:
        # The app logs on as domain "", user "admin" (CredentialAwareFactory.accept).
        if subprocess.call(['id', 'admin'], stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL):
            subprocess.check_call(['useradd', '-M', '-s', '/usr/sbin/nologin', 'admin'])
        subprocess.run(['smbpasswd', '-a', '-s', '-c', conf, 'admin'], check=True,
                       input=('%s\n%s\n' % (password, password)).encode(), stdout=subprocess.DEVNULL)
    out = open(os.path.join(run, 'smbd.out'), 'a')
    # Own session: smbd signals its process group when it ends.
    SMBD = subprocess.Popen(['smbd', '--foreground', '--no-process-group', '-s', conf, '--debug-stdout'],
                            stdout=out, stderr=subprocess.STDOUT, start_new_session=True)
    for _ in range(200):
        try:
            socket.create_connection((drive.ip, 445), 0.2).close()
            return
        except OSError:
            if SMBD.poll() is not None:
                break
            time.sleep(0.05)
    raise SystemExit('smbd did not start, see %s/smbd.out' % run)


def stop_samba():
    if samba_alive():
        SMBD.terminate()
        try:
            SMBD.wait(10)
        except subprocess.TimeoutExpired:
            SMBD.kill()
    # Let the old listener go before a new smbd binds port 445.
    for _ in range(100):
        try:
            socket.create_connection(('127.0.0.1', 445), 0.1).close()
            time.sleep(0.05)
        except OSError:
            return


def restart_samba(drive):
    """A new smbd drops every open SMB session, so clients log on again under the new rule."""
    global RESTARTING
    RESTARTING = True
    try:
        stop_samba()
        start_samba(drive)
    finally:
        RESTARTING = False
    log('samba restarted, share password', 'set' if drive.share_password else 'off')


def main():
    parser = argparse.ArgumentParser(description='drive stand-in')
    parser.add_argument('--ip', default='127.0.0.2')
    parser.add_argument('--share', default='target/share')
    parser.add_argument('--share-name', default='USB_Storage')
    parser.add_argument('--extra-share', action='append', help='NAME=DIR, another storage')
    parser.add_argument('--model', default='mlw3')
    parser.add_argument('--firmware', default='4.0.0.15')
    parser.add_argument('--battery', type=int, default=3)
    parser.add_argument('--ssid', default='MLW-Drive')
    parser.add_argument('--aps', default='HomeNet:WPA2PSK:82,CoffeeShop:NONE:55,Office:WEP/WPA1PSK:30')
    parser.add_argument('--wan-ip', default='10.0.0.2', help='address reported for the bridge (never contacted)')
    parser.add_argument('--ethernet-wan', default='off')
    parser.add_argument('--password', help='share needs user admin with this password')
    parser.add_argument('--run-dir', default='/tmp/drive-standin')
    parser.add_argument('--pid-file')
    args = parser.parse_args()

    drive = Drive(args)
    drive.wan_ip = args.wan_ip
    drive.run_dir = os.path.abspath(args.run_dir)
    for d in drive.shares.values():
        os.makedirs(d, exist_ok=True)
    bcast = '.'.join(args.ip.split('.')[:3] + ['255'])

    def stop(*_):
        stop_samba()
        if args.pid_file:
            try:
                os.remove(args.pid_file)
            except OSError:
                pass
        os._exit(0)

    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)

    tcp = TCPServer((args.ip, 5190), CommandHandler)
    tcp.drive = drive
    dav = HTTPServer((args.ip, 8080), DavHandler)
    dav.drive = drive
    threading.Thread(target=udp_loop, args=(drive, bcast), daemon=True).start()
    threading.Thread(target=tcp.serve_forever, daemon=True).start()
    threading.Thread(target=dav.serve_forever, daemon=True).start()
    start_samba(drive)
    if args.pid_file:
        with open(args.pid_file, 'w') as f:
            f.write('%d\n' % os.getpid())
    log('drive %s (%s, firmware %s) up; shares %s' % (args.ip, args.model, args.firmware, drive.shares))
    while True:
        time.sleep(1)
        if not samba_alive() and not RESTARTING:
            log('smbd ended')
            stop()


if __name__ == '__main__':
    main()
