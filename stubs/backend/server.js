// Stand-in for the IoT-hub backend server (not available): written from this project's HTTP and socket.io call sites.
// It keeps users (keyed by bearer token), realms, devices per realm, bindings, network, DIS, features and each device
// feature's state in memory; serves them under /api-v1 (401 without "Authorization: Bearer <token>"), keeps a firmware
// list and serves its files under /files/<name>; and on the same port speaks socket.io (namespace "/", auth.token
// "Bearer <token>"), answering each "cmd" with a "<gatewayUuid>/<deviceUuid>/cmdAck" event and updating the stored state.
// Start: node server.js <port>  (listens on 127.0.0.1, prints "listening <port>").
// Test-only routes (no token):
//   POST /stub/firmwares             {modelId (number), modelName, latestMasterVersion, descriptionFR, descriptionEN,
//                                     dataModelVersion, beta, file, content (base64)
//                                     [, latestSlaveVersion, slaveFile, slaveContent (base64)]}
//   POST /stub/devices/<uuid>/state  {featureIndex, data} sets that feature's state; other keys (alive, batteryLevel,
//                                     lastHeartbeat, sensorMetrics, currentHealthStatus) are set on the device
//   POST /stub/push                  {event, payload (object)} emits the event to every connected socket
'use strict';
const http = require('http');
const crypto = require('crypto');
const { Server } = require('socket.io');

const users = new Map();     // token -> user
const realms = new Map();    // lower-case realm uuid -> {owner: token, realm}
const devices = new Map();   // lower-case device uuid -> device
const states = new Map();    // "<lower-case device uuid>/<feature index>" -> state data
const firmwares = new Map(); // "<modelId>/<beta>" -> firmware entry
const files = new Map();     // file name -> Buffer
let nextId = 1;

// The data fields of each feature type, as the client reads them from a cmdAck and from the state route.
const FIELDS = {
  onoff: ['present_onoff', 'target_onoff'],
  level: ['present_level', 'target_level'],
  ventilation: ['mode'],
  heater: ['setting', 'load_shedding', 'derogation_t', 'derogation_p', 'program', 'remaining_time', 'reg_type', 'reg_value'],
  shutter: ['present_position', 'present_angle', 'target_position', 'target_angle'],
  chime: ['on_off', 'melody_id', 'duration'],
};

const isObject = (v) => v !== null && typeof v === 'object' && !Array.isArray(v);
const md5 = (buffer) => crypto.createHash('md5').update(buffer).digest('hex');

function realmOut(realm) {
  const key = realm.uuid.toLowerCase();
  const realmDevices = [...devices.values()].filter((d) => d.realmUuid.toLowerCase() === key).map((d) => ({
    uuid: d.uuid, macBle: d.mac, configurated: d.configurated, gateway: d.gateway,
    firmware: d.dis.firmwareVersion, hardware: d.dis.hardwareVersion,
  }));
  return { ...realm, devices: realmDevices };
}

function addDevice(realm, body, gateway) {
  if (typeof body.uuid !== 'string') return [400, { error: 'uuid required' }];
  const key = body.uuid.toLowerCase();
  const device = devices.get(key) || { uuid: body.uuid, alive: true, dis: {}, features: [] };
  Object.assign(device, { realmUuid: realm.uuid, mac: body.mac, configurated: body.configurated === true, gateway });
  devices.set(key, device);
  return [200, {}];
}

function firmwareOut(entry, host) {
  const { file, slaveFile, ...out } = entry;
  out.latestMasterVersionDownloadUrl = `http://${host}/files/${encodeURIComponent(file)}`;
  if (slaveFile !== undefined) out.latestSlaveVersionDownloadUrl = `http://${host}/files/${encodeURIComponent(slaveFile)}`;
  return out;
}

