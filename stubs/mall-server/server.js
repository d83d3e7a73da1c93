// Stand-in for the mall's backend, which cannot be had: a small working server on 127.0.0.1 (a
// port it chooses and prints) over HTTPS, with its state in memory, seeded from data.json. Every
// reply is computed from that state and the request.
// Stand-ins inside it: the SMS gateway (a login code is printed on this console, none is sent),
// the cashier's till for self-help points (POST /stand-in/till/scan), and WeChat's payment notice
// (POST /stand-in/wx/notify); only tests and the start call the /stand-in/ paths.
'use strict';
const https = require('https');
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const REGISTER_KEY = 'YOUR_AES_KEY';

// ---- state ----
const state = {
  clients: {},      // token -> {token, auth_code, secret, client_code, custom_id}
  members: {},      // custom_id -> member
  nextId: 1000,
};
for (const m of data.members || []) state.members[m.custom_id] = Object.assign({}, m);

// ---- protocol ----
// The app's AES key rule: the key text's bytes zero-padded to 16, 24 or 32 bytes, cut at 32.
function aesKey(text) {
  const raw = Buffer.from(text, 'utf8');
  const size = raw.length <= 16 ? 16 : raw.length <= 24 ? 24 : 32;
  const key = Buffer.alloc(size);
  raw.copy(key, 0, 0, Math.min(raw.length, size));
  return key;
}
function decrypt(body, keyText) {
  const key = aesKey(keyText);
  const decipher = crypto.createDecipheriv('aes-' + key.length * 8 + '-ecb', key, null);
  return JSON.parse(Buffer.concat([decipher.update(Buffer.from(body, 'base64')), decipher.final()]).toString('utf8'));
}
function ok(data, extra) { return Object.assign({ result: true, result_code: '0', result_msg: 'ok', data: data === undefined ? null : data }, extra); }
function fail(code, msg) { return { result: false, result_code: code, result_msg: msg, data: null }; }
// One page of a list, with totalPage.
function page(list, body) {
  const size = Math.max(1, parseInt(body.pageSize, 10) || 10);
  const no = Math.max(1, parseInt(body.pageNo, 10) || 1);
  return ok(list.slice((no - 1) * size, no * size), { totalPage: Math.ceil(list.length / size) });
}
function now() { return Math.floor(Date.now() / 1000); }
function random(n) { return crypto.randomBytes(n).toString('hex'); }
function mallId(body) { return String(body.mall_id || body.mallId || ''); }
// The logged-in member of this client, or null; custom_id in the body must be that member.
function member(req, body) {
  const id = req.client && req.client.custom_id;
  const asked = body.custom_id || body.customId || body.org_id || body.id;
  if (!id || !state.members[id] || (asked && String(asked) !== String(id))) return null;
  return state.members[id];
}
const NOT_LOGGED_IN = () => fail('999', '请先登录');

// ---- routes: path -> (body, req) => reply; "open" ones need no token ----
const routes = {};
const open = {};

open['/appapi/authorize/register'] = (body) => {
  const client = { token: random(16), auth_code: random(8), secret: random(8), client_code: body.client_code, custom_id: null };
  state.clients[client.token] = client;
  return ok({ token: client.token, auth_code: client.auth_code, secret: client.secret });
};

function newer(version, latest) {
  const a = String(version || '0').split('.').map(Number), b = String(latest).split('.').map(Number);
  for (let i = 0; i < Math.max(a.length, b.length); i++) {
    if ((a[i] || 0) !== (b[i] || 0)) return (b[i] || 0) > (a[i] || 0);
  }
  return false;
}
routes['/smartMall/appapi/version/loadUpToDateVersion'] = (body, req) => {
  const v = data.version;
  return ok(newer(body.version, v.version) ? { fileURL: 'https://' + req.headers.host + '/download/' + v.file, force: v.force, msg: v.msg } : null);
};

// promotion_status: 1 in progress, 2 not started, 3 ended.
function promotionStatus(p, t) { return t < p.start_time ? '2' : t > p.end_time ? '3' : '1'; }
routes['/smartMall/appapi/promotion/promotionList'] = (body) => {
  const t = now();
  const list = data.promotions.filter((p) => String(p.orgType) === String(body.orgType)
    && (!body.isRecommend || String(p.isRecommend) === String(body.isRecommend))
    && (!body.promotion_status || promotionStatus(p, t) === String(body.promotion_status))
    && (body.promotion_status || t <= p.end_time))
    .map((p) => Object.assign({}, p, { status: promotionStatus(p, t) }));
  return page(list, body);
};

