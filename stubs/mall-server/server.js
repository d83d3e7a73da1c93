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
  devices: {},      // client_code (the device's Android ID) -> custom_id signed in on it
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
function signIn(client, id) {
  client.custom_id = id;
  if (client.client_code) {
    if (id) state.devices[client.client_code] = id;
    else delete state.devices[client.client_code];
  }
}

// ---- routes: path -> (body, req) => reply; "open" ones need no token ----
const routes = {};
const open = {};

// A device stays signed in when it registers again for a new token, as the app does on "token
// invalid" and before unbinding; logout ends that.
open['/appapi/authorize/register'] = (body) => {
  const client = { token: random(16), auth_code: random(8), secret: random(8), client_code: body.client_code, custom_id: (body.client_code && state.devices[body.client_code]) || null };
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

// promotion_status as the mall events screen sends it: 1001 in progress, 1003 not started, 1002 ended.
function promotionStatus(p, t) { return t < p.start_time ? '1003' : t > p.end_time ? '1002' : '1001'; }
routes['/smartMall/appapi/promotion/promotionList'] = (body) => {
  const t = now();
  const list = data.promotions.filter((p) => String(p.orgType) === String(body.orgType)
    && (!body.isRecommend || String(p.isRecommend) === String(body.isRecommend))
    && (!body.promotion_status || promotionStatus(p, t) === String(body.promotion_status))
    && (body.promotion_status || t <= p.end_time))
    .map((p) => Object.assign({}, p, { status: promotionStatus(p, t) }));
  return page(list, body);
};

// ---- member ----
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
  signIn(req.client, m ? m.custom_id : null);
  return ok(m ? m.custom_id : '0');
};
// The card level follows the card type (data.memberLevels); tpp: plat_type -> the bound account.
const PLATS = ['1001', '1002', '1003'];
const levelOf = (m) => data.memberLevels.find((l) => l.type_name === m.type_name) || data.memberLevels[0];
routes['/smartMall/appapi/custom/member/memberInfo'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  return ok({ custom_id: m.custom_id, member_name: m.member_name, type_name: m.type_name, member_level: levelOf(m).member_level,
    member_code: m.card_no, balance: String(m.balance), avatar_url: m.avatar ? 'https://' + req.headers.host + m.avatar : '',
    tpp_bind_info: Object.keys(m.tpp || {}) });
};
// Completes a new member for the mobile that login verified (login answered "0").
routes['/smartMall/appapi/custom/member/register'] = (body, req) => {
  const mobile = req.client.mobile, name = String(body.name || '').trim();
  if (!mobile || String(body.mobile) !== mobile) return fail('998', '请先用验证码登录');
  if (Object.values(state.members).some((x) => x.mobile === mobile)) return fail('998', '该手机号已是会员');
  if (!name) return fail('998', '请输入姓名');
  if (body.sex !== '1' && body.sex !== '2') return fail('998', '请选择性别');
  let n = 1001;
  while (state.members[String(n)]) n++;
  const id = String(n);
  state.members[id] = { custom_id: id, mobile, member_name: name, sex: body.sex, type_name: data.memberLevels[0].type_name,
    balance: '0', card_no: '880000' + id, avatar: '', reg_time: now() };
  signIn(req.client, id);
  return ok(id);
};
const tppOwner = (plat, openId) => Object.values(state.members).find((x) => x.tpp && x.tpp[plat] && x.tpp[plat].open_id === openId);
const tppValid = (body) => PLATS.includes(String(body.plat_type)) && body.open_id;
// The member bound to that third-party account signs in; "0" when none is.
routes['/smartMall/appapi/custom/member/tppQuickLogin'] = (body, req) => {
  if (!tppValid(body)) return fail('998', '第三方账号信息不完整');
  const m = tppOwner(String(body.plat_type), String(body.open_id));
  signIn(req.client, m ? m.custom_id : null);
  return ok(m ? m.custom_id : '0');
};
routes['/smartMall/appapi/custom/member/tppBindMember'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  if (!tppValid(body)) return fail('998', '第三方账号信息不完整');
  const plat = String(body.plat_type), owner = tppOwner(plat, String(body.open_id));
  if (owner && owner !== m) return fail('998', '该账号已绑定其他会员');
  if (!owner && m.tpp && m.tpp[plat]) return fail('998', '已绑定其他账号，请先解绑');
  m.tpp = Object.assign({}, m.tpp, { [plat]: { open_id: String(body.open_id), nick_name: body.nick_name, avatar_url: body.avatar_url,
    gender: body.gender, union_id: body.union_id, bind_time: now() } });
  return ok(null, { result_msg: '绑定成功' });
};
routes['/smartMall/appapi/custom/member/tppUnBindMember'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  if (!m.tpp || !m.tpp[String(body.plat_type)]) return fail('998', '未绑定该账号');
  delete m.tpp[String(body.plat_type)];
  return ok(null, { result_msg: '解绑成功' });
};
routes['/smartMall/appapi/custom/member/logout'] = (body, req) => {
  signIn(req.client, null);
  return ok(null);
};
// The avatar (Base64 JPEG) is served at /avatar/<custom_id>.jpg.
routes['/smartMall/appapi/custom/member/uploadAvatar'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  const jpeg = Buffer.from(String(body.avatar || ''), 'base64');
  if (jpeg.length < 4 || jpeg[0] !== 0xff || jpeg[1] !== 0xd8) return fail('998', '头像须为JPEG图片');
  const file = '/avatar/' + m.custom_id + '.jpg';
  files[file] = { type: 'image/jpeg', body: jpeg };
  m.avatar = file + '?v=' + random(4);
  return ok(null);
};
state.feedback = [];
routes['/smartMall/appapi/custom/feedback/saveFeedback'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  const content = String(body.content || '').trim();
  if (!content) return fail('998', '请输入反馈内容');
  state.feedback.push({ custom_id: m.custom_id, content, org_type: body.org_type, channel: body.channel, time: now() });
  return ok(null, { result_msg: '感谢您的反馈' });
};

