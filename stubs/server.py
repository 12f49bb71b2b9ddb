# Stand-in for the recharge company's API server, which can't be had here: users in users.csv beside it,
# listening where the app's setting api_base_url points.
import csv, json, os, xml.etree.ElementTree as ET
from http.server import HTTPServer, BaseHTTPRequestHandler
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(__file__)
with open(os.path.join(HERE, "users.csv")) as f:
    USERS = {u["id"]: u for u in csv.DictReader(f)}
UPLINE = {"retailer": "distributor", "distributor": "master"}
REQUESTS = []

def user(form):
    u = USERS.get(form.get("cus_id"))
    return u if u and u["pin"] == form.get("pin") and u["password"] == form.get("pass") else None

def get_balance(form):
    u = user(form)
    return {"status": "true", "result": [{"txn_clbal": u["balance"]}]} if u else {"status": "false"}

def fund_request(form):
    u, amount = user(form), form.get("txn_req_amt", "")
    if not (u and UPLINE.get(u["type"]) == form.get("req_to") and form.get("txn_req_ref")
            and amount.replace(".", "", 1).isdecimal() and float(amount) > 0):
        return {"status": "false"}
    REQUESTS.append(form)
    return {"status": "true"}

STRINGS = ET.parse(os.path.join(HERE, "../src/main/res/values/strings.xml"))
BASE = urlparse(STRINGS.find("string[@name='api_base_url']").text)
ROUTES = {BASE.path + f.__name__: f for f in (get_balance, fund_request)}

class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        form = parse_qs(self.rfile.read(int(self.headers["Content-Length"])).decode())
        if self.path not in ROUTES:
            return self.send_error(404)
        self.send_response(200)
        self.end_headers()
        self.wfile.write(json.dumps(ROUTES[self.path]({k: v[0] for k, v in form.items()})).encode())

server = HTTPServer((BASE.hostname, BASE.port), Handler)
print("listening on", BASE.geturl(), flush=True)
server.serve_forever()
