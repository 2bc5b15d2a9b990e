// Stand-in for the MongoDB database tools "mongodump" and "mongorestore", which can't be had here.
// Run as `node mongotools.js dump|restore [options]` (the mongodump and mongorestore scripts beside
// it do that). It takes the options that the program passes, connects with the Node.js driver that
// comes with mongosh (stubs/node) and does the work: a dump writes <out>/<db>/<coll>.bson (and
// .metadata.json) or one archive in the tools' archive layout; a restore reads them back.
'use strict';
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');
const { MongoClient, BSON } = require(path.join(__dirname, 'node', 'node_modules', 'mongodb'));

const mode = process.argv[2];
const OPTIONS = {
  common: ['host', 'port', 'username', 'password', 'authenticationDatabase', 'authenticationMechanism', 'ssl', 'sslCAFile',
    'sslPEMKeyFile', 'sslPEMKeyPassword', 'sslAllowInvalidCertificates', 'sslAllowInvalidHostnames', 'tls', 'tlsInsecure',
    'db', 'collection', 'archive', 'gzip', 'quiet', 'help', 'version'],
  dump: ['out', 'query'],
  restore: ['dir', 'drop', 'nsInclude'],
};
const FLAGS = ['ssl', 'sslAllowInvalidCertificates', 'sslAllowInvalidHostnames', 'tls', 'tlsInsecure', 'gzip', 'quiet', 'help', 'version', 'drop'];
const MAGIC = 0x8199e26d;
const TERMINATOR = Buffer.from([0xff, 0xff, 0xff, 0xff]);

function fail(message) {
  process.stderr.write('Failed: ' + message + '\n');
  process.exit(1);
}

function parseArgs(argv) {
  const known = OPTIONS.common.concat(OPTIONS[mode]);
  const opts = { positional: [] };
  for (let i = 0; i < argv.length; i++) {
    const m = /^--(\w+)(?:=(.*))?$/.exec(argv[i]);
    if (!m) { opts.positional.push(argv[i]); continue; }
    if (!known.includes(m[1])) fail('error parsing command line options: unknown option ' + m[1]);
    if (m[2] !== undefined) opts[m[1]] = m[2];
    else if (FLAGS.includes(m[1]) || m[1] === 'archive') opts[m[1]] = true;
    else if (i + 1 < argv.length) opts[m[1]] = argv[++i];
    else fail('missing value for --' + m[1]);
  }
  return opts;
}

function connectionString(o) {
  let hosts = o.host || 'localhost:27017';
  let rs = null;
  if (hosts.includes('/')) [rs, hosts] = hosts.split('/');
  if (o.port && !hosts.includes(':')) hosts += ':' + o.port;
  const params = [];
  if (rs) params.push('replicaSet=' + encodeURIComponent(rs));
  if (o.ssl || o.tls) params.push('tls=true');
  if (o.sslAllowInvalidCertificates || o.tlsInsecure) params.push('tlsAllowInvalidCertificates=true');
  if (o.sslCAFile) params.push('tlsCAFile=' + encodeURIComponent(o.sslCAFile));
  if (o.authenticationMechanism) params.push('authMechanism=' + encodeURIComponent(o.authenticationMechanism));
  if (o.authenticationDatabase) params.push('authSource=' + encodeURIComponent(o.authenticationDatabase));
  params.push('directConnection=' + (rs ? 'false' : 'true'));
  const auth = o.username ? encodeURIComponent(o.username) + (o.password ? ':' + encodeURIComponent(o.password) : '') + '@' : '';
  return 'mongodb://' + auth + hosts + '/?' + params.join('&');
}

function int32(n) {
  const b = Buffer.alloc(4);
  b.writeUInt32LE(n >>> 0);
  return b;
}

async function namespaces(client, o) {
  const dbs = o.db ? [o.db] : (await client.db('admin').admin().listDatabases()).databases.map(d => d.name).filter(n => n !== 'local');
  const result = [];
  for (const db of dbs) {
    const colls = o.collection ? [o.collection] : (await client.db(db).listCollections({}, { nameOnly: true }).toArray()).map(c => c.name);
    for (const coll of colls) result.push({ db, coll });
  }
  return result;
}

