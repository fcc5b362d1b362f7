/*
 * Bill form plugin that controls invoice toolbar buttons, invoice hyperlinks and row deletion on
 * expense bills, and keeps the links between invoices and expense or trip rows in step.
 * Before-delete handlers capture the affected relations from InvoiceUtils2 into two maps. The
 * matching after-delete handlers pass those maps to the CommonAction that ActionFactory resolves
 * for the view, then clear them. Capture therefore has to happen before the rows leave the model.
 * Unbinding writes page-cache flags that later change how the delete handlers behave.
 */
package kd.fi.er.formplugin.invoicecloud.v2.plugin;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.orm.ORM;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.invoicecloud.util.InvoiceProcessUtil;
import kd.fi.er.business.log.LogUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.common.invoice.model.InvoiceRelation;
import kd.fi.er.common.invoice.model.RelationMainView;
import kd.fi.er.common.invoice.utils.InvoiceUtils2;
import kd.fi.er.common.model.invoice.bill.BillExpenseInfoFildKeyType;
import kd.fi.er.formplugin.invoicecloud.v2.plugin.action.ActionFactory;
import kd.fi.er.formplugin.invoicecloud.v2.plugin.action.CommonAction;
import kd.fi.er.formplugin.invoicecloud.v2.service.utils.DeleteAttachmentByDeleteInvoiceUtil;
import kd.fi.er.formplugin.invoicecloud.v2.util.MergeExpenseUtil;
import kd.fi.er.formplugin.invoicecloud.v2.util.RelateExpenseOrTripItemAndInvoiceUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class InvoiceCommonBillPlugin extends AbstractBillPlugIn implements HyperLinkClickListener {

    // 保存删除行的关联关系
    protected Map<Long, InvoiceRelation> deleteExpenseRelationMap = new HashMap<>();
    /**
     * Keyed by invoice row primary key and filled by saveDeleteInvoiceIds from beforeDeleteRow and
     * beforeDeleteEntry. afterDeleteRow and afterDeleteEntry read it after the rows are gone.
     */
    protected Map<Long, InvoiceRelation> deleteInvoiceRelationMap = new HashMap<>();

    /**
     * Each listener is added only when the form has that control, so layouts that lack a toolbar
     * or entry do not fail here.
     */
    @Override
    public void registerListener(EventObject e) {
        if (this.getView().getControl("trip2advtoolbar") != null) {
            this.addItemClickListeners("trip2advtoolbar");
        }
        if (this.getView().getControl("advcontoolbarap3") != null) {
            this.addItemClickListeners("advcontoolbarap3");
        }
        //一键补充发票
        if (this.getView().getControl("importinvoiceallforone") != null) {
            this.addClickListeners("importinvoiceallforone");
        }
        //增补发票
        if (this.getView().getControl("advcontoolbarap22") != null) {
            this.addItemClickListeners("advcontoolbarap22");
        }
        if (getControl("tbmain") != null) {
            addItemClickListeners("tbmain");
        }
        // Clicks on hyperlink cells of the invoice grid are routed to hyperLinkClick below.
        if (getControl("invoiceentry") != null){
            EntryGrid invoiceEntry = this.getControl("invoiceentry");
            invoiceEntry.addHyperClickListener(this);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // The adjustment type is set only when the form has that field and the opener passed
        // ischangeinvoice as true. The cast assumes the parameter holds a Boolean.
        if (this.getModel().getProperty("adjustmenttype")!= null && parameter.getCustomParam("ischangeinvoice") != null && (boolean) parameter.getCustomParam("ischangeinvoice")) {
            this.getModel().setValue("adjustmenttype", "ischangeinvoice");
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        IFormView view = getView();
        String itemKey = evt.getItemKey();
        // The entry key comes from the CommonAction for this view, so the same checks serve bills
        // whose expense entry has a different key.
        String entryKey = getCommonAction().getEntryKey();
        IDataModel dataModel = getModel();
        switch (itemKey) {
            case "expenseimportinvoice":
            case "redexpenseimportinvoice":
                boolean canImportInvoice = MergeExpenseUtil.canImportInvoice(view, entryKey);
                evt.setCancel(!canImportInvoice);
                break;
            case "split":
                boolean canSplit = MergeExpenseUtil.canSplit(view, entryKey);
                evt.setCancel(!canSplit);
                break;
            case "merge":
                boolean canMerge = MergeExpenseUtil.canMerge(view, entryKey);
                evt.setCancel(!canMerge);
                break;
            case "changeinvoice":
                // Change-invoice is blocked when any selected expense row still has
                // expischangeinvoice false. The message is 1-based, so selected index 2 is
                // reported as row 3. Rows without that property are not checked.
                EntryGrid grid = this.getView().getControl("expenseentryentity");
                if (grid != null) {
                    int[] rowIndexs = grid.getSelectRows();
                    DynamicObjectCollection expList = dataModel.getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
                    if (rowIndexs != null && rowIndexs.length >= 1 && expList != null && expList.size() > 0) {
                        for (int i = 0; i < rowIndexs.length; i++) {
                            if (expList.get(rowIndexs[i]).containsProperty("expischangeinvoice") && !expList.get(rowIndexs[i]).getBoolean("expischangeinvoice")) {
                                evt.setCancel(true);
                                view.showTipNotification(ResManager.loadKDString("第%s行费用明细发票未解绑，不支持换发票。", "ErLoanBaseBillList_14", "fi-er-formplugin", rowIndexs[i] + 1));
                                return;
                            }
                        }
                    }
                }
                break;
            case "unbindinvoice":
                EntryGrid invoiceentry = this.getView().getControl("invoiceentry");
                if (invoiceentry != null) {
                    int[] rowIndexs = invoiceentry.getSelectRows();
                    // Unbinding works on exactly one invoice row. Zero selections or several are
                    // refused.
                    if (rowIndexs == null || rowIndexs.length != 1) {
                        evt.setCancel(true);
                        this.getView().showTipNotification(ResManager.loadKDString("请选择一条发票信息。", "ErLoanBaseBillList_12", "fi-er-formplugin"));
                        return;
                    }
                    DynamicObjectCollection invoiceList = dataModel.getDataEntity(true).getDynamicObjectCollection("invoiceentry");
                    if(invoiceList != null && invoiceList.size() > 0){
                        DynamicObject invoice = invoiceList.get(rowIndexs[0]);
                        if(invoice == null){
                            evt.setCancel(true);
                            this.getView().showTipNotification(ResManager.loadKDString("该单据数据发生异常。", "PublicReimListPlugin_14", "fi-er-formplugin"));
                            return;
                        }

                        // 是否已生成过账单
                        if(invoice.containsProperty("ispool") && Boolean.TRUE.equals(invoice.getBoolean("ispool"))){
                            evt.setCancel(true);
                            this.getView().showTipNotification(ResManager.loadKDString("已生成账单的发票不支持解绑。", "ErLoanBaseBillList_17", "fi-er-formplugin"));
                            return;
                        }
                        // The flags are written before unbindInvoices runs. If that call deletes
                        // invoice rows, beforeDeleteRow skips the delete check and afterDeleteRow
                        // takes the unbind path using the stored entry id.
                        IPageCache pageCache = this.getPageCache();
                        pageCache.put("unbindinvoice", "true");
                        pageCache.put("deleteinvoiceentryid", invoice.getPkValue().toString());
                        InvoiceUtils.unbindInvoices(dataModel, view, rowIndexs[0]);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        Control control = (Control) evt.getSource();
        String itemKey = control.getKey();
        String entryKey = getCommonAction().getEntryKey();
        switch (itemKey) {
            case "importinvoiceallforone":
                boolean canImportInvoice = MergeExpenseUtil.canImportInvoice(this.getView(), entryKey);
                evt.setCancel(!canImportInvoice);
                break;
            default:
                break;
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemkey = evt.getItemKey();
        switch (itemkey) {
            // Change-invoice reuses the supplement-invoice handling by firing that item on the
            // advcontoolbarap22 toolbar. Nothing happens if the toolbar is absent.
            case "changeinvoice":
                Toolbar toolbar = this.getView().getControl("advcontoolbarap22");
                if (toolbar != null ) {
                    toolbar.itemClick("supplementinvoice", "");
                }
                break;
        }
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        IFormView view = getView();
        String entryName = e.getEntryProp().getName();
        // The entry key is fetched once so each branch compares against the same key.
        String entryKey = getCommonAction().getEntryKey();
        int[] rowIndexes = e.getRowIndexs();
        // 删除费用明细行
        if (entryName.equals(entryKey)) {
            boolean canDeleteExpense = MergeExpenseUtil.canDeleteExpense(view, entryKey, rowIndexes);
            // The relations of the expense rows are saved only when the deletion goes through.
            e.setCancel(!canDeleteExpense);
            if (!e.isCancel()) {
                saveDeleteExpenseIds(entryKey, rowIndexes);
            }
        }
        // 删除行程行
        else if (entryName.equals("tripentry")) {
            // Trip deletion is checked against the expense rows InvoiceUtils2.getIndexes returns
            // for the expense entry, not against the trip indexes themselves. With none found
            // there is no check, and saveDeleteExpenseIds gets an empty array and stores nothing.
            int[] indexes = InvoiceUtils2.getIndexes(getModel(), entryKey);
            if (indexes.length != 0) {
                boolean canDeleteExpense = MergeExpenseUtil.canDeleteExpense(view, entryKey, indexes);
                e.setCancel(!canDeleteExpense);
            }
            if (!e.isCancel()) {
                saveDeleteExpenseIds(entryKey, indexes);
            }
        }
        // 删除发票行
        else if (entryName.equals("invoiceentry")) {
            boolean canDeleteInvoice = true;
            // While an unbind is running, the normal invoice delete check is bypassed.
            if(! "true".equals(this.getPageCache().get("unbindinvoice"))){
                canDeleteInvoice = MergeExpenseUtil.canDeleteInvoice(view, entryKey, rowIndexes);
            }
            // The outcome is placed in the thread cache so other code on the same thread can read
            // whether this deletion was allowed.
            ThreadCache.put("canDeleteInvoice", canDeleteInvoice);
            e.setCancel(!canDeleteInvoice);
            // The relations are recorded only when the deletion goes through.
            if (!e.isCancel()) {
                saveDeleteInvoiceIds(entryName, rowIndexes);
            }
            // The attachment serial numbers are recorded and beforeDeleteInvoice is called even
            // when the deletion was cancelled.
            DeleteAttachmentByDeleteInvoiceUtil.recordSerialnoByDeleteInvoie(e.getEntryProp().getName(), e.getRowIndexs(),
                    getModel());
            getCommonAction().beforeDeleteInvoice(getView(),rowIndexes);
        }
    }

    /**
     * Runs when the whole invoice entry is cleared. Every row's index is rebuilt from its seq, so
     * seq 1, 2, 3 gives 0, 1, 2, and all relations are captured for afterDeleteEntry.
     */
    public void beforeDeleteEntry(BeforeDeleteEntryEventArgs e) {
        String entryName = e.getEntryProp().getName();
        // 删除发票行
        if (entryName.equals("invoiceentry")) {
            int[] rowIndexs = this.getModel().getEntryEntity("invoiceentry").stream().mapToInt(invoice -> invoice.getInt("seq") - 1).toArray();
            saveDeleteInvoiceIds(entryName, rowIndexs);
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        // The cached relations are cleared first, because the rows just removed make them stale
        // for the actions below.
        InvoiceUtils2.clearCacheRelation();
        String name = e.getEntryProp().getName();
        boolean autoMapInvoice = false;
        // automapinvoice is read only when the bill has that field. Otherwise the non-auto paths
        // are used.
        if (this.getModel().getProperty("automapinvoice") != null) {
            autoMapInvoice = (boolean) this.getModel().getValue("automapinvoice");
        }
        // 删除发票行时
        if (StringUtils.equals(name, "invoiceentry")) {
            InvoiceUtils.invoiceDeletePageRule(this.getView(), InvoiceUtils.isDeleting(this.getView()));
            // With auto-mapping, the captured invoice relations are used to remove invoice items
            // and readjust expenses, then goods names are refreshed. This is skipped when nothing
            // was captured.
            if (autoMapInvoice) {
                if (!deleteInvoiceRelationMap.isEmpty()) {
                    getCommonAction().deleteInvoiceItemAndAdjustExpense(this.getView(), deleteInvoiceRelationMap);
                    getCommonAction().updateGoodsName(this.getView());
                    deleteInvoiceRelationMap.clear();
                }
            }else{
                // During an unbind on a bill with expischangeinvoice, stale expense and invoice
                // data is cleared for the stored entry id. A blank id becomes 0.
                if("invoiceentry".equals(name) && "true".equals(this.getPageCache().get("unbindinvoice")) && this.getModel().getProperty("expischangeinvoice") != null){
                    RelateExpenseOrTripItemAndInvoiceUtil.clearDirtyExpenseAndInvoiceEntry(this.getView(), !StringUtils.isEmpty(this.getPageCache().get("deleteinvoiceentryid")) ? Long.parseLong(this.getPageCache().get("deleteinvoiceentryid")) : 0L);
                }else{
                    getCommonAction().deleteNonAutoInvoiceItemAndAdjustExpense(this.getView(), deleteInvoiceRelationMap);
                    deleteInvoiceRelationMap.clear();
                }
            }
            // After any invoice deletion, the validation summary and whether auto-mapping can be
            // switched are recomputed from the remaining rows.
            InvoiceProcessUtil.updateInvoiceValidateSummary(this.getView());
            InvoiceUtils.updateAutomapinvoiceEnable(this.getView(), "automapinvoice");
            DeleteAttachmentByDeleteInvoiceUtil.deleteAttachmentByDeleteInvoice(e.getEntryProp().getName(), this,
                    getModel());
        }
        // 删除费用/行程行时
        if (StringUtils.equals(name, "expenseentryentity") || StringUtils.equals(name, "entryentity") || StringUtils.equals(name, "tripentry")) {
            if (autoMapInvoice) {
                // Auto-mapped invoice links are removed only if invoice rows remain and relations
                // were captured. Then invoice details are updated and the header currency lock is
                // released.
                if (CollectionUtils.isNotEmpty(this.getModel().getEntryEntity("invoiceentry")) && !deleteExpenseRelationMap.isEmpty()) {
                    getCommonAction().deleteMapInvoice(this.getView(), deleteExpenseRelationMap);
                    getCommonAction().updateInvoiceDetails_auto(this.getView(), deleteExpenseRelationMap);
                    getCommonAction().unLockHeadIsCurrency(this.getView());
                    deleteExpenseRelationMap.clear();
                }
            } else {
                // 非自动匹配-普通类型删除费用行时，处理删除关联关系，更新发票信息
                getCommonAction().deleteNonAutoRelationWhenDelExpense(this.getView(), deleteExpenseRelationMap);
                getCommonAction().updateInvoiceDetails_nonauto(this.getView(), deleteExpenseRelationMap);
                deleteExpenseRelationMap.clear();
            }
        }
        // 删除 开票项明细行时 记录堆栈信息
        if (StringUtils.equals(name, "invoiceitementry") && LogUtils.getDataLogLevel().equals("debug")) {
            LogUtils.LogStackTraceStr(Thread.currentThread().getStackTrace());
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        String entryName = e.getEntryProp().getName();
        IDataModel model = getModel();
        // 新增发票行时，设置默认的成本承担公司和币别
        if (entryName.equals("invoiceentry")) {
            initInvoiceEntryRow(e, model);
        }
    }

    private void initInvoiceEntryRow(AfterAddRowEventArgs e, IDataModel model) {
        // Nothing is filled when the bill type is unknown or the bill lacks the cost-company field
        // that type names.
        BillExpenseInfoFildKeyType type = getCommonAction().getBillType();
        if (type == null) {
            return;
        }
        String costCompanyKey = type.getCostCompanyKey();
        if(model.getProperty(costCompanyKey) == null){
            return;
        }
        Object costCompany = model.getValue(costCompanyKey);
        DynamicObject currency = (DynamicObject) model.getValue("currency");
        RowDataEntity[] rowDataEntities = e.getRowDataEntities();
        if (rowDataEntities != null && rowDataEntities.length > 0) {
            // One id is generated per added row, but it is used only where the row's id is null or
            // 0. If three rows are added and the second already has an id, ids[1] is left unused.
            long[] ids = ORM.create().genLongIds(this.getView().getEntityId(), rowDataEntities.length);
            for (int i = 0; i < rowDataEntities.length; i++) {
                DynamicObject entry = rowDataEntities[i].getDataEntity();
                Long id = (Long) entry.get("id");
                if (id == null || id == 0) {
                    entry.set("id", ids[i]);
                }
                int rowIndex = rowDataEntities[i].getRowIndex();
                // Invoice currency and buyer org are filled from the header only when the row has
                // none, so values copied in with the row are kept.
                Object entryCurrency = model.getValue("invoicecurrency", rowIndex);
                if (entryCurrency == null && currency != null) {
                    model.setValue("invoicecurrency", currency, rowIndex);
                }
                Object entryBuyerOrg = model.getValue("buyerorg", rowIndex);
                if (entryBuyerOrg == null && costCompany != null) {
                    model.setValue("buyerorg", costCompany, rowIndex);
                }
            }
        }
    }

    @Override
    public void afterDeleteEntry(AfterDeleteEntryEventArgs e) {
        InvoiceUtils2.clearCacheRelation();
        String name = e.getEntryProp().getName();
        boolean autoMapInvoice = false;
        if (this.getModel().getProperty("automapinvoice") != null) {
            autoMapInvoice = (boolean) this.getModel().getValue("automapinvoice");
        }
        if (StringUtils.equalsIgnoreCase(name, "invoiceentry")) {
            if (autoMapInvoice) {
                getCommonAction().autoDeleteInvoiceExpenseItem(this.getView());
            } else {
                getCommonAction().deleteNonAutoInvoiceItemAndAdjustExpense(this.getView(), deleteInvoiceRelationMap);
                getCommonAction().updateGoodsName(this.getView());
            }
            // The captured invoice relations are cleared on both paths, so they do not carry into
            // a later deletion.
            deleteInvoiceRelationMap.clear();
            InvoiceUtils.updateAutomapinvoiceEnable(this.getView(), "automapinvoice");
        }
        // 记录堆栈
        if (StringUtils.equals(name, "invoiceitementry") && LogUtils.getDataLogLevel().equals("debug")) {
            LogUtils.LogStackTraceStr(Thread.currentThread().getStackTrace());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // All field-change handling is handed to the CommonAction for this view.
        getCommonAction().propertyChanged(e);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        String opKey = e.getOperateKey();
        switch (opKey) {
            case "confirmchangeinvoice":
                OperationResult opResult = e.getOperationResult();
                // A successful change-invoice confirmation closes the form. A failed one leaves it
                // open.
                if (opResult.isSuccess()) {
                    this.getView().close();
                }
                break;
        }
        // Attachment cleanup runs after every operation, paired with the flag set in
        // beforeDoOperation.
        DeleteAttachmentByDeleteInvoiceUtil.afterOperationDeleteAttachment(e, this);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Marks in the cache whether this operation needs attachment handling, which
        // afterOperationDeleteAttachment then reads.
        DeleteAttachmentByDeleteInvoiceUtil.setCacheNeedAttachment(args, this);
    }

    /**
     * True for reimbursement bills and checking-pay bills. Only these collect expense relations on
     * delete.
     */
    private boolean isReimBill() {
        return ErEntityTypeUtils.isReimBill(this.getView().getEntityId()) ||
                ErEntityTypeUtils.isCheckingpayBill(this.getView().getEntityId());
    }

    /**
     * 记录需删除费用行的发票关联关系
     */
    private void saveDeleteExpenseIds(String entryKey, int[] rowIndexs) {
        // Expense rows from other bill types are not tracked.
        if (!isReimBill()) {
            return;
        }
        IDataModel model = getModel();
        DynamicObjectCollection entryEntity = model.getEntryEntity(entryKey);
        if (entryEntity.isEmpty()) {
            return;
        }

        IDataEntityProperty itemFromProp = model.getProperty("itemfrom");
        Set<Long> deleteExpenseRowIds = Arrays.stream(rowIndexs)
                .mapToObj(index -> {
                    DynamicObject dynamicObject = entryEntity.get(index);
                    if (dynamicObject == null) {
                        return 0L;
                    }
                    // If the bill has no itemfrom field, every row is treated as coming from the
                    // invoice cloud. Otherwise only rows marked that way are kept. Null rows and
                    // other sources map to 0, and the filter drops them.
                    String itemFrom = itemFromProp == null ? ItemFrom.InvoiceCloud.getValue() : dynamicObject.getString("itemfrom");
                    if (ItemFrom.InvoiceCloud.getValue().equals(itemFrom)) {
                        return (Long) dynamicObject.getPkValue();
                    }
                    return 0L;
                })
                .filter(id -> id != null && !id.equals(0L)).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(deleteExpenseRowIds)) {
            return;
        }

        // Relations are grouped by expense id. An entry already in the map is not replaced, so the
        // first captured relation for a row is kept until afterDeleteRow clears the map.
        Map<Long, InvoiceRelation> allInvoiceRelation = InvoiceUtils2.getAllInvoiceRelationGroup(this.getView(), RelationMainView.VIEW_EXPENSE);
        for (Long expenseId : deleteExpenseRowIds) {
            if (!deleteExpenseRelationMap.containsKey(expenseId) && allInvoiceRelation.get(expenseId) != null) {
                deleteExpenseRelationMap.put(expenseId,allInvoiceRelation.get(expenseId));
            }
        }
    }

    /**
     * Unlike the expense variant, there is no bill-type or item-source filter. Every deleted row's
     * primary key is looked up in the relations grouped by invoice.
     */
    private void saveDeleteInvoiceIds(String entryKey, int[] rowIndexs) {
        IDataModel model = getModel();

        List<Long> deleteInvoiceHeadIds = InvoiceUtils2.getPkValueSet(model, entryKey, rowIndexs);

        Map<Long, InvoiceRelation> allInvoiceRelation = InvoiceUtils2.getAllInvoiceRelationGroup(this.getView(), RelationMainView.VIEW_INVOICE);
        for (Long invoiceHeadId : deleteInvoiceHeadIds) {
            if (!deleteInvoiceRelationMap.containsKey(invoiceHeadId) && allInvoiceRelation.get(invoiceHeadId) != null) {
                deleteInvoiceRelationMap.put(invoiceHeadId,allInvoiceRelation.get(invoiceHeadId));
            }
        }
    }

    public CommonAction getCommonAction() {
        // Resolved again from the view on each call, so every handler uses the action that matches
        // the current bill.
        return ActionFactory.getCommonAction(this.getView());
    }

    /**
     * 发票行点击发票号超链接时的处理
     */
    public void hyperLinkClick(HyperLinkClickEvent evt){
        String fieldName = evt.getFieldName();
        // Only clicks on the invoice number are handled. Other hyperlink fields in the invoice
        // grid are ignored.
        if("invoiceno".equals(fieldName)){
            ActionFactory.getCommonAction(getView()).invoiceHyperLinkClick(this, fieldName,evt.getRowIndex(),-1);
        }
    }

}