// Each handler gets {token, body, params, url, host} and returns [status, JSON body] (or [status, Buffer] for files).
const routes = [
  ['GET', /^\/api-v1\/me$/, (c) => users.has(c.token) ? [200, users.get(c.token)] : [404, { error: 'no user for this token' }]],
  ['POST', /^\/api-v1\/endusers$/, (c) => {
    const b = c.body;
    if (!isObject(b) || ['email', 'firstName', 'lastName'].some((k) => typeof b[k] !== 'string')) return [400, { error: 'email, firstName and lastName required' }];
    const user = { ...b, id: nextId++, enduser: { id: nextId++, email_notification: false }, smartphones: [] };
    if (b.roleName === 'Installer') user.user = { id: nextId++, company: b.company, region: b.region };
    users.set(c.token, user);
    return [200, user];
  }],
  ['GET', /^\/api-v1\/me\/realms$/, (c) => [200, [...realms.values()].filter((r) => r.owner === c.token).map((r) => realmOut(r.realm))]],
  ['POST', /^\/api-v1\/realms$/, (c) => {
    const b = c.body;
    if (!isObject(b) || ['uuid', 'name', 'netKey', 'appKey'].some((k) => typeof b[k] !== 'string')) return [400, { error: 'uuid, name, netKey and appKey required' }];
    if (realms.has(b.uuid.toLowerCase())) return [409, { error: 'realm exists' }];
    const { devices: realmDevices, ...rest } = b;
    const realm = { ...rest, beta: b.beta === true, bindings: Array.isArray(b.bindings) ? b.bindings : [] };
    realms.set(b.uuid.toLowerCase(), { owner: c.token, realm });
    for (const d of Array.isArray(realmDevices) ? realmDevices : []) addDevice(realm, { ...d, mac: d.mac ?? d.macBle }, d.gateway === true);
    return [200, realmOut(realm)];
  }],
  ['PUT', /^\/api-v1\/realms\/([^/]+)$/, (c) => {
    for (const k of ['name', 'beta']) if (c.body[k] !== undefined) c.realm[k] = c.body[k];
    return [200, {}];
  }],
  ['PUT', /^\/api-v1\/realms\/([^/]+)\/network$/, (c) => {
    for (const k of ['network', 'tz']) if (c.body[k] !== undefined) c.realm[k] = c.body[k];
    return [200, {}];
  }],
  ['POST', /^\/api-v1\/realms\/([^/]+)\/bindings$/, (c) => {
    if (!Array.isArray(c.body)) return [400, { error: 'array of bindings required' }];
    c.realm.bindings = c.body;
    return [200, {}];
  }],
  ['POST', /^\/api-v1\/realms\/([^/]+)\/devices$/, (c) => addDevice(c.realm, c.body, false)],
  ['POST', /^\/api-v1\/realms\/([^/]+)\/gateways$/, (c) => addDevice(c.realm, c.body, true)],
  ['DELETE', /^\/api-v1\/realms\/([^/]+)\/devices\/([^/]+)$/, (c) => {
    const key = c.params[1].toLowerCase();
    const device = devices.get(key);
    if (!device || device.realmUuid.toLowerCase() !== c.params[0].toLowerCase()) return [404, { error: 'no such device in this realm' }];
    devices.delete(key);
    for (const k of [...states.keys()]) if (k.startsWith(key + '/')) states.delete(k);
    return [200, {}];
  }],
  ['GET', /^\/api-v1\/models\/latest_firmware_versions$/, (c) => {
    const beta = c.url.searchParams.get('beta') === 'true';
    const byModel = new Map();
    for (const f of firmwares.values()) if (!f.beta) byModel.set(f.modelId, f);
    if (beta) for (const f of firmwares.values()) if (f.beta) byModel.set(f.modelId, f);
    return [200, [...byModel.values()].map((f) => firmwareOut(f, c.host))];
  }],
  ['GET', /^\/api-v1\/devices\/([^/]+)$/, (c) => [200, c.device]],
  ['GET', /^\/api-v1\/devices\/([^/]+)\/feature\/([^/]+)\/state$/, (c) => {
    const state = states.get(c.params[0].toLowerCase() + '/' + Number(c.params[1]));
    if (!state) return [404, { error: 'no state for this feature' }];
    return [200, { device_alive: c.device.alive, device_uuid: c.params[0], feature_id: Number(c.params[1]), data: state }];
  }],
  ['PUT', /^\/api-v1\/devices\/([^/]+)\/dis$/, (c) => {
    if (!isObject(c.body)) return [400, { error: 'DIS object required' }];
    c.device.dis = c.body;
    return [200, {}];
  }],
  ['PUT', /^\/api-v1\/devices\/([^/]+)\/features$/, (c) => {
    if (!Array.isArray(c.body)) return [400, { error: 'array of features required' }];
    c.device.features = c.body;
    return [200, {}];
  }],
  ['GET', /^\/files\/([^/]+)$/, (c) => files.has(c.params[0]) ? [200, files.get(c.params[0])] : [404, { error: 'no such file' }]],
  ['POST', /^\/stub\/firmwares$/, (c) => {
    const { content, slaveContent, ...entry } = c.body;
    if (typeof entry.modelId !== 'number' || typeof entry.file !== 'string' || typeof content !== 'string') return [400, { error: 'modelId (number), file and content required' }];
    entry.beta = entry.beta === true;
    files.set(entry.file, Buffer.from(content, 'base64'));
    entry.masterMd5 = md5(files.get(entry.file));
    if (typeof entry.slaveFile === 'string' && typeof slaveContent === 'string') {
      files.set(entry.slaveFile, Buffer.from(slaveContent, 'base64'));
      entry.slaveMd5 = md5(files.get(entry.slaveFile));
    } else delete entry.slaveFile;
    firmwares.set(entry.modelId + '/' + entry.beta, entry);
    return [200, firmwareOut(entry, c.host)];
  }],
  ['POST', /^\/stub\/devices\/([^/]+)\/state$/, (c) => {
    const { featureIndex, data, ...deviceFields } = c.body;
    Object.assign(c.device, deviceFields);
    if (featureIndex !== undefined) {
      if (!Number.isInteger(featureIndex) || !isObject(data)) return [400, { error: 'featureIndex (integer) and data (object) required' }];
      const key = c.params[0].toLowerCase() + '/' + featureIndex;
      states.set(key, { ...states.get(key), ...data });
    }
    return [200, {}];
  }],
  ['POST', /^\/stub\/push$/, (c) => {
    if (typeof c.body.event !== 'string' || !isObject(c.body.payload)) return [400, { error: 'event (string) and payload (object) required' }];
    io.emit(c.body.event, c.body.payload);
    return [200, {}];
  }],
];

