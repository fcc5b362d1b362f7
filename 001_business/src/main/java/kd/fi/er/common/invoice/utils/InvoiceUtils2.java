package kd.fi.er.common.invoice.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.invoice.model.InvoiceRelation;
import kd.fi.er.common.invoice.model.RelationMainView;

/**
 * Invoice relations of an open bill (shape in {@link InvoiceRelation}), grouped and cached per page
 * until {@link #clearCacheRelation()}.
 */
public class InvoiceUtils2 {
    private static final Map<String, Map<Long, InvoiceRelation>> CACHE = new ConcurrentHashMap<>();

    /** Drops every cached grouping; called whenever relation rows change. */
    public static void clearCacheRelation() {
        CACHE.clear();
    }

    /** The bill's relation rows grouped by expense-row id or invoice-row id (empty without a relation entry). */
    public static Map<Long, InvoiceRelation> getAllInvoiceRelationGroup(IFormView view, RelationMainView mainView) {
        return CACHE.computeIfAbsent(view.getPageId() + "/" + mainView, k -> {
            Map<Long, InvoiceRelation> groups = new LinkedHashMap<>();
            IDataModel model = view.getModel();
            if (model.getProperty(InvoiceRelation.ENTRY) != null) {
                for (DynamicObject rel : model.getEntryEntity(InvoiceRelation.ENTRY)) {
                    groups.computeIfAbsent(rel.getLong(mainView.getKey()), id -> new InvoiceRelation()).getRows().add(rel);
                }
            }
            return groups;
        });
    }

    /** Indexes of every row of the entry as the model shows it: for a trip row's expense entry, the current trip row's. */
    public static int[] getIndexes(IDataModel model, String entryKey) {
        return IntStream.range(0, model.getEntryRowCount(entryKey)).toArray();
    }

    /** Primary keys of the given rows of the entry (rows out of range are skipped). */
    public static List<Long> getPkValueSet(IDataModel model, String entryKey, int[] rows) {
        DynamicObjectCollection entry = model.getEntryEntity(entryKey);
        List<Long> ids = new ArrayList<>();
        for (int row : rows) {
            if (entry != null && row >= 0 && row < entry.size()) {
                ids.add(ErCommonUtils.getPk(entry.get(row)));
            }
        }
        return ids;
    }
}
