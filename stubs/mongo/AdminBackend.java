// Stand-in for the MongoDB server's administration commands that the in-memory server
// (mongo-java-server) lacks: usersInfo, createUser, updateUser, dropUser, rolesInfo, createRole, updateRole, currentOp and
// collMod's validator, and read-only views (create with viewOn). Users and roles are kept in the admin database (system.users,
// system.roles) as MongoDB keeps them; currentOp lists the commands in progress; a validator set
// with collMod is shown in listCollections' options; a view is listed there and a find on it
// runs its pipeline on its source collection, and collMod on a view changes its viewOn and pipeline.
// listCollections gives only the entries its filter matches. mapReduce runs the command's map and reduce
// functions with Rhino (org.mozilla:rhino, Maven Central) on the stored documents that its query, sort and
// limit choose, and gives the results inline. The server does not check passwords.
package mongo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.backend.DefaultQueryMatcher;
import de.bwaldvogel.mongo.backend.DocumentComparator;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BsonJavaScript;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public class AdminBackend extends MemoryBackend {

    private final Map<Integer, Document> inProgress = new ConcurrentHashMap<>();
    /**
     * A validator set with collMod is only kept here to be shown by listCollections; inserts and
     * updates are never checked against it, whereas MongoDB rejects or warns on documents that
     * fail it.
     */
    private final Map<String, Document> validators = new ConcurrentHashMap<>();
    private final Map<String, Document> views = new ConcurrentHashMap<>();
    private final AtomicInteger nextOperationId = new AtomicInteger(1);

    @Override
    public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
        int opid = nextOperationId.getAndIncrement();
        Object target = query.get(command);
        inProgress.put(opid, new Document("opid", opid).append("active", true).append("op", "command")
            .append("ns", target instanceof String ? databaseName + "." + target : databaseName + ".$cmd")
            .append("command", query).append("client", String.valueOf(channel.remoteAddress())));
        try {
            switch (command) {
                case "usersInfo":
                    return ok("users", find("system.users", "user", databaseName, query.get(command)));
                case "rolesInfo":
                    return ok("roles", find("system.roles", "role", databaseName, query.get(command)));
                case "createUser":
                    return create("system.users", new Document("user", target).append("db", databaseName)
                        .append("roles", query.getOrDefault("roles", List.of()))
                        .append("customData", query.getOrDefault("customData", new Document()))
                        .append("mechanisms", query.getOrDefault("mechanisms", List.of("SCRAM-SHA-1", "SCRAM-SHA-256"))));
                case "createRole":
                    return create("system.roles", new Document("role", target).append("db", databaseName)
                        .append("roles", query.getOrDefault("roles", List.of()))
                        .append("privileges", query.getOrDefault("privileges", List.of())).append("isBuiltin", false));
                case "dropUser":
                    return drop("system.users", "User", databaseName, (String) target);
                case "updateUser":
                    return update("system.users", "User", databaseName, (String) target, query, "roles");
                case "updateRole":
                    return update("system.roles", "Role", databaseName, (String) target, query, "roles", "privileges");
                case "currentOp":
                    return ok("inprog", currentOperations(query));
                case "collMod":
                    return modifyCollection(channel, databaseName, (String) target, query);
                case "listCollections":
                    return withViews(databaseName, query, withValidators(databaseName, super.handleCommand(channel, databaseName, command, query)));
                case "create":
                    if (query.containsKey("viewOn")) {
                        views.put(databaseName + "." + target, new Document("viewOn", query.get("viewOn"))
                            .append("pipeline", query.getOrDefault("pipeline", List.of())));
                        return new Document("ok", 1.0);
                    }
                    return super.handleCommand(channel, databaseName, command, query);
                case "find":
                    // Only find is run through a view's pipeline; aggregate, count or distinct on
                    // a view name goes on to the in-memory backend unchanged, whereas MongoDB
                    // resolves the view for those commands too.
                    Document view = views.get(databaseName + "." + target);
                    return view == null ? super.handleCommand(channel, databaseName, command, query)
                        : super.handleCommand(channel, databaseName, "aggregate", viewQuery(view, query));
                case "mapreduce":
                case "mapReduce":
                    return mapReduce(databaseName, (String) target, query);
                // A drop of a view's name also goes on unchanged and leaves the view's entry in
                // place, whereas MongoDB removes the view.
                default:
                    return super.handleCommand(channel, databaseName, command, query);
            }
        } finally {
            inProgress.remove(opid);
        }
    }

    private static Document ok(String field, Object value) {
        return new Document(field, value).append("ok", 1.0);
    }

    private MongoCollection<?> principals(String collectionName) {
        MongoDatabase admin = resolveDatabase("admin");
        MongoCollection<?> collection = admin.resolveCollection(collectionName, false);
        return collection != null ? collection : admin.createCollectionOrThrowIfExists(collectionName);
    }

    /** The principals a usersInfo/rolesInfo argument names: 1 (all of the database), a name, {user|role, db} or a list of these. */
    private List<Document> find(String collectionName, String nameField, String databaseName, Object argument) {
        List<Document> found = new ArrayList<>();
        for (Object one : argument instanceof List ? (List<?>) argument : List.of(argument)) {
            Document filter = new Document("db", one instanceof Document ? ((Document) one).get("db") : databaseName);
            if (one instanceof String) {
                filter.append(nameField, one);
            } else if (one instanceof Document) {
                filter.append(nameField, ((Document) one).get(nameField));
            }
            principals(collectionName).handleQuery(filter).forEach(found::add);
        }
        return found;
    }

    private Document create(String collectionName, Document principal) {
        String nameField = principal.containsKey("user") ? "user" : "role";
        String id = principal.get("db") + "." + principal.get(nameField);
        MongoCollection<?> collection = principals(collectionName);
        if (collection.count(new Document("_id", id), 0, 0) > 0) {
            throw new MongoServerError(nameField.equals("user") ? 51003 : 51002, (nameField.equals("user") ? "User \"" : "Role \"") + principal.get(nameField) + "@" + principal.get("db") + "\" already exists");
        }
        Document stored = new Document("_id", id);
        stored.putAll(principal);
        collection.addDocument(stored);
        return new Document("ok", 1.0);
    }

    private Document drop(String collectionName, String kind, String databaseName, String name) {
        if (principals(collectionName).deleteDocuments(new Document("_id", databaseName + "." + name), 1) == 0) {
            throw new MongoServerError(11, "UserNotFound", kind + " '" + name + "@" + databaseName + "' not found");
        }
        return new Document("ok", 1.0);
    }

    /** updateUser, updateRole: the stored principal takes the command's fields of these names (a password is not kept). */
    private Document update(String collectionName, String kind, String databaseName, String name, Document query, String... fields) {
        MongoCollection<?> collection = principals(collectionName);
        Document filter = new Document("_id", databaseName + "." + name);
        List<Document> found = new ArrayList<>();
        collection.handleQuery(filter).forEach(found::add);
        if (found.isEmpty()) {
            // A missing role is also reported with code 11 and UserNotFound here, whereas MongoDB
            // reports RoleNotFound for roles.
            throw new MongoServerError(11, "UserNotFound", kind + " '" + name + "@" + databaseName + "' not found");
        }
        Document updated = found.get(0).clone();
        for (String field : fields) {
            updated.putIfNotNull(field, query.get(field));
        }
        collection.deleteDocuments(filter, 1);
        collection.addDocument(updated);
        return new Document("ok", 1.0);
    }

    /** The operations in progress that match the command's filter (the fields other than currentOp and $-options). */
    private List<Document> currentOperations(Document query) {
        Document filter = new Document();
        query.forEach((key, value) -> {
            if (!key.equals("currentOp") && !key.startsWith("$")) {
                filter.append(key, value);
            }
        });
        List<Document> operations = new ArrayList<>();
        for (Document operation : inProgress.values()) {
            if (new DefaultQueryMatcher().matches(operation, filter)) {
                operations.add(operation);
            }
        }
        return operations;
    }

    private Document modifyCollection(Channel channel, String databaseName, String collectionName, Document query) {
        Document view = views.get(databaseName + "." + collectionName);
        if (view != null) {
            view.putIfNotNull("viewOn", query.get("viewOn"));
            view.putIfNotNull("pipeline", query.get("pipeline"));
            return new Document("ok", 1.0);
        }
        if (resolveDatabase(databaseName).resolveCollection(collectionName, false) == null) {
            throw new MongoServerError(26, "NamespaceNotFound", "ns does not exist: " + databaseName + "." + collectionName);
        }
        Document options = validators.computeIfAbsent(databaseName + "." + collectionName, key -> new Document());
        for (String field : List.of("validator", "validationLevel", "validationAction")) {
            options.putIfNotNull(field, query.get(field));
        }
        return new Document("ok", 1.0);
    }

    @SuppressWarnings("unchecked")
    private Document withValidators(String databaseName, Document response) {
        for (Document collection : (List<Document>) ((Document) response.get("cursor")).get("firstBatch")) {
            Document options = validators.get(databaseName + "." + collection.get("name"));
            if (options != null) {
                ((Document) collection.get("options")).putAll(options);
            }
        }
        return response;
    }

    /** The view's pipeline on its source, followed by the find's filter, sort, skip, limit and projection. */
    @SuppressWarnings("unchecked")
    private static Document viewQuery(Document view, Document find) {
        List<Object> pipeline = new ArrayList<>((List<Object>) view.get("pipeline"));
        pipeline.add(new Document("$match", find.getOrDefault("filter", new Document())));
        String[][] stages = { { "sort", "$sort" }, { "skip", "$skip" }, { "limit", "$limit" }, { "projection", "$project" } };
        for (String[] stage : stages) {
            Object value = find.get(stage[0]);
            if (value != null && !new Document().equals(value) && !Integer.valueOf(0).equals(value)) {
                pipeline.add(new Document(stage[1], value));
            }
        }
        return new Document("aggregate", view.get("viewOn")).append("pipeline", pipeline).append("cursor", new Document());
    }

    @SuppressWarnings("unchecked")
    private Document withViews(String databaseName, Document query, Document response) {
        ((List<Document>) ((Document) response.get("cursor")).get("firstBatch")).removeIf(collection ->
            !new DefaultQueryMatcher().matches(collection, (Document) query.getOrDefault("filter", new Document())));
        views.forEach((namespace, view) -> {
            if (!namespace.startsWith(databaseName + ".")) {
                return;
            }
            Document entry = new Document("name", namespace.substring(databaseName.length() + 1)).append("type", "view")
                .append("options", view).append("info", new Document("readOnly", true));
            if (new DefaultQueryMatcher().matches(entry, (Document) query.getOrDefault("filter", new Document()))) {
                ((List<Document>) ((Document) response.get("cursor")).get("firstBatch")).add(entry);
            }
        });
        return response;
    }

    /**
     * The map function is called on each chosen document (as this) and its emit(key, value) calls are gathered by key;
     * the reduce function is called on the values of each key that has more than one. Results {_id: key, value} in
     * key order: inline, or in place of the documents of the out collection (a name, or {replace|merge|reduce: name, db}).
     */
    private Document mapReduce(String databaseName, String collectionName, Document query) {
        // The out, finalize and scope fields are never read. Results always come back inline,
        // whereas MongoDB writes them to the out collection unless out asks for inline results,
        // and it runs finalize on each result.
        MongoCollection<?> source = resolveDatabase(databaseName).resolveCollection(collectionName, false);
        List<Document> documents = new ArrayList<>();
        if (source != null) {
            source.handleQuery((Document) query.getOrDefault("query", new Document())).forEach(documents::add);
        }
        if (query.get("sort") instanceof Document && !((Document) query.get("sort")).isEmpty()) {
            documents.sort(new DocumentComparator((Document) query.get("sort")));
        }
        int limit = ((Number) query.getOrDefault("limit", 0)).intValue();
        if (limit > 0 && documents.size() > limit) {
            documents = documents.subList(0, limit);
        }
        Map<Object, List<Object>> emitted = new LinkedHashMap<>();
        List<Document> results = new ArrayList<>();
        Context context = Context.enter();
        try {
            Scriptable scope = context.initStandardObjects();
            context.evaluateString(scope, "Array.sum = function (values) { return values.reduce(function (a, b) { return a + b; }, 0); };", "Array.sum", 1, null);
            ScriptableObject.putProperty(scope, "emit", new BaseFunction() {
                @Override
                public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
                    emitted.computeIfAbsent(toJava(args[0]), key -> new ArrayList<>()).add(args.length > 1 ? args[1] : Undefined.instance);
                    return Undefined.instance;
                }
            });
            Function map = context.compileFunction(scope, code(query.get("map")), "map", 1, null);
            Function reduce = context.compileFunction(scope, code(query.get("reduce")), "reduce", 1, null);
            for (Document document : documents) {
                map.call(context, scope, (Scriptable) toJs(context, scope, document), new Object[0]);
            }
            emitted.forEach((key, values) -> results.add(new Document("_id", key).append("value", toJava(values.size() == 1 ? values.get(0)
                : reduce.call(context, scope, scope, new Object[] { toJs(context, scope, key), context.newArray(scope, values.toArray()) })))));
        } finally {
            Context.exit();
        }
        results.sort(new DocumentComparator(new Document("_id", 1)));
        return ok("results", results);
    }

    private static String code(Object function) {
        return function instanceof BsonJavaScript ? ((BsonJavaScript) function).getCode() : String.valueOf(function);
    }

    private static Object toJs(Context context, Scriptable scope, Object value) {
        if (value instanceof Document) {
            Scriptable object = context.newObject(scope);
            ((Document) value).forEach((key, field) -> ScriptableObject.putProperty(object, key, toJs(context, scope, field)));
            return object;
        }
        if (value instanceof List) {
            return context.newArray(scope, ((List<?>) value).stream().map(item -> toJs(context, scope, item)).toArray());
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value instanceof String || value instanceof Boolean || value == null ? value : Context.javaToJS(value, scope);
    }

    private static Object toJava(Object value) {
        if (value instanceof NativeArray) {
            List<Object> list = new ArrayList<>();
            for (Object item : ((NativeArray) value).toArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        if (value instanceof Wrapper) {
            return ((Wrapper) value).unwrap();
        }
        if (value instanceof Scriptable) {
            Document document = new Document();
            for (Object id : ((Scriptable) value).getIds()) {
                document.append(String.valueOf(id), toJava(ScriptableObject.getProperty((Scriptable) value, String.valueOf(id))));
            }
            return document;
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value instanceof Undefined ? null : value;
    }

}