function readBody(req) {
  return new Promise((resolve, reject) => {
    let text = '';
    req.setEncoding('utf8');
    req.on('data', (chunk) => { text += chunk; });
    req.on('end', () => { try { resolve(text ? JSON.parse(text) : {}); } catch (e) { reject(e); } });
    req.on('error', reject);
  });
}

async function handle(req, res) {
  const url = new URL(req.url, 'http://localhost');
  let [status, body] = [404, { error: 'no such route' }];
  const auth = /^Bearer (\S+)$/.exec(req.headers.authorization || '');
  const route = routes.find(([method, path]) => method === req.method && path.test(url.pathname));
  if (url.pathname.startsWith('/api-v1/') && !auth) {
    [status, body] = [401, { error: 'bearer token required' }];
  } else if (route) {
    const c = { token: auth && auth[1], url, host: req.headers.host, params: route[1].exec(url.pathname).slice(1).map(decodeURIComponent) };
    try {
      c.body = await readBody(req);
    } catch (e) {
      c.body = undefined;
    }
    const realmRoute = /^\/api-v1\/realms\/[^/]/.test(url.pathname);
    const deviceRoute = /^\/(api-v1|stub)\/devices\//.test(url.pathname);
    if (c.body === undefined || (['PUT', 'POST'].includes(req.method) && !isObject(c.body) && !Array.isArray(c.body))) {
      [status, body] = [400, { error: 'JSON body required' }];
    } else if (realmRoute && !realms.has(c.params[0].toLowerCase())) {
      [status, body] = [404, { error: 'no such realm' }];
    } else if (deviceRoute && !devices.has(c.params[0].toLowerCase())) {
      [status, body] = [404, { error: 'no such device' }];
    } else {
      if (realmRoute) c.realm = realms.get(c.params[0].toLowerCase()).realm;
      if (deviceRoute) c.device = devices.get(c.params[0].toLowerCase());
      [status, body] = route[2](c);
    }
  }
  if (Buffer.isBuffer(body)) {
    res.writeHead(status, { 'Content-Type': 'application/octet-stream', 'Content-Length': body.length });
    res.end(body);
  } else {
    const text = JSON.stringify(body);
    res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(text) });
    res.end(text);
  }
}

