#!/usr/bin/env python3
"""Stand-in for the quiz-answer server (POST /rok/query, a form of query, ratio, image_w,
image_h and type). It joins the recognised text blocks in reading order (or takes the text as
it is for type=question), looks the text up in a small question bank of our own (bank.json
beside this file) and answers {errno, errmsg, data: {question, answer, parse, algo, score}},
always with a data object. Every errno comes from the input:
  1000 no text sent, 1001 text sent but nothing recognisable in it,
  6620 the host version (header shouji-cm-z8M4) below --min-version,
  6621 / 6622 a signed-in (Cookie) / anonymous (device uuid) client past --quota questions,
  0 with the bank's question and answer, or with parse only when nothing in the bank matches.
Each request is printed as one JSON line on stdout. Run: python3 server.py [--port 0] ..."""
import argparse
import difflib
import json
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
PUNCT = re.compile(r"[\s\W_]+", re.UNICODE)


def normalise(text):
    return PUNCT.sub("", text).lower()


def version_tuple(v):
    return tuple(int(p) for p in re.findall(r"\d+", v or "0"))


def join_blocks(query):
    """Text of the blocks in reading order: top to bottom by line, left to right in a line."""
    try:
        blocks = json.loads(query)
    except ValueError:
        return query
    if not isinstance(blocks, list):
        return ""
    blocks = [b for b in blocks if isinstance(b, dict) and str(b.get("text", "")).strip()]
    blocks.sort(key=lambda b: (round(float(b.get("start_y", 0)) / 2), float(b.get("start_x", 0))))
    return "\n".join(str(b["text"]) for b in blocks)


def lookup(bank, text):
    """The bank entry whose question best matches a line (or the whole text), if close enough."""
    candidates = [normalise(line) for line in text.splitlines()] + [normalise(text)]
    best, best_score = None, 0.0
    for entry in bank:
        q = normalise(entry["question"])
        for c in candidates:
            if not c:
                continue
            score = 1.0 if q in c else difflib.SequenceMatcher(None, q, c).ratio()
            if score > best_score:
                best, best_score = entry, score
    return (best, best_score) if best_score >= 0.6 else (None, best_score)


def answer(config, counts, params, headers):
    data = {"question": "", "answer": "", "parse": "", "algo": "bank", "score": "0"}
    query = params.get("query", "")
    if version_tuple(headers.get("shouji-cm-z8M4")) < version_tuple(config.min_version):
        return 6620, "浏览器版本过低，请升级后使用", data
    cookie = headers.get("Cookie", "")
    client = cookie or headers.get("shouji-cm-Gj73", "")
    counts[client] = counts.get(client, 0) + 1
    if counts[client] > config.quota:
        return (6621 if cookie else 6622), "今日识题次数已用完", data
    if not query.strip():
        return 1000, "未识别到题目", data
    text = query if params.get("type") == "question" else join_blocks(query)
    if not normalise(text):
        return 1001, "未识别到题目", data
    entry, score = lookup(config.bank, text)
    data["score"] = "%.2f" % score
    if entry is None:
        data["parse"] = text
        return 0, "", data
    data["question"] = entry["question"]
    data["answer"] = entry["answer"]
    return 0, "", data


def serve(config):
    counts = {}

    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            length = int(self.headers.get("Content-Length", 0))
            form = parse_qs(self.rfile.read(length).decode("utf-8"), keep_blank_values=True)
            params = {k: v[0] for k, v in form.items()}
            headers = {k: v for k, v in self.headers.items()}
            errno, errmsg, data = answer(config, counts, params, headers)
            print(json.dumps({"path": self.path, "params": params, "headers": headers, "errno": errno},
                             ensure_ascii=False), flush=True)
            body = json.dumps({"errno": errno, "errmsg": errmsg, "data": data}, ensure_ascii=False).encode("utf-8")
            self.send_response(200)
            self.send_header("Content-Type", "application/json; charset=utf-8")
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def log_message(self, *args):
            pass

    server = ThreadingHTTPServer(("127.0.0.1", config.port), Handler)
    print("PORT %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--min-version", default="9.0.0")
    parser.add_argument("--quota", type=int, default=100)
    parser.add_argument("--bank", default=os.path.join(HERE, "bank.json"))
    config = parser.parse_args()
    with open(config.bank, encoding="utf-8") as f:
        config.bank = json.load(f)
    sys.stdout.reconfigure(encoding="utf-8")
    serve(config)