// ---- coupons ----
// data.coupons holds coupons and gifts: category "1001" cash, "1002" discount (denomination in 折),
// "1004" gift (pay_amount = points price; gifts with a price are the points mall's, not the claim
// centre's). A pick lowers the stock and gives the member a ticket in state.tickets
// {ticket_id, ticket_code, custom_id, coupon_code, channel_code, status, create_time, consume_time};
// status "1001" unused, "1002" used, "1003" expired (read past the coupon's end_time).
// A gift pick takes its points from member.balance (giftPick below); a coupon whose restrict (member
// level) is above the member's card level is refused.
data.promotions.push(...(data.mallEvents || []));
state.coupons = (data.coupons || []).map((c) => Object.assign({}, c));
state.tickets = (data.tickets || []).map((t) => Object.assign({}, t));
const coupon = (code) => state.coupons.find((c) => c.coupon_code === String(code));
const shopsOf = (c) => (c.store_ids || []).map((id) => (data.stores || []).find((s) => String(s.store_id) === String(id))).filter(Boolean)
  .map((s) => ({ id: s.store_id, store_id: s.store_id, logo: s.logo, merchant_name: s.store_name, address: s.address }));
const ticketStatus = (t) => t.status === '1002' ? '1002' : now() > coupon(t.coupon_code).end_time ? '1003' : '1001';
const isGift = (c) => c.category === '1004';
function paged(list, body) {
  const p = page(list, body);
  return ok({ pageNumber: p.totalPage, list: p.data }, { totalPage: p.totalPage });
}
routes['/cep/appapi/merchant/coupon'] = (body) => {
  const c = coupon(body.code);
  if (!c) return fail('998', '券不存在');
  const shops = shopsOf(c);
  return ok({ coupon_id: c.coupon_id, coupon_code: c.coupon_code, category: c.category,
    coupon_name: c.coupon_name, coupon_desc: c.coupon_desc, coupon_cover: c.coupon_cover, denomination: c.denomination,
    pay_amount: c.pay_amount || 0, stock: c.stock, allowShare: c.allowShare,
    share_title: c.share_title, share_desc: c.share_desc, notice_to_operation: c.notice_to_operation,
    startTime: c.start_time, endTime: c.end_time, size: shops.length, list: shops });
};
// classification "1" mall coupons, "2" shop coupons; type = category ("" all); restrict = member level.
routes['/cep/appapi/merchant/coupon/list'] = (body) => {
  const t = now();
  const list = state.coupons.filter((c) => !c.pay_amount && c.start_time <= t && t <= c.end_time
    && (!body.classification || c.classification === String(body.classification))
    && (!body.type || c.category === String(body.type))
    && (!body.restrict || (c.restrict || 0) <= Number(body.restrict)))
    .map((c) => ({ couponCode: c.coupon_code, channelCode: c.channel_code, couponCover: c.coupon_cover, couponName: c.coupon_name,
      couponDesc: c.coupon_desc, shareTitle: c.share_title, shareDesc: c.share_desc, stock: c.stock, category: c.category,
      allowShare: c.allowShare, denomination: c.denomination }));
  return paged(list, body);
};
function giftPick(m, c) {
  if (Number(m.balance) < c.pay_amount) return fail('998', '积分不足');
  m.balance = String(Number(m.balance) - c.pay_amount);
  return null;
}
routes['/cep/appapi/merchant/coupon/pick'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  const c = coupon(body.couponCode);
  if (!c) return fail('998', '券不存在');
  if ((c.restrict || 0) > levelOf(m).member_level) return fail('998', '会员等级不足，不能领取该券');
  const t = now();
  if (t < c.start_time) return fail('998', '活动未开始');
  if (t > c.end_time) return fail('998', '活动已结束');
  if (c.stock <= 0) return fail('998', '已领完');
  if (state.tickets.filter((x) => x.custom_id === m.custom_id && x.coupon_code === c.coupon_code).length >= (c.limit || 1)) {
    return fail('998', '您已领取过该券');
  }
  const refused = isGift(c) && c.pay_amount ? giftPick(m, c) : null;
  if (refused) return refused;
  c.stock--;
  const ticket = { ticket_id: 'T' + (state.tickets.length + 1), ticket_code: String(crypto.randomInt(1e11, 1e12 - 1)), custom_id: m.custom_id,
    coupon_code: c.coupon_code, channel_code: c.channel_code, status: '1001', create_time: t, consume_time: '' };
  state.tickets.push(ticket);
  return ok({ ticketNo: ticket.ticket_code, shareUrl: 'https://' + req.headers.host + '/smartMall/coupon/couponInfo?code=' + c.coupon_code });
};
routes['/cep/appapi/merchant/coupon/mylist'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  const list = state.tickets.filter((x) => x.custom_id === m.custom_id && !isGift(coupon(x.coupon_code))
    && (!body.status || ticketStatus(x) === String(body.status))).reverse()
    .map((x) => { const c = coupon(x.coupon_code); return { ticket_id: x.ticket_id, coupon_code: c.coupon_code, channel_code: c.channel_code,
      coupon_name: c.coupon_name, category: c.category, coupon_desc: c.coupon_desc, coupon_cover: c.coupon_cover,
      start_time: c.start_time, end_time: c.end_time, denomination: c.denomination }; });
  return paged(list, body);
};
// One ticket of the member; coupon_code is the ticket's code, shown as QR and bar code at the till.
function myCoupon(req, body, find) {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  const x = state.tickets.find((t) => t.custom_id === m.custom_id && find(t));
  if (!x) return fail('998', '券不存在');
  const c = coupon(x.coupon_code), shop = shopsOf(c)[0];
  return ok({ logo: shop ? shop.logo : c.coupon_cover, store_name: shop ? shop.merchant_name : data.mall.mall_name, coupon_name: c.coupon_name,
    category: c.category, use_condition: c.use_condition, end_time: c.end_time, coupon_code: x.ticket_code,
    notice_to_operation: c.notice_to_operation, denomination: c.denomination });
}
routes['/cep/appapi/merchant/coupon/mycoupon'] = (body, req) => myCoupon(req, body, (t) => t.ticket_id === String(body.ticketId));
routes['/cep/appapi/merchant/coupon/useimmediately'] = (body, req) => myCoupon(req, body, (t) => t.ticket_code === String(body.ticketCode));
routes['/cep/appapi/merchant/coupon/counts'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  const mine = state.tickets.filter((x) => x.custom_id === m.custom_id && ticketStatus(x) === '1001');
  return ok({ giftCount: mine.filter((x) => isGift(coupon(x.coupon_code))).length, couponCount: mine.filter((x) => !isGift(coupon(x.coupon_code))).length });
};
routes['/cep/appapi/merchant/coupon/shops'] = (body) => {
  const c = state.coupons.find((x) => String(x.coupon_id) === String(body.id));
  return c ? paged(shopsOf(c), body) : fail('998', '券不存在');
};