// ---- member (area B) ----
const MOBILE = /^1[3-9]\d{9}$/;
state.captchas = {};   // mobile -> code
routes['/smartMall/appapi/custom/sendLoginCaptcha'] = (body) => {
  if (!MOBILE.test(String(body.mobile || ''))) return fail('998', '手机号码格式不正确');
  const code = String(crypto.randomInt(100000, 1000000));
  state.captchas[body.mobile] = code;
  console.log('SMS to ' + body.mobile + ': ' + code);
  return ok(null, { result_msg: '验证码已发送' });
};
// A known mobile logs in as its member; a new one answers "0" and completes the profile (register).
routes['/smartMall/appapi/custom/member/login'] = (body, req) => {
  if (!body.captcha || state.captchas[body.mobile] !== String(body.captcha)) return fail('998', '验证码错误');
  delete state.captchas[body.mobile];
  const m = Object.values(state.members).find((x) => x.mobile === body.mobile);
  req.client.mobile = body.mobile;
  req.client.custom_id = m ? m.custom_id : null;
  return ok(m ? m.custom_id : '0');
};

// ---- coupons (area C) ----

// ---- points, gifts and orders (area D) ----

// ---- mall directory (area E) ----

// ---- parking (area E) ----

// ---- pages under member_Url (plain HTML) ----
const pages = {};
function html(title, body) {
  const esc = (s) => String(s == null ? '' : s).replace(/[&<>"]/g, (c) => ({ '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;' })[c]);
  return '<!DOCTYPE html><html><head><meta charset="utf-8"><title>' + esc(title) + '</title></head><body><h1>' + esc(title) + '</h1>' + body(esc) + '</body></html>';
}
pages['/smartMall/promotion/promotionInfo'] = (q) => {
  const p = data.promotions.find((x) => String(x.prom_id) === String(q.id));
  return p && html(p.prom_name, (esc) => '<p>' + esc(p.store_name) + '</p><p>' + esc(p.summary) + '</p>');
};

// ---- the stand-in calls ----
const standIns = {};

// ---- server ----
function handle(req, res, raw) {
  const url = new URL(req.url, 'https://127.0.0.1');
  const q = Object.fromEntries(url.searchParams);
  const send = (status, type, text) => { res.writeHead(status, { 'Content-Type': type + '; charset=utf-8' }); res.end(text); };
  const json = (reply) => send(200, 'application/json', JSON.stringify(reply));
  try {
    if (req.method === 'GET' && url.pathname === '/download/' + data.version.file) {
      return send(200, 'application/vnd.android.package-archive', 'update package ' + data.version.version);
    }
    if (req.method === 'GET' && pages[url.pathname]) {
      const text = pages[url.pathname](q);
      return text ? send(200, 'text/html', text) : send(404, 'text/plain', 'not found');
    }
    if (standIns[url.pathname]) return json(standIns[url.pathname](JSON.parse(raw || '{}')));
    if (open[url.pathname]) return json(open[url.pathname](decrypt(raw, REGISTER_KEY), req));
    const route = routes[url.pathname];
    if (!route) return send(404, 'text/plain', 'not found');
    const client = state.clients[q.token];
    if (!client || client.auth_code !== q.auth_code) return json(fail('1', 'token已失效'));
    req.client = client;
    let body;
    try { body = decrypt(raw, client.secret); } catch (e) { return json(fail('1', 'token已失效')); }
    if (mallId(body) && mallId(body) !== String(data.mall.mall_id)) return json(fail('998', '商场不存在'));
    console.log(url.pathname, JSON.stringify(body));
    return json(route(body, req));
  } catch (e) {
    console.error(e);
    return json(fail('500', '服务器错误'));
  }
}

const server = https.createServer({ key: fs.readFileSync(path.join(__dirname, 'key.pem')), cert: fs.readFileSync(path.join(__dirname, 'cert.pem')) }, (req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => handle(req, res, Buffer.concat(chunks).toString('utf8')));
});
server.listen(parseInt(process.env.PORT || '0', 10), '127.0.0.1', () => {
  console.log('mall server listening on https://127.0.0.1:' + server.address().port);
});
