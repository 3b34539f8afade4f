#!/usr/bin/env python3
"""Stand-in for the TNCMS webservice at https://news.example, not the real one: it answers GET from the files in
SITE_DIR, keeps push tokens in memory, prints each request and answers 404 where it finds nothing.
Usage: python3 stubs/tncms.py PORT SITE_DIR"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

API = 'tncms/webservice/v1/'
site = sys.argv[2]
tokens = {}  # a registered token -> the ids of the topics it follows


def load(path):
    with open(os.path.join(site, path), 'rb') as f:
        return f.read()


def profile(q):
    prefix = q['id'] + '.'
    versions = [int(n[len(prefix):-5]) for n in os.listdir(os.path.join(site, 'profile')) if n.startswith(prefix)]
    return load(f"profile/{prefix}{q.get('version') or max(versions)}.json")


def forecast(q):
    return json.loads(load(f"weather/{q['zipcode']}.json"))[q['type']][:int(q['period'])]


def notification(q):
    action, token, topic = q['action'], q.get('token'), q.get('topic')
    topics = json.loads(load('topics.json'))
    if action == 'register':
        tokens.setdefault(token, set())
        return True
    if action == 'token_refresh':
        if q['old_token'] not in tokens:
            return False
        tokens[q['new_token']] = tokens.pop(q['old_token'])
        return True
    if action == 'topics':
        return [t for t in topics if t['id'] in tokens.get(token, ())]
    if action == 'subscribe':
        if token not in tokens or topic not in [t['id'] for t in topics]:
            return False
        tokens[token].add(topic)
        return True
    if action == 'unsubscribe':
        if topic not in tokens.get(token, ()):
            return False
        tokens[token].remove(topic)
        return True
    raise KeyError(action)


ROUTES = {API + 'app/profile': profile, API + 'weather/forecast': forecast, API + 'app/notification': notification,
          API + 'video/get_recent_markers': lambda q: load(f"markers/{q['authtoken']}.json")}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        path = url.path.lstrip('/')
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        try:
            body = ROUTES[path](query) if path in ROUTES else load(path)
        except (OSError, KeyError, ValueError):
            return self.send_error(404)
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'text/plain; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
