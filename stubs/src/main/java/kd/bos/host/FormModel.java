// Stand-in for the host platform: the data model of a FormHost over one bill; changes fire the plug-ins' events.
package kd.bos.host;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * Fields are found by name on the bill, its entries and their sub-entries. A field of an entry is
 * read at the entry's current row when no row is given; a sub-entry is the one of its parent
 * entry's current row. The current row of an entry is the last row added, or the first row the
 * host selected in its grid, else row 0; a delete keeps it within the rows left.
 */
final class FormModel implements IBillModel {
    private final DynamicObject bill;
    private final List<AbstractBillPlugIn> plugIns;
    private final Map<String, DynamicProperty> props = new HashMap<>();
    private final Map<String, String> owners = new HashMap<>(); // field -> entry holding it; null = header
    private final Map<String, Integer> currentRows = new HashMap<>();

    FormModel(DynamicObject bill, List<AbstractBillPlugIn> plugIns) {
        this.bill = bill;
        this.plugIns = plugIns;
        index(bill.getDynamicObjectType(), null);
    }

    private void index(DynamicObjectType type, String entry) {
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty dp = (DynamicProperty) p;
            if (!props.containsKey(dp.getName())) {
                props.put(dp.getName(), dp);
                owners.put(dp.getName(), entry);
            }
            if (dp.isEntry()) {
                index(dp.getItemType(), dp.getName());
            }
        }
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) { currentRows.put(entryKey, row); }

    private int rowOf(String key) {
        String entry = owners.get(key);
        return entry == null ? 0 : currentRows.getOrDefault(entry, 0);
    }

    /** The record holding a field at a row: the bill for a header field, else that entry row (null if none). */
    private DynamicObject holder(String key, int row) {
        String entry = owners.get(key);
        if (entry == null) {
            return bill;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        return rows == null || row < 0 || row >= rows.size() ? null : rows.get(row);
    }

    @Override
    public Object getValue(String key) { return getValue(key, rowOf(key)); }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject h = holder(key, row);
        return h == null ? null : h.get(key);
    }

    @Override
    public void setValue(String key, Object value) { setValue(key, value, rowOf(key)); }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject h = holder(key, row);
        if (h == null) {
            throw new IndexOutOfBoundsException("No row " + row + " for field " + key);
        }
        Object old = h.get(key);
        h.set(key, value);
        Object now = h.get(key);
        if (same(old, now)) {
            return;
        }
        PropertyChangedArgs e = new PropertyChangedArgs(props.get(key), new ChangeData[]{new ChangeData(old, now)});
        for (AbstractBillPlugIn p : plugIns) {
            p.propertyChanged(e);
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return Objects.equals(a, b);
    }

    @Override
    public IDataEntityProperty getProperty(String key) { return props.get(key); }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        DynamicProperty p = props.get(entryKey);
        if (p == null || !p.isEntry()) {
            return null;
        }
        String parent = owners.get(entryKey);
        DynamicObject h = bill;
        if (parent != null) {
            DynamicObjectCollection parentRows = getEntryEntity(parent);
            if (parentRows == null || parentRows.isEmpty()) {
                return null;
            }
            h = parentRows.get(Math.min(currentRows.getOrDefault(parent, 0), parentRows.size() - 1));
        }
        return h.getDynamicObjectCollection(entryKey);
    }

    @Override
    public MainEntityType getDataEntityType() { return (MainEntityType) bill.getDataEntityType(); }

    @Override
    public DynamicObject getDataEntity() { return bill; }

    /**
     * This stub ignores includeEntry and returns the same bill object with the entries it already
     * holds, whereas on the platform the flag says whether entry data is to be included.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) { return bill; }

    @Override
    public int getEntryRowCount(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rows == null ? 0 : rows.size();
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (rows == null) {
            throw new IllegalArgumentException("No entry " + entryKey + " (or no parent row) on " + bill.getDataEntityType().getName());
        }
        DynamicObject row = rows.addNew();
        int index = rows.size() - 1;
        renumber(rows);
        currentRows.put(entryKey, index);
        AfterAddRowEventArgs e = new AfterAddRowEventArgs(props.get(entryKey), new RowDataEntity[]{new RowDataEntity(index, row)});
        for (AbstractBillPlugIn p : plugIns) {
            p.afterAddRow(e);
        }
        return index;
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexs) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (rows == null || rowIndexs == null || rowIndexs.length == 0) {
            return;
        }
        BeforeDeleteRowEventArgs before = new BeforeDeleteRowEventArgs(props.get(entryKey), rowIndexs.clone());
        for (AbstractBillPlugIn p : plugIns) {
            p.beforeDeleteRow(before);
        }
        if (before.isCancel()) {
            return;
        }
        int[] sorted = Arrays.stream(rowIndexs).distinct().sorted().toArray();
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < rows.size()) {
                rows.remove(sorted[i]);
            }
        }
        renumber(rows);
        currentRows.computeIfPresent(entryKey, (k, r) -> Math.max(0, Math.min(r, rows.size() - 1)));
        AfterDeleteRowEventArgs after = new AfterDeleteRowEventArgs(props.get(entryKey));
        for (AbstractBillPlugIn p : plugIns) {
            p.afterDeleteRow(after);
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (rows == null) {
            return;
        }
        BeforeDeleteEntryEventArgs before = new BeforeDeleteEntryEventArgs(props.get(entryKey));
        for (AbstractBillPlugIn p : plugIns) {
            p.beforeDeleteEntry(before);
        }
        rows.clear();
        currentRows.remove(entryKey);
        AfterDeleteEntryEventArgs after = new AfterDeleteEntryEventArgs(props.get(entryKey));
        for (AbstractBillPlugIn p : plugIns) {
            p.afterDeleteEntry(after);
        }
    }

    /** Rows that have a seq field are numbered 1, 2, 3... in order. */
    private static void renumber(DynamicObjectCollection rows) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).containsProperty("seq")) {
                rows.get(i).set("seq", i + 1);
            }
        }
    }
}
