// Stand-in for the host platform: the query engine behind the service helpers (filters, selected fields, entry rows).
package kd.bos.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

/**
 * Evaluates queries in memory over the host's stored records instead of through a database. select
 * gives one flat row for each combination of rows of the entries its field paths go through, and
 * gives a reference field as the referenced record's id; an entry with no rows still gives one
 * row, with that entry's fields null.
 */
public class Query {
    /** The stored records matching every non-null filter (in their stored order). */
    public static List<DynamicObject> match(String entity, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject r : Host.records(entity)) {
            if (accepts(r, filters, null)) {
                out.add(r);
            }
        }
        return out;
    }

    private static boolean accepts(DynamicObject r, QFilter[] filters, Map<String, DynamicObject> bound) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(r, bound)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Flat rows with the selected names (or aliases) as keys, one per row of the entry the fields go through. */
    public static DynamicObjectCollection select(String entity, String fields, QFilter[] filters, String orderBy) {
        DynamicObjectType source = Host.type(entity);
        List<String[]> cols = new ArrayList<>();
        DynamicObjectType rowType = new DynamicObjectType(entity);
        List<String> chain = new ArrayList<>();
        for (String f : fields.split(",")) {
            String[] parts = f.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            String alias = parts[parts.length - 1];
            cols.add(new String[]{parts[0], alias});
            rowType.addProperty(new DynamicProperty(alias, kindOf(source, parts[0], chain), null));
        }
        DynamicObjectCollection out = new DynamicObjectCollection(rowType, null);
        for (DynamicObject r : Host.records(entity)) {
            for (Map<String, DynamicObject> bound : bindings(r, chain, 0, new LinkedHashMap<>())) {
                if (!accepts(r, filters, bound)) {
                    continue;
                }
                DynamicObject row = new DynamicObject(rowType);
                for (String[] c : cols) {
                    List<Object> vals = new ArrayList<>();
                    QFilter.values(r, c[0], bound, vals);
                    Object v = vals.isEmpty() ? null : vals.get(0);
                    row.set(c[1], v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
                }
                out.add(row);
            }
        }
        // Only one sort key is used: the first word of orderBy, nulls first, reversed when the
        // second word is desc.
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            String[] o = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> cmp = Comparator.comparing(d -> (Comparable) d.get(o[0]), Comparator.nullsFirst(Comparator.naturalOrder()));
            out.sort(o.length > 1 && "desc".equalsIgnoreCase(o[1]) ? cmp.reversed() : cmp);
        }
        return out;
    }

    private static List<Map<String, DynamicObject>> bindings(DynamicObject r, List<String> chain, int level, Map<String, DynamicObject> bound) {
        if (level == chain.size()) {
            return Collections.singletonList(new LinkedHashMap<>(bound));
        }
        DynamicObject owner = level == 0 ? r : bound.get(chain.get(level - 1));
        List<Map<String, DynamicObject>> out = new ArrayList<>();
        if (owner == null) {
            return bindings(r, chain, level + 1, bound);
        }
        DynamicObjectCollection rows = owner.getDynamicObjectCollection(chain.get(level));
        if (rows.isEmpty()) {
            return bindings(r, chain, level + 1, bound);
        }
        for (DynamicObject row : rows) {
            bound.put(chain.get(level), row);
            out.addAll(bindings(r, chain, level + 1, bound));
            bound.remove(chain.get(level));
        }
        return out;
    }

    /** The kind of the value a path reaches (a reference gives its id); notes the entries it goes through. */
    private static String kindOf(DynamicObjectType t, String path, List<String> chain) {
        String[] segs = path.split("\\.");
        int depth = 0;
        for (int i = 0; i < segs.length; i++) {
            DynamicProperty p = t == null ? null : t.getProperty(segs[i]);
            if (p == null) {
                throw new IllegalArgumentException("No property " + path + " on " + (t == null ? "?" : t.getName()));
            }
            if (i == segs.length - 1) {
                return p.isRef() ? "long" : p.getKind();
            }
            if (p.isEntry()) {
                if (chain.size() <= depth) {
                    chain.add(segs[i]);
                }
                depth++;
                t = p.getItemType();
            } else if (p.isRef()) {
                if ("id".equals(segs[i + 1])) {
                    return "long";
                }
                t = Host.type(p.getKind());
            }
        }
        return "text";
    }
}
