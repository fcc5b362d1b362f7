// Stand-in for the host platform: the host's typed in-memory store, filled from the host-data JSON.
package kd.bos.host;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;

public class Host {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();
    private static final Map<String, List<DynamicObject>> DATA = new HashMap<>();
    private static final Map<String, Function<Object[], Object>> SERVICES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(900000000000L);

    /** Loads the host data: types, then the statements of sql, then the records, then the user. */
    public static JSONObject load(Path file) throws Exception {
        JSONObject root = JSONObject.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Feature.OrderedField);
        load(root);
        return root;
    }

    public static void load(JSONObject root) {
        TYPES.clear();
        DATA.clear();
        JSONObject types = root.getJSONObject("types");
        if (types != null) {
            for (String name : types.keySet()) {
                JSONObject decl = types.getJSONObject(name);
                MainEntityType t = new MainEntityType(name, decl.getString("$name"));
                declare(t, decl);
                TYPES.put(name, t);
            }
        }
        DB.execute(null, "drop all objects");
        JSONArray schema = root.getJSONArray("schema");
        if (schema != null) {
            for (Object res : schema) {
                DB.executeScript(resource(res.toString()));
            }
        }
        JSONArray sql = root.getJSONArray("sql");
        if (sql != null) {
            for (Object s : sql) {
                DB.execute(null, s.toString());
            }
        }
        JSONObject data = root.getJSONObject("data");
        if (data != null) {
            for (String name : data.keySet()) {
                for (Object rec : data.getJSONArray(name)) {
                    records(name).add(fromJson(type(name), (JSONObject) rec));
                }
            }
        }
        JSONObject user = root.getJSONObject("user");
        if (user != null) {
            kd.bos.context.RequestContext.get().setUser(user.getLongValue("id"), user.getString("name"));
        }
    }

    /** A text resource on the class path (a schema file shipped with a module). */
    private static String resource(String name) {
        try (java.io.InputStream in = Host.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalArgumentException("No resource " + name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void declare(DynamicObjectType t, JSONObject decl) {
        t.setTable(decl.getString("$table"));
        t.addProperty(new DynamicProperty("id", "long", null));
        for (String key : decl.keySet()) {
            Object v = decl.get(key);
            if (key.startsWith("$") || "id".equals(key)) {
                continue;
            }
            if (v instanceof JSONObject) {
                DynamicObjectType item = new DynamicObjectType(key);
                declare(item, (JSONObject) v);
                t.addProperty(new DynamicProperty(key, "entry", item));
            } else {
                t.addProperty(new DynamicProperty(key, v.toString(), null));
            }
        }
    }

    /** A record of the given type from its JSON form (references by id, entries as arrays). */
    public static DynamicObject fromJson(DynamicObjectType t, Map<String, Object> json) {
        DynamicObject obj = new DynamicObject(t);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            DynamicProperty prop = t.getProperty(e.getKey());
            if (prop == null) {
                throw new IllegalArgumentException("No property " + e.getKey() + " on " + t.getName());
            }
            if (prop.isEntry()) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(e.getKey());
                for (Object row : (List<?>) e.getValue()) {
                    rows.add(fromJson(prop.getItemType(), (Map<String, Object>) row));
                }
                obj.set(e.getKey(), rows);
            } else {
                obj.set(e.getKey(), e.getValue());
            }
        }
        return obj;
    }

    public static MainEntityType type(String entity) {
        return TYPES.get(entity);
    }

    /** The records of an entity: the live list of the store, or rows read from its table (unmodifiable, as writes to it would be lost). */
    public static List<DynamicObject> records(String entity) {
        MainEntityType t = type(entity);
        if (t == null) {
            throw new IllegalArgumentException("Unknown entity " + entity);
        }
        if (t.getTable() != null) {
            return Collections.unmodifiableList(readTable(t, null, null));
        }
        return DATA.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    public static DynamicObject find(String entity, Object id) {
        if (type(entity) == null || id == null) {
            return null;
        }
        for (DynamicObject r : records(entity)) {
            if (same(r.getPkValue(), id)) {
                return r;
            }
        }
        return null;
    }

    public static DynamicObject newObject(String entity) {
        DynamicObject obj = new DynamicObject(type(entity));
        obj.set("id", nextId());
        return obj;
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    /** Writes a record into the store, replacing the one with its id; rows without id get one. */
    public static void save(DynamicObject obj) {
        if (obj.getLong("id") == 0) {
            obj.set("id", nextId());
        }
        giveIds(obj);
        List<DynamicObject> list = records(obj.getDataEntityType().getName());
        DynamicObject copy = obj.copy();
        for (int i = 0; i < list.size(); i++) {
            if (same(list.get(i).getPkValue(), obj.getPkValue())) {
                list.set(i, copy);
                return;
            }
        }
        list.add(copy);
    }

    private static void giveIds(DynamicObject obj) {
        for (Object p : obj.getDataEntityType().getProperties()) {
            DynamicProperty prop = (DynamicProperty) p;
            if (prop.isEntry()) {
                for (DynamicObject row : obj.getDynamicObjectCollection(prop.getName())) {
                    if (row.getLong("id") == 0) {
                        row.set("id", nextId());
                    }
                    giveIds(row);
                }
            }
        }
    }

    /** Registers a host service reached by DispatchServiceHelper.invokeBizService. */
    public static void registerService(String app, String service, String method, Function<Object[], Object> impl) {
        SERVICES.put(app + "/" + service + "/" + method, impl);
    }

    public static Function<Object[], Object> service(String app, String service, String method) {
        return SERVICES.get(app + "/" + service + "/" + method);
    }

    /** Every record of the store, entity by entity, as plain maps (for printing). */
    public static Map<String, Object> dump(String... entities) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String e : entities) {
            List<Object> rows = new ArrayList<>();
            for (DynamicObject r : records(e)) {
                rows.add(r.toMap());
            }
            out.put(e, rows);
        }
        return out;
    }

    private static List<DynamicObject> readTable(DynamicObjectType t, String parentColumn, Object parentId) {
        List<DynamicObject> out = new ArrayList<>();
        String sql = "select * from " + t.getTable() + (parentColumn == null ? " order by fid" : " where fid = ? order by fentryid");
        try (Connection c = DB.connection(); java.sql.PreparedStatement st = c.prepareStatement(sql)) {
            if (parentColumn != null) {
                st.setObject(1, parentId);
            }
            try (ResultSet rs = st.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    DynamicObject obj = new DynamicObject(t);
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        String col = md.getColumnLabel(i).toLowerCase();
                        String field = parentColumn != null && col.equals("fentryid") ? "id" : col.substring(1);
                        boolean parentKey = parentColumn != null && col.equals(parentColumn);
                        if (!parentKey && t.getProperty(field) != null && !t.getProperty(field).isEntry()) {
                            obj.set(field, rs.getObject(i));
                        }
                    }
                    out.add(obj);
                }
            }
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
        for (DynamicObject obj : out) {
            for (Object p : t.getProperties()) {
                DynamicProperty prop = (DynamicProperty) p;
                if (prop.isEntry() && prop.getItemType().getTable() != null) {
                    DynamicObjectCollection rows = obj.getDynamicObjectCollection(prop.getName());
                    rows.addAll(readTable(prop.getItemType(), "fid", obj.getPkValue()));
                    obj.set(prop.getName(), rows);
                }
            }
        }
        return out;
    }

    static boolean same(Object a, Object b) {
        return a != null && b != null && a.toString().equals(b.toString());
    }

    /** Converts a value to the Java type of a plain property kind. */
    public static Object coerce(String kind, Object v) {
        if (v == null) {
            return null;
        }
        switch (kind) {
            case "decimal":
                return v instanceof BigDecimal ? v : "".equals(v) ? null : new BigDecimal(v.toString());
            case "long":
                return v instanceof Long ? v : v instanceof Number ? ((Number) v).longValue() : "".equals(v) ? 0L : Long.valueOf(v.toString());
            case "int":
                return v instanceof Integer ? v : v instanceof Number ? ((Number) v).intValue() : "".equals(v) ? 0 : Integer.valueOf(v.toString());
            case "boolean":
                return v instanceof Boolean ? v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
            case "date":
                return v instanceof Date ? v : v instanceof Number ? new Date(((Number) v).longValue()) : parseDate(v.toString());
            case "text":
                return v instanceof String ? v : v.toString();
            default:
                return v;
        }
    }

    private static Date parseDate(String s) {
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String p : patterns) {
            try {
                return new SimpleDateFormat(p).parse(s);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new IllegalArgumentException("Not a date: " + s);
    }
}
