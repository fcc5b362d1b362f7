// Stand-in for the host platform: a typed record (a bill, a base-data record, an entry row or a query row).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.Host;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private DynamicObject parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (Object p : type.getProperties()) {
            DynamicProperty prop = (DynamicProperty) p;
            values.put(prop.getName(), prop.isEntry() ? new DynamicObjectCollection(prop.getItemType(), this) : prop.defaultValue());
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObject getParent() {
        return parent;
    }

    void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String path) {
        DynamicProperty prop = type.getProperty(path);
        if (prop != null) {
            Object v = values.get(path);
            return prop.isRef() ? resolve(prop, v) : v;
        }
        int dot = path.indexOf('.');
        if (dot > 0) {
            String head = path.substring(0, dot);
            String rest = path.substring(dot + 1);
            DynamicProperty ref = type.getProperty(head);
            if (ref != null && ref.isRef()) {
                Object v = values.get(head);
                if ("id".equals(rest)) {
                    return idOf(v);
                }
                DynamicObject target = resolve(ref, v);
                return target == null ? null : target.get(rest);
            }
        }
        throw new IllegalArgumentException("No property " + path + " on " + type.getName());
    }

    public void set(String name, Object value) {
        DynamicProperty prop = type.getProperty(name);
        if (prop == null) {
            throw new IllegalArgumentException("No property " + name + " on " + type.getName());
        }
        if (prop.isEntry() && value instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                row.setParent(this);
            }
        }
        values.put(name, prop.isRef() || prop.isEntry() ? value : Host.coerce(prop.getKind(), value));
    }

    private static DynamicObject resolve(DynamicProperty prop, Object v) {
        if (v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        Object id = idOf(v);
        return id == null ? null : Host.find(prop.getKind(), id);
    }

    private static Object idOf(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v == null || "".equals(v) || (v instanceof Number && ((Number) v).longValue() == 0)) {
            return v instanceof Number ? 0L : null;
        }
        return v instanceof Number ? ((Number) v).longValue() : v;
    }

    public String getString(String path) {
        Object v = get(path);
        return v == null ? null : v.toString();
    }

    public long getLong(String path) {
        Object v = get(path);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || "".equals(v)) {
            return 0L;
        }
        return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public BigDecimal getBigDecimal(String path) {
        Object v = get(path);
        if (v == null || "".equals(v)) {
            return BigDecimal.ZERO;
        }
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(Host.coerce("boolean", get(path)));
    }

    public Date getDate(String path) {
        return (Date) Host.coerce("date", get(path));
    }

    public DynamicObject getDynamicObject(String path) {
        Object v = get(path);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        return (DynamicObjectCollection) get(path);
    }

    /** A deep copy: own values and entries copied, references kept as ids. */
    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(type);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            DynamicProperty prop = type.getProperty(e.getKey());
            Object v = e.getValue();
            if (prop.isEntry()) {
                DynamicObjectCollection rows = c.getDynamicObjectCollection(e.getKey());
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    DynamicObject rc = row.copy();
                    rc.setParent(c);
                    rows.add(rc);
                }
            } else {
                c.values.put(e.getKey(), prop.isRef() ? idOf(v) : v);
            }
        }
        return c;
    }

    /** Plain map of the values (references as ids, entries as lists), for printing and serializing. */
    public Map<String, Object> toMap() {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            DynamicProperty prop = type.getProperty(e.getKey());
            Object v = e.getValue();
            if (prop.isEntry()) {
                java.util.List<Object> rows = new java.util.ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(row.toMap());
                }
                v = rows;
            } else if (prop.isRef()) {
                v = idOf(v);
            }
            m.put(e.getKey(), v);
        }
        return m;
    }

    @Override
    public String toString() {
        return type.getName() + toMap();
    }
}
