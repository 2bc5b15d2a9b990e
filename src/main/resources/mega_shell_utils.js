// Helpers that a legacy "mongo" shell session loads after connecting (t3.utils.shell.ShellSessionBase calls them).
// __megaStatus() prints the session status as one JSON line; __megaRedirect(on) makes find and
// aggregate record the query instead of running it; __megaQuery() prints the recorded query as one
// JSON line (or null) and forgets it.
var __mega = { redirect: false, query: null };
var __megaJson = function (value) { return typeof tojson === 'function' ? tojson(value, '', true) : EJSON.stringify(value); };
var __megaCursor = function (data) { this.data = data; };
['sort', 'hint', 'comment', 'collation', 'min', 'max', 'returnKey', 'showRecordId'].forEach(function (name) {
  __megaCursor.prototype[name] = function (value) { this.data[name] = value; return this; };
});
['skip', 'limit', 'batchSize'].forEach(function (name) {
  __megaCursor.prototype[name] = function (value) { this.data[name] = Number(value); return this; };
});
__megaCursor.prototype.maxTimeMS = function (value) { this.data.maxTimeMS = Number(value); return this; };
__megaCursor.prototype.readPref = function (mode) { this.data.readPreference = mode; return this; };
__megaCursor.prototype.shellPrint = function () {};
__megaCursor.prototype[Symbol.for('nodejs.util.inspect.custom')] = function () { return ''; };
(function (proto) {
  var find = proto.find, aggregate = proto.aggregate;
  proto.find = function (query, fields) {
    if (!__mega.redirect) return find.apply(this, arguments);
    var data = { database: this.getDB().getName(), collection: this.getName(), query: query || {}, fields: fields || {}, sort: {}, skip: 0, limit: 0 };
    __mega.query = { type: 'find', data: data };
    return new __megaCursor(data);
  };
  proto.aggregate = function (pipeline, options) {
    if (!__mega.redirect) return aggregate.apply(this, arguments);
    __mega.query = { type: 'aggregate', data: { database: this.getDB().getName(), collection: this.getName(), pipeline: pipeline || [], options: options || {} } };
    return new __megaCursor({});
  };
})(Object.getPrototypeOf(db.getCollection('__mega')));
var __megaStatus = function () { print(__megaJson({ database: db.getName() })); };
var __megaRedirect = function (on) { __mega.redirect = on; __mega.query = null; };
var __megaQuery = function () {
  var query = __mega.query;
  __mega.query = null;
  if (query && query.type === 'find') {
    // skip and limit go out as doubles, the form the Java side reads
    query.data.skip = { $numberDouble: String(query.data.skip) };
    query.data.limit = { $numberDouble: String(query.data.limit) };
  }
  print(query ? __megaJson(query) : 'null');
};
