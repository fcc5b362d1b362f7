// Stand-in for the host platform: a query condition, evaluated on records of the store.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Tests conditions on stored records in memory instead of turning them into a database query. A
 * path through an entry matches when any row of that entry matches, unless the caller has bound
 * the entry to a single row. of parses only plain comparisons joined by and/or, with no brackets
 * for grouping.
 */
public class QFilter {
    private final String field;
    private final String op;
    private final Object value;
    private final List<Object[]> chain = new ArrayList<>();

    public QFilter(String field, String op, Object value) {
        this.field = field.trim();
        this.op = op.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter like(String field, String pattern) {
        return new QFilter(field, "like", pattern);
    }

    public QFilter and(QFilter other) {
        chain.add(new Object[]{"and", other});
        return this;
    }

    public QFilter and(String field, String op, Object value) {
        return and(new QFilter(field, op, value));
    }

    public QFilter or(QFilter other) {
        chain.add(new Object[]{"or", other});
        return this;
    }

    /** Parses "a = 'x' and b != ? or c.d != null": comparisons joined by and/or, ? taking the params in order. */
    public static QFilter of(String expr, Object... params) {
        List<String> tokens = tokenize(expr);
        int[] pos = {0, 0};
        QFilter first = null;
        String conj = null;
        while (pos[0] < tokens.size()) {
            String f = tokens.get(pos[0]++);
            String op = tokens.get(pos[0]++).toLowerCase();
            if ("not".equals(op)) {
                op = op + " " + tokens.get(pos[0]++).toLowerCase();
            }
            Object v = literal(tokens, pos, params);
            QFilter q = new QFilter(f, op, v);
            if (first == null) {
                first = q;
            } else if ("and".equals(conj)) {
                first.and(q);
            } else {
                first.or(q);
            }
            if (pos[0] < tokens.size()) {
                conj = tokens.get(pos[0]++).toLowerCase();
            }
        }
        return first;
    }

    private static Object literal(List<String> tokens, int[] pos, Object[] params) {
        String t = tokens.get(pos[0]++);
        if ("?".equals(t)) {
            return params[pos[1]++];
        }
        if ("(".equals(t)) {
            List<Object> list = new ArrayList<>();
            while (!")".equals(tokens.get(pos[0]))) {
                list.add(literal(tokens, pos, params));
                if (",".equals(tokens.get(pos[0]))) {
                    pos[0]++;
                }
            }
            pos[0]++;
            return list;
        }
        if (t.startsWith("'")) {
            return t.substring(1, t.length() - 1).replace("''", "'");
        }
        if ("null".equalsIgnoreCase(t)) {
            return null;
        }
        return new BigDecimal(t);
    }

    private static List<String> tokenize(String s) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                int j = i + 1;
                while (j < s.length() && !(s.charAt(j) == '\'' && (j + 1 >= s.length() || s.charAt(j + 1) != '\''))) {
                    j += s.charAt(j) == '\'' ? 2 : 1;
                }
                out.add(s.substring(i, j + 1));
                i = j + 1;
            } else if ("=<>!".indexOf(c) >= 0) {
                int j = i + 1;
                while (j < s.length() && "=<>".indexOf(s.charAt(j)) >= 0) {
                    j++;
                }
                out.add(s.substring(i, j));
                i = j;
            } else if ("(),?".indexOf(c) >= 0) {
                out.add(String.valueOf(c));
                i++;
            } else {
                int j = i;
                while (j < s.length() && !Character.isWhitespace(s.charAt(j)) && "=<>!(),?'".indexOf(s.charAt(j)) < 0) {
                    j++;
                }
                out.add(s.substring(i, j));
                i = j;
            }
        }
        return out;
    }

    /** True when the record matches; entries named in bound stand for that one row. */
    public boolean test(DynamicObject obj, Map<String, DynamicObject> bound) {
        boolean group = testLeaf(obj, bound);
        for (Object[] link : chain) {
            boolean next = ((QFilter) link[1]).test(obj, bound);
            if ("and".equals(link[0])) {
                group = group && next;
            } else {
                if (group) {
                    return true;
                }
                group = next;
            }
        }
        return group;
    }

    private boolean testLeaf(DynamicObject obj, Map<String, DynamicObject> bound) {
        List<Object> found = new ArrayList<>();
        values(obj, field, bound, found);
        for (Object v : found) {
            if (holds(v)) {
                return true;
            }
        }
        return false;
    }

    private boolean holds(Object v) {
        switch (op) {
            case "=":
                return value == null ? v == null : v != null && eq(v, value);
            case "!=": case "<>":
                return value == null ? v != null : v != null && !eq(v, value);
            case "in": case "not in":
                boolean in = false;
                for (Object o : collection(value)) {
                    in = in || eq(v, o);
                }
                return v != null && in == op.equals("in");
            case "like": case "not like":
                String regex = ("\\Q" + value + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return v != null && v.toString().matches(regex) == op.equals("like");
            default:
                if (v == null || value == null) {
                    return false;
                }
                int c = compare(v, value);
                return op.equals(">") ? c > 0 : op.equals("<") ? c < 0 : op.equals(">=") ? c >= 0 : c <= 0;
        }
    }

    private static Collection<?> collection(Object v) {
        if (v instanceof Collection) {
            return (Collection<?>) v;
        }
        if (v instanceof Object[]) {
            return Arrays.asList((Object[]) v);
        }
        if (v instanceof long[]) {
            List<Object> l = new ArrayList<>();
            for (long x : (long[]) v) {
                l.add(x);
            }
            return l;
        }
        return Arrays.asList(v);
    }

    static boolean eq(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return truth(a) == truth(b);
        }
        if (isNumber(a) && isNumber(b) && !(a instanceof String && b instanceof String)) {
            return new BigDecimal(a.toString().trim()).compareTo(new BigDecimal(b.toString().trim())) == 0;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        return a.toString().equals(b.toString());
    }

    private static boolean truth(Object o) {
        return Boolean.TRUE.equals(o) || "1".equals(o.toString()) || "true".equalsIgnoreCase(o.toString());
    }

    private static boolean isNumber(Object o) {
        if (o instanceof Number) {
            return true;
        }
        return o instanceof String && ((String) o).trim().matches("-?\\d+(\\.\\d+)?");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (isNumber(a) && isNumber(b)) {
            return new BigDecimal(a.toString().trim()).compareTo(new BigDecimal(b.toString().trim()));
        }
        return ((Comparable) a).compareTo(b);
    }

    /** Collects the values a dotted path reaches: one per row when it goes through an unbound entry. */
    public static void values(DynamicObject obj, String path, Map<String, DynamicObject> bound, List<Object> out) {
        DynamicProperty own = obj.getDataEntityType().getProperty(path);
        if (own != null) {
            // a reference field is compared by the referenced record's id; an unset text field is blank, as stored
            Object v = obj.get(own.isRef() ? path + ".id" : path);
            out.add(v == null && "text".equals(own.getKind()) ? "" : v);
            return;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            throw new IllegalArgumentException("No property " + path + " on " + obj.getDataEntityType().getName());
        }
        String head = path.substring(0, dot);
        DynamicProperty p = obj.getDataEntityType().getProperty(head);
        if (p != null && p.isEntry()) {
            DynamicObject row = bound == null ? null : bound.get(head);
            if (row != null) {
                values(row, path.substring(dot + 1), bound, out);
            } else {
                for (DynamicObject r : (DynamicObjectCollection) obj.get(head)) {
                    values(r, path.substring(dot + 1), bound, out);
                }
            }
        } else {
            out.add(obj.get(path));
        }
    }
}
