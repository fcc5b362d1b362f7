// Stand-in for the host platform: a typed property (a plain field, a reference or an entry).
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private static final String[] PLAIN = {"text", "long", "int", "decimal", "boolean", "date"};
    private final String name;
    private final String kind;
    private final DynamicObjectType itemType;

    public DynamicProperty(String name, String kind, DynamicObjectType itemType) {
        this.name = name;
        this.kind = kind;
        this.itemType = itemType;
    }

    @Override
    public String getName() {
        return name;
    }

    /** text, long, int, decimal, boolean, date, "entry", or the referenced entity's name. */
    public String getKind() {
        return kind;
    }

    public boolean isEntry() {
        return itemType != null;
    }

    public boolean isRef() {
        if (isEntry()) {
            return false;
        }
        for (String p : PLAIN) {
            if (p.equals(kind)) {
                return false;
            }
        }
        return true;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public Object defaultValue() {
        switch (kind) {
            case "decimal": return BigDecimal.ZERO;
            case "long": return 0L;
            case "int": return 0;
            case "boolean": return Boolean.FALSE;
            default: return null;
        }
    }
}