// ---- points, gifts and orders ----
// data.pointsMall: the points rule (yuan_per_point), receipts (the codes printed on the stores'
// receipts), seeded orders, extra ledger records and used gift tickets. Gifts are data.coupons of
// category "1004" with a pay_amount; their exchange is the coupon pick above, which takes the
// points. The points ledger is read from state: orders that earned points, gift tickets bought
// with points and the extra records. Orders come from saved receipts and from the till scanning a
// member's self-help code (POST /stand-in/till/scan {qcode, store_id, amount}).
const pm = data.pointsMall;
state.orders = pm.orders.map((o) => Object.assign({}, o));
state.tickets.push(...pm.tickets.map((t) => Object.assign({}, t)));
state.selfCodes = {};  // qcode -> {custom_id, create_time, order_id}
const storeOf = (id) => data.stores.find((s) => s.store_id === String(id)) || { store_name: data.mall.mall_name, logo: '' };
const orderRow = (o) => Object.assign({ store_name: storeOf(o.store_id).store_name, logo: storeOf(o.store_id).logo }, o);
function giftRow(x) {
  const c = coupon(x.coupon_code);
  return { ticketName: c.pay_amount ? c.pay_amount + '积分兑换' : '免费领取', coupon_name: c.coupon_name, coupon_cover: c.coupon_cover,
    coupon_code: c.coupon_code, channel_code: x.channel_code, ticket_code: x.ticket_code, goods_id: c.coupon_code, ticketno: x.ticket_code,
    createTime: x.create_time, end_time: c.end_time, consume_time: x.consume_time };
}
function myGifts(body, req, status) {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  return page(state.tickets.filter((x) => x.custom_id === m.custom_id && isGift(coupon(x.coupon_code)) && ticketStatus(x) === String(status))
    .sort((a, b) => b.create_time - a.create_time).map(giftRow), body);
}
// An order of the member at a store: it earns points by the mall's rule, which go to the balance.
function newOrder(m, storeId, amount, orderNo) {
  const integral = Math.floor(amount / pm.rule.yuan_per_point);
  const id = state.orders.reduce((n, x) => Math.max(n, x.order_id), 0) + 1;
  const o = { order_id: id, order_no: orderNo || 'SH' + String(id).padStart(8, '0'), custom_id: m.custom_id,
    store_id: String(storeId), orderType: '1001', paid_amount: amount, create_time: now(), integral: String(integral), order_status: '已积分' };
  state.orders.push(o);
  m.balance = String(Number(m.balance) + integral);
  return o;
}
routes['/cep/appapi/merchant/coupon/gifts'] = (body) => {
  const t = now();
  return page(state.coupons.filter((c) => isGift(c) && c.pay_amount > 0 && c.start_time <= t && t <= c.end_time)
    .map((c) => ({ couponCode: c.coupon_code, channelCode: c.channel_code, couponName: c.coupon_name, couponCover: c.coupon_cover,
      couponDesc: c.coupon_desc, category: c.category, payAmount: c.pay_amount, denomination: Number(c.denomination), stock: c.stock })), body);
};
routes['/cep/appapi/merchant/coupon/mygifts'] = (body, req) => myGifts(body, req, body.status);
routes['/smartMall/appapi/order/ticketList'] = (body, req) => myGifts(body, req, '1001');
routes['/smartMall/appapi/order/ticketOrderList'] = (body, req) => myGifts(body, req, '1002');
routes['/smartMall/appapi/account/integralList'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  const mine = (x) => x.custom_id === m.custom_id;
  const ledger = pm.records.filter(mine).concat(
    state.orders.filter((o) => mine(o) && Number(o.integral) > 0).map((o) => ({ record_type_name: '消费积分', mapping_type: '1001',
      balance: Number(o.integral), summary: storeOf(o.store_id).store_name + '消费' + o.paid_amount.toFixed(2) + '元', create_time: o.create_time })),
    state.tickets.filter((x) => mine(x) && coupon(x.coupon_code).pay_amount > 0).map((x) => ({ record_type_name: '积分兑换', mapping_type: '1002',
      balance: -coupon(x.coupon_code).pay_amount, summary: '兑换' + coupon(x.coupon_code).coupon_name, create_time: x.create_time })),
    state.parkingRecords.filter((r) => mine(r) && r.pay_status === '1' && Number(r.integral) > 0).map((r) => ({ record_type_name: '停车抵扣', mapping_type: '1003',
      balance: -Number(r.integral), summary: r.plate_no + '停车缴费', create_time: r.pay_time })));
  return page(ledger.sort((a, b) => b.create_time - a.create_time), body);
};
routes['/smartMall/appapi/order/orderList'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  const name = String(body.store_name || '').trim();
  return page(state.orders.filter((o) => o.custom_id === m.custom_id && o.orderType === String(body.orderType || '1001'))
    .map(orderRow).filter((o) => o.store_name.includes(name)).sort((a, b) => b.create_time - a.create_time), body);
};
routes['/smartMall/appapi/order/orderInfo'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  const o = state.orders.find((x) => x.custom_id === m.custom_id && String(x.order_id) === String(body.orderId));
  return o ? ok(orderRow(o)) : fail('998', '订单不存在');
};
// A scanned receipt: its order is saved once, and its points go to the member.
routes['/smartMall/appapi/order/saveOrder'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  const r = pm.receipts.find((x) => x.qcode === String(body.qcode || '').trim());
  if (!r) return fail('998', '不是本商场的购物小票');
  if (state.orders.some((o) => o.order_no === r.order_no)) return fail('998', '该小票已积过分');
  const o = newOrder(m, r.store_id, r.amount, r.order_no);
  return ok({ integral: o.integral, store_name: storeOf(r.store_id).store_name, amount: r.amount.toFixed(2) });
};
// Self-help points: a member with a card gets a code, valid for 10 minutes, that the till scans.
routes['/smartMall/appapi/account/judgeAccount'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  return ok(m.card_no ? { flag: true, title: '', msg: '' } : { flag: false, title: '暂不能自助积分', msg: '请先到服务台办理会员卡' });
};
routes['/smartMall/appapi/account/loadCode'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  const qcode = 'SH' + random(8).toUpperCase();
  state.selfCodes[qcode] = { custom_id: m.custom_id, create_time: now(), order_id: null };
  return ok(qcode);
};
routes['/smartMall/appapi/account/orderResposeStatus'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  const code = state.selfCodes[body.qcode];
  if (!code || code.custom_id !== m.custom_id) return fail('998', '会员码无效');
  const o = state.orders.find((x) => x.order_id === code.order_id);
  return ok(o ? { orderNo: o.order_no, orderTime: String(o.create_time), storeName: storeOf(o.store_id).store_name,
    amount: o.paid_amount.toFixed(2), integral: o.integral } : null);
};

