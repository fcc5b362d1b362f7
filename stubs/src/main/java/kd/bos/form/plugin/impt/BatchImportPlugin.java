// Stand-in for the host platform: the base of import plug-ins; saves imported rows as records.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.ComboItem;
import kd.bos.host.Host;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public abstract class BatchImportPlugin {
    protected Context ctx;

    /** Set by the host: the entity imported into and the import options ("importtype"). */
    public void setContext(String entityName, Map<String, Object> option) { this.ctx = new Context(entityName, option); }

    public abstract List<ComboItem> getOverrideFieldsConfig();

    public abstract String getDefaultKeyFields();

    public abstract List<String> getDefaultLockUIs();

    /**
     * Saves each row as a record of the import's entity: the stored record when the row carries an
     * existing `id`, a new one otherwise. Header fields only; absent or null cells are left as they
     * are. A row whose reference cannot be resolved is logged and failed, and the others go on.
     */
    public ApiResult save(List<ImportBillData> rows, ImportLogger logger) {
        String entity = ctx.getEntityName();
        DynamicObjectType type = Host.type(entity);
        List<Object> saved = new ArrayList<>();
        for (ImportBillData row : rows) {
            try {
                Object id = row.getData().get("id");
                DynamicObject target = id == null ? null : Host.find(entity, id);
                if (target == null) {
                    target = Host.newObject(entity);
                }
                Map<String, Object> values = new LinkedHashMap<>();
                for (IDataEntityProperty p : type.getProperties()) {
                    Object cell = row.getData().get(p.getName());
                    DynamicProperty prop = (DynamicProperty) p;
                    if (cell != null && !prop.isEntry() && !"id".equals(p.getName())) {
                        values.put(p.getName(), convert(prop, cell));
                    }
                }
                values.forEach(target::set);
                SaveServiceHelper.save(new DynamicObject[]{target});
                saved.add(target.getPkValue());
            } catch (KDBizException e) {
                logger.log(row.getStartIndex(), e.getMessage());
                logger.fail();
            }
        }
        return new ApiResult(logger.getFailCount() == 0, saved);
    }

    private static Object convert(DynamicProperty p, Object cell) {
        if (p.isRef()) {
            return reference(p, cell);
        }
        try {
            return Host.coerce(p.getKind(), cell);
        } catch (IllegalArgumentException e) {
            throw new KDBizException(String.format("字段“%s”的值“%s”格式不正确。", p.getName(), cell));
        }
    }

    /** A reference cell is {"number":…}, {"importprop":"id","id":…} or a bare number. */
    private static DynamicObject reference(DynamicProperty p, Object cell) {
        String refEntity = p.getKind();
        Map<?, ?> json = cell instanceof Map ? (Map<?, ?>) cell : null;
        if (json != null && "id".equals(json.get("importprop"))) {
            DynamicObject found = Host.find(refEntity, json.get("id"));
            if (found == null) {
                throw new KDBizException(String.format("字段“%s”的内码“%s”在系统中不存在。", p.getName(), json.get("id")));
            }
            return found;
        }
        String number = String.valueOf(json != null ? json.get("number") : cell);
        for (DynamicObject record : Host.records(refEntity)) {
            if (number.equals(record.getString("number"))) {
                return record;
            }
        }
        throw new KDBizException(String.format("字段“%s”的编码“%s”在系统中不存在。", p.getName(), number));
    }

    /** The import's context as the host gives it. */
    public static class Context {
        private final String entityName;
        private final Map<String, Object> option;

        Context(String entityName, Map<String, Object> option) {
            this.entityName = entityName;
            this.option = option;
        }

        public String getEntityName() { return entityName; }
        public Map<String, Object> getOption() { return option; }
    }
}