// Builds the cmdAck for one "cmd" payload and applies a "cmd" action to the stored state. The ack echoes deviceUuid
// as device_uuid, featureIdx as feature_id, data.type, and idPropertyFeature as feature_prop_id, which is how the
// client matches it to its pending command; data always carries the type's fields, since the client reads them before
// it looks at data.reason.
function ack(cmd) {
  const data = isObject(cmd.data) ? cmd.data : {};
  const type = data.type;
  const deviceKey = String(cmd.deviceUuid).toLowerCase();
  const device = devices.get(deviceKey);
  const known = cmd.deviceUuid !== undefined ? device !== undefined : realms.has(String(cmd.realmUuid).toLowerCase());
  const out = { device_uuid: cmd.deviceUuid, feature_id: cmd.featureIdx, data: { type, reason: known ? 'LIO_SUCCESS' : (cmd.deviceUuid !== undefined ? 'LIO_UNKNOWN_DEVICE' : 'LIO_UNKNOWN_REALM') } };
  const stateKey = deviceKey + '/' + cmd.featureIdx;
  if (FIELDS[type]) {
    const state = { ...Object.fromEntries(FIELDS[type].map((f) => [f, 0])), ...states.get(stateKey) };
    if (known && data.action === 'cmd') {
      // A command reaches its target at once: a present_x field takes the target_x sent (shutter stop keeps present).
      if (type === 'shutter' && data.stop) Object.assign(state, { target_position: state.present_position, target_angle: state.present_angle });
      else for (const f of FIELDS[type]) if (data[f.replace(/^present_/, 'target_')] !== undefined) state[f] = data[f.replace(/^present_/, 'target_')];
      states.set(stateKey, state);
    }
    for (const f of FIELDS[type]) out.data[f] = state[f];
  } else if (type === 'featureProperty') {
    let feature = device && device.features.find((f) => f.featureIndex === cmd.featureIdx);
    let property = feature && (feature.properties || []).find((p) => p.propertyModelId === data.idPropertyFeature);
    if (known && data.action === 'cmd') {
      if (!feature) device.features.push(feature = { featureIndex: cmd.featureIdx, featureModelId: -1, properties: [] });
      if (!property) (feature.properties = feature.properties || []).push(property = { propertyModelId: data.idPropertyFeature });
      property.value = data.value;
    }
    // status: 0 set OK, 1 get OK, 2 id error
    Object.assign(out, { feature_prop_id: data.idPropertyFeature, status: !property ? 2 : (data.action === 'get' ? 1 : 0) });
    Object.assign(out.data, { value: property ? property.value : 0, propertyAccessRight: property && property.propertyAccessRight !== undefined ? property.propertyAccessRight : 0 });
  } else if (type === 'sensor') {
    out.data.sensorValues = (states.get(stateKey) || {}).sensorValues || [];
  }
  return [`${cmd.gatewayUuid}/${cmd.deviceUuid !== undefined ? cmd.deviceUuid : cmd.realmUuid}/cmdAck`, out];
}

const server = http.createServer((req, res) => handle(req, res).catch((e) => {
  console.error(e);
  if (!res.headersSent) res.writeHead(500, { 'Content-Type': 'application/json' });
  res.end('{}');
}));
const io = new Server(server);
io.use((socket, next) => (/^Bearer \S+$/.test(String(socket.handshake.auth.token)) ? next() : next(new Error('bearer token required'))));
io.on('connection', (socket) => socket.on('cmd', (cmd) => {
  if (isObject(cmd)) socket.emit(...ack(cmd));
}));

const port = Number(process.argv[2]);
if (!Number.isInteger(port)) {
  console.error('usage: node server.js <port>');
  process.exit(2);
}
server.listen(port, '127.0.0.1', () => console.log('listening ' + server.address().port));