// ---- mall directory ----
// Floors, a two-level category tree and the stores; a first-level category id also matches the
// stores of its second-level categories.
function categoryOf(id) { return data.categories.find((c) => c.id === String(id)); }
function storeRow(s) {
  const c = categoryOf(s.category);
  return Object.assign({ category_name: c ? c.name : '', coupon_name: '', coupon_code: '', channel_code: '' }, s);
}
routes['/smartMall/appapi/mall/areashow/list'] = () => ok(data.floors);
routes['/smartMall/appapi/mall/category/categoryList'] = () => ok(data.categories.filter((c) => !c.parent_id)
  .map((c) => ({ id: c.id, name: c.name, child: data.categories.filter((x) => x.parent_id === c.id).map((x) => ({ id: x.id, name: x.name })) })));
routes['/smartMall/appapi/store/storeList'] = (body) => {
  const name = String(body.store_name || '').trim(), cat = String(body.category || ''), floor = String(body.show_id || '');
  return page(data.stores.filter((s) => (!name || s.store_name.includes(name))
    && (!cat || s.category === cat || (categoryOf(s.category) || {}).parent_id === cat)
    && (!floor || s.show_id === floor)).map(storeRow), body);
};

// ---- parking ----
// Cars bound to members, the cars now in the car park (each stay is one bill), and the payment
// records. A bill's fee comes from the entry time and data.carPark's rates; the member discount
// and the points deduction are each granted once per stay. A prepay opens one unpaid record per
// bill; it is paid when WeChat's notice arrives (/stand-in/wx/notify), or at once when nothing is
// due; the points used are then taken from the member's balance (record.integral).
const park = data.carPark;
state.carBindings = (data.carBindings || []).map((b) => Object.assign({}, b));   // in binding order
state.carStays = {};       // plate_no -> {bill_id, entry_time, settled, discounted, deducted, paid_time}
state.nextBill = 1000;
for (const e of data.carEntries || []) {
  state.carStays[e.plate_no] = { bill_id: state.nextBill++, entry_time: now() - e.parked_minutes * 60, settled: 0, discounted: 0, deducted: 0, paid_time: 0 };
}
state.parkingRecords = (data.parkingRecords || []).map((r) => Object.assign({}, r));
state.wxKey = random(16);
const PLATE = /^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{5,6}$/;
const bound = (m, plate) => state.carBindings.some((b) => b.custom_id === m.custom_id && b.plate_no === plate);
// China time, as the car park's clock shows it
const clock = (t) => new Date((t + 8 * 3600) * 1000).toISOString().slice(0, 19).replace('T', ' ');
function parkingFee(minutes) {
  if (minutes <= park.free_minutes) return 0;
  const days = Math.floor(minutes / 1440);
  return days * park.day_cap + Math.min(park.day_cap, Math.ceil((minutes % 1440) / 60) * park.per_hour);
}
function bill(plate, stay, m) {
  const t = now();
  const total = parkingFee(Math.floor((t - stay.entry_time) / 60));
  const should = stay.paid_time && t - stay.paid_time <= park.advanced_free_minutes * 60 ? 0 : Math.max(0, total - stay.settled);
  const discount = Math.min(should, Math.max(0, (park.member_discount[m.type_name] || 0) - stay.discounted));
  const deduction = Math.max(0, Math.min(should - discount, park.max_deduction - stay.deducted, Math.floor(Number(m.balance) / park.points_per_yuan)));
  return { success: true, message: '', billID: stay.bill_id, parkID: park.park_id, parkName: park.park_name, plate: plate,
    startTime: clock(stay.entry_time), endTime: clock(t), should: should, advPaid: stay.settled, advancedFreeMintute: park.advanced_free_minutes,
    member_promotion: discount, usable_deduction: deduction, usable_balance: deduction * park.points_per_yuan };
}
const RECORD_KEYS = ['record_id', 'record_no', 'bill_id', 'bill_time', 'plate_no', 'start_time', 'parking_fee', 'member_discount',
  'integral_deduction', 'pay_amount', 'pay_channel', 'pay_status', 'pay_time'];
