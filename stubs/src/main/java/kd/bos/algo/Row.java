// Stand-in for the host platform: one row of a DataSet.
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {
    private final DynamicObject values;

    Row(DynamicObject values) {
        this.values = values;
    }

    public Long getLong(String name) {
        Object v = values.get(name);
        return v == null || "".equals(v) ? null : values.getLong(name);
    }

    public String getString(String name) {
        return values.getString(name);
    }
}