async function dump(client, o) {
  const query = o.query ? BSON.EJSON.parse(o.query) : {};
  const nss = await namespaces(client, o);
  const docs = async ns => (await client.db(ns.db).collection(ns.coll).find(query).toArray()).map(d => BSON.serialize(d));
  if (o.archive) {
    const parts = [int32(MAGIC), BSON.serialize({ version: '0.1', server_version: '', tool_version: 'stand-in' })];
    for (const ns of nss) {
      const metadata = JSON.stringify({ indexes: [], collectionName: ns.coll });
      parts.push(BSON.serialize({ db: ns.db, collection: ns.coll, metadata, size: 0, type: 'collection' }));
    }
    parts.push(TERMINATOR);
    for (const ns of nss) {
      parts.push(BSON.serialize({ db: ns.db, collection: ns.coll, EOF: false, CRC: BSON.Long.fromNumber(0) }), ...await docs(ns), TERMINATOR);
      parts.push(BSON.serialize({ db: ns.db, collection: ns.coll, EOF: true, CRC: BSON.Long.fromNumber(0) }), TERMINATOR);
    }
    let data = Buffer.concat(parts);
    if (o.gzip) data = zlib.gzipSync(data);
    if (o.archive === true) process.stdout.write(data); else fs.writeFileSync(o.archive, data);
  } else {
    for (const ns of nss) {
      const dir = path.join(o.out || 'dump', ns.db);
      fs.mkdirSync(dir, { recursive: true });
      const ext = o.gzip ? '.gz' : '';
      const data = Buffer.concat(await docs(ns));
      fs.writeFileSync(path.join(dir, ns.coll + '.bson' + ext), o.gzip ? zlib.gzipSync(data) : data);
      const metadata = Buffer.from(JSON.stringify({ indexes: [], collectionName: ns.coll }));
      fs.writeFileSync(path.join(dir, ns.coll + '.metadata.json' + ext), o.gzip ? zlib.gzipSync(metadata) : metadata);
    }
  }
  process.stderr.write('done dumping ' + nss.length + ' collection(s)\n');
}

function readDocuments(data, offset, end) {
  const docs = [];
  while (offset < end) {
    const size = data.readInt32LE(offset);
    if (size === -1) return { docs, offset: offset + 4 };
    docs.push(BSON.deserialize(data.subarray(offset, offset + size)));
    offset += size;
  }
  return { docs, offset };
}

async function insert(client, o, db, coll, docs) {
  const target = client.db(o.db && !o.archive ? o.db : db).collection(o.collection && !o.archive ? o.collection : coll);
  if (o.drop) await target.drop().catch(() => {});
  if (docs.length) await target.insertMany(docs);
  return docs.length;
}

async function restore(client, o) {
  let count = 0;
  if (o.archive) {
    let data = o.archive === true ? fs.readFileSync(0) : fs.readFileSync(o.archive);
    if (o.gzip) data = zlib.gunzipSync(data);
    if (data.readUInt32LE(0) !== MAGIC) fail('stream or file does not appear to be a mongodump archive');
    let { offset } = readDocuments(data, 4, data.length);
    const blocks = {};
    while (offset < data.length) {
      const header = readDocuments(data, offset, offset + data.readInt32LE(offset));
      const h = header.docs[0];
      const body = readDocuments(data, header.offset, data.length);
      offset = body.offset;
      if (h.EOF) continue;
      const key = h.db + '.' + h.collection;
      if (o.db && h.db !== o.db) continue;
      if (o.collection && h.collection !== o.collection) continue;
      blocks[key] = { db: h.db, coll: h.collection, docs: (blocks[key] ? blocks[key].docs : []).concat(body.docs) };
    }
    for (const b of Object.values(blocks)) count += await insert(client, o, b.db, b.coll, b.docs);
  } else {
    const source = o.dir || o.positional[0] || 'dump';
    const files = [];
    if (fs.statSync(source).isFile()) files.push({ file: source, db: path.basename(path.dirname(source)) });
    else {
      for (const entry of fs.readdirSync(source, { withFileTypes: true })) {
        if (entry.isDirectory()) fs.readdirSync(path.join(source, entry.name)).forEach(f => files.push({ file: path.join(source, entry.name, f), db: entry.name }));
        else files.push({ file: path.join(source, entry.name), db: o.db });
      }
    }
    for (const f of files.filter(f => /\.bson(\.gz)?$/.test(f.file))) {
      let data = fs.readFileSync(f.file);
      if (f.file.endsWith('.gz')) data = zlib.gunzipSync(data);
      const coll = path.basename(f.file).replace(/\.bson(\.gz)?$/, '');
      count += await insert(client, o, f.db, coll, readDocuments(data, 0, data.length).docs);
    }
  }
  process.stderr.write(count + ' document(s) restored successfully. 0 document(s) failed to restore.\n');
}

async function main() {
  const o = parseArgs(process.argv.slice(3));
  const name = mode === 'dump' ? 'mongodump' : 'mongorestore';
  if (o.help) {
    console.log('Usage:\n  ' + name + ' <options>\n\nOptions:');
    OPTIONS.common.concat(OPTIONS[mode]).forEach(n => console.log('      --' + n + (FLAGS.includes(n) ? '' : '=<value>')));
    return;
  }
  if (o.version) {
    console.log(name + ' version: 100.7.0 (stand-in)');
    return;
  }
  const client = new MongoClient(connectionString(o), { serverSelectionTimeoutMS: 10000 });
  try {
    await client.connect();
    await (mode === 'dump' ? dump(client, o) : restore(client, o));
  } finally {
    await client.close();
  }
}

if (mode !== 'dump' && mode !== 'restore') fail('usage: node mongotools.js dump|restore [options]');
main().catch(e => fail(e.message));