const recordView = (r) => Object.fromEntries(RECORD_KEYS.map((k) => [k, r[k]]));
function settle(r, channel) {
  const m = state.members[r.custom_id], stay = state.carStays[r.plate_no];
  m.balance = String(Number(m.balance) - r.integral);
  Object.assign(r, { pay_status: '1', pay_channel: channel, pay_time: now() });
  if (stay && String(stay.bill_id) === r.bill_id) {
    stay.settled += r.parking_fee;
    stay.discounted += r.member_discount;
    stay.deducted += r.integral_deduction;
    stay.paid_time = r.pay_time;
  }
}
routes['/smartMall/appapi/carfee/carsInfo'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  return ok(state.carBindings.filter((b) => b.custom_id === m.custom_id).map((b) => b.plate_no).reverse());   // latest first
};
// type "1" unbinds, any other binds
routes['/smartMall/appapi/carfee/bindingCarNo'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  const plate = String(body.carNo || '').trim().toUpperCase();
  if (String(body.type) === '1') {
    if (!bound(m, plate)) return fail('998', '该车辆未绑定');
    state.carBindings = state.carBindings.filter((b) => !(b.custom_id === m.custom_id && b.plate_no === plate));
    return ok(null, { result_msg: '解绑成功' });
  }
  if (!PLATE.test(plate)) return fail('998', '车牌号格式不正确');
  const other = state.carBindings.find((b) => b.plate_no === plate);
  if (other) return fail('998', other.custom_id === m.custom_id ? '该车辆已绑定' : '该车牌已被其他会员绑定');
  state.carBindings.push({ plate_no: plate, custom_id: m.custom_id, bound_time: now() });
  return ok(null, { result_msg: '绑定成功' });
};
routes['/smartMall/appapi/carfee/carFeeInfo'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  const plate = String(body.carNo || '');
  if (!bound(m, plate)) return fail('998', '该车辆未绑定');
  const stay = state.carStays[plate];
  return ok(stay ? bill(plate, stay, m) : { success: false, message: '未查询到该车辆的停车信息', plate: plate });
};
// the current bill's unpaid record, if a payment was begun and not completed
routes['/smartMall/appapi/carfee/judgeRecord'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  const stay = state.carStays[String(body.carNo || '')];
  const r = stay && state.parkingRecords.find((x) => x.custom_id === m.custom_id && x.bill_id === String(stay.bill_id) && x.pay_status === '0');
  return r ? ok(recordView(r), { result_msg: '该车辆有未完成的缴费' }) : ok(null, { result_msg: '账单已更新' });
};
routes['/smartMall/appapi/carfee/wx/prepay'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  const plate = String(body.carNo || ''), stay = bound(m, plate) && state.carStays[plate];
  if (!stay) return fail('998', '未查询到该车辆的停车信息');
  if (String(body.bill_id) !== String(stay.bill_id)) return fail('998', '账单已变更，请刷新后重试');
  const b = bill(plate, stay, m);
  if (b.should <= 0) return fail('998', '无需支付');
  const deduction = String(body.integralUse) === '1' ? b.usable_deduction : 0;
  const amount = Math.round((b.should - b.member_promotion - deduction) * 100) / 100;
  if (Math.abs(Number(body.amount) - Math.max(0, amount)) > 0.005) return fail('998', '支付金额已变化，请刷新后重试');
  let r = state.parkingRecords.find((x) => x.bill_id === String(stay.bill_id) && x.pay_status === '0');
  if (!r) {
    const id = state.parkingRecords.reduce((n, x) => Math.max(n, x.record_id), 0) + 1;
    r = { record_id: id, record_no: 'P' + String(id).padStart(8, '0'), bill_id: String(stay.bill_id), plate_no: plate, custom_id: m.custom_id };
    state.parkingRecords.push(r);
  }
  Object.assign(r, { start_time: stay.entry_time, bill_time: b.endTime, parking_fee: b.should, member_discount: b.member_promotion,
    integral_deduction: deduction, integral: deduction * park.points_per_yuan, pay_amount: Math.max(0, amount), pay_channel: '', pay_status: '0', pay_time: 0 });
  if (amount <= 0) {
    settle(r, '无需支付');
    return fail('998', '无需支付');
  }
  r.prepay_id = 'wx' + random(14);
  const order = { appid: park.wx_appid, partnerid: park.wx_mch_id, prepayid: r.prepay_id, package: 'Sign=WXPay', noncestr: random(8), timestamp: String(now()) };
  const text = Object.keys(order).sort().map((k) => k + '=' + order[k]).join('&') + '&key=' + state.wxKey;
  order.sign = crypto.createHash('md5').update(text).digest('hex').toUpperCase();
  return ok(order);
};
routes['/smartMall/appapi/carfee/carParkingRecords'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  return page(state.parkingRecords.filter((r) => r.custom_id === m.custom_id && r.pay_status === '1')
    .sort((a, b) => b.pay_time - a.pay_time).map(recordView), body);
};
routes['/smartMall/appapi/carfee/carParkingRecordInfo'] = (body, req) => {
  const m = member(req, body);
  if (!m) return NOT_LOGGED_IN();
  const r = state.parkingRecords.find((x) => x.custom_id === m.custom_id && String(x.record_id) === String(body.record_id));
  return r ? ok(recordView(r)) : fail('998', '记录不存在');
};

// ---- pages under member_Url (plain HTML) ----
const pages = {};
const files = {};   // path -> {type, body}: other files served by GET (members' avatars)
function html(title, body) {
  const esc = (s) => String(s == null ? '' : s).replace(/[&<>"]/g, (c) => ({ '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;' })[c]);
  return '<!DOCTYPE html><html><head><meta charset="utf-8"><title>' + esc(title) + '</title></head><body><h1>' + esc(title) + '</h1>' + body(esc) + '</body></html>';
}
pages['/smartMall/promotion/promotionInfo'] = (q) => {
  const p = data.promotions.find((x) => String(x.prom_id) === String(q.id));
  return p && html(p.prom_name, (esc) => '<p>' + esc(p.store_name) + '</p><p>' + esc(p.summary) + '</p>');
};
// the store page (mall directory)
pages['/smartMall/store/storeInfo'] = (q) => {
  const s = data.stores.find((x) => x.store_id === String(q.id));
  const c = s && categoryOf(s.category), f = s && data.floors.find((x) => x.area_id === s.show_id);
  return s && html(s.store_name, (esc) => '<p>' + esc(c ? c.name : '') + ' · ' + esc(f ? f.area_name : '') + ' ' + esc(s.address)
    + '</p><p>' + esc(s.description) + '</p><p>电话：' + esc(s.tel) + '</p>');
};
// the shared coupon page
pages['/smartMall/coupon/couponInfo'] = (q) => {
  const c = coupon(q.code);
  return c && html(c.coupon_name, (esc) => '<p>' + esc(c.coupon_desc) + '</p>' + c.notice_to_operation);
};

// the points rules page
pages['/smartMall/integrationRule/integralGetWay'] = () => html('如何获得积分', (esc) => '<p>在' + esc(data.mall.mall_name) + '消费，每'
  + pm.rule.yuan_per_point + '元积1分。</p><p>结账时向收银员出示自助积分码，或在首页扫描购物小票上的二维码，积分即时到账。</p><p>积分可在积分商城兑换礼品。</p>');

// the rules pages: parking fees (data.carPark), the member manual and the card levels' rights
pages['/smartMall/carFeeRule/carParkingRule'] = () => {
  const p = data.carPark;
  return html('停车收费标准', (esc) => '<p>' + esc(p.park_name) + '：' + p.free_minutes + '分钟内免费，之后每小时' + p.per_hour + '元（不足1小时按1小时计），每日最高' + p.day_cap + '元。</p>'
    + Object.keys(p.member_discount).map((t) => '<p>' + esc(t) + '每次停车减免' + p.member_discount[t] + '元。</p>').join('')
    + '<p>积分抵扣：' + p.points_per_yuan + '积分抵1元，每次最多抵' + p.max_deduction + '元。缴费后请在' + p.advanced_free_minutes + '分钟内离场。</p>');
};
const levelsHtml = (esc) => data.memberLevels.map((l) => '<h2>' + esc(l.type_name) + '</h2><p>' + esc(l.interests) + '</p>').join('');
pages['/smartMall/integrationRule/memberInterests'] = () => html('会员权益', levelsHtml);
pages['/smartMall/integrationRule/memberManual'] = () => html('会员手册', (esc) => '<p>用手机号和短信验证码登录即可成为' + esc(data.mall.mall_name)
  + '会员，完善姓名和性别后领取会员卡。</p>' + levelsHtml(esc));

// ---- the stand-in calls ----
const standIns = {};
// WeChat's payment notice (parking): {out_trade_no: record_no, result_code: "SUCCESS"}
standIns['/stand-in/wx/notify'] = (body) => {
  const r = state.parkingRecords.find((x) => x.record_no === String(body.out_trade_no) && x.prepay_id);
  if (!r) return { return_code: 'FAIL', return_msg: '订单不存在' };
  if (body.result_code === 'SUCCESS' && r.pay_status !== '1') settle(r, '微信支付');
  return { return_code: 'SUCCESS' };
};
// the till scanning a member's self-help code
standIns['/stand-in/till/scan'] = (body) => {
  const code = state.selfCodes[body.qcode];
  if (!code || now() - code.create_time > 600) return fail('998', '会员码无效或已过期');
  if (code.order_id) return fail('998', '会员码已使用');
  if (!data.stores.some((s) => s.store_id === String(body.store_id)) || !(Number(body.amount) > 0)) return fail('998', '店铺或金额有误');
  const o = newOrder(state.members[code.custom_id], body.store_id, Number(body.amount));
  code.order_id = o.order_id;
  return ok({ orderNo: o.order_no, integral: o.integral });
};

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
    if (req.method === 'GET' && files[url.pathname]) {
      res.writeHead(200, { 'Content-Type': files[url.pathname].type });
      return res.end(files[url.pathname].body);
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
