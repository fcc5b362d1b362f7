/*
 * Keeps an expense bill consistent with its base currency. When the company pair yields a base
 * currency that differs from the bill's current one, refreshCurrency clears the entries whose
 * amounts depend on it and then writes the new currency. clearFormData takes a trip-entry path for
 * trip request and reimbursement bills and an expense-detail path for the other bills. It then
 * deletes each optional entry the entity type declares. New-style trip reimbursements then get one
 * default trip row.
 */
package kd.fi.er.business.servicehelper;

import java.math.BigDecimal;
import java.util.Map;
import java.util.stream.IntStream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.InvoiceUtils;

public class DailyBillServiceHelper {
    private static final Log log = LogFactory.getLog(DailyBillServiceHelper.class);

    /**
     * 当本位币发生变化时，刷新所有金额所用币别
     */
    public static void refreshCurrency(IFormView view, ChangeData[] valueSet) {
        IDataModel model = view.getModel();
        //通勤单不修改本位币
        if (model.getProperty("formid") != null) {
            String billtype = (String) model.getValue("formid");
            if (ErEntityTypeUtils.isDailyVehicleBill(billtype)) {
                return;
            }
        }
        DynamicObject company = (DynamicObject) model.getValue("company");
        DynamicObject costCompany = (DynamicObject) model.getValue("costcompany");
        Long oldCurrency = ErCommonUtils.getPk(model.getValue("currency"));
        // Nothing happens while the company is unset; once it is set, a missing cost company is an
        // error.
        if (company != null && company.getPkValue() != null) {
            if (costCompany == null) {
                throw new KDBizException(ResManager.loadKDString("费用承担公司为空，请联系管理员设置。", "ErExpenseBaseEdit_2",
                        "fi-er-formplugin", new Object[0]));
            }
            // Both companies feed the base-currency lookup; a null or zero result aborts with a
            // business exception, and a result equal to the current currency leaves the bill
            // untouched.
            Long baseCurrencyId = BaseCurrencyServiceHelper.getBaseCurrencyId(company, costCompany);
            if (baseCurrencyId == null || baseCurrencyId.compareTo(0L) == 0) {
                throw new KDBizException(ResManager.loadKDString("请联系管理员设置本位币。", "DailyBillServiceHelper_0",
                        "fi-er-formplugin", new Object[0]));
            } else if (oldCurrency == null || !oldCurrency.equals(baseCurrencyId)) {
                // Entries are cleared before the currency is written, so the expense rows reset
                // below still take the old head currency.
                clearFormData(view, model, baseCurrencyId);
                updateCurrency(model, baseCurrencyId);
            }
        }
    }

    /**
     * Writes the new head currency, and when an iscurrency flag exists sets it to its negation and
     * back, so it registers two changes but ends unchanged.
     */
    private static void updateCurrency(final IDataModel model, final Long baseCurrencyId) {
        model.setValue("currency", baseCurrencyId);
        if (model.getProperty("iscurrency") != null) {
            Boolean iscurrency = (Boolean) model.getValue("iscurrency");
            model.setValue("iscurrency", !iscurrency);
            model.setValue("iscurrency", iscurrency);
        }
    }

    /**
     * Removes the rows whose amounts were entered in the old currency and builds a log line naming
     * each entry cleared; entries the entity type does not declare are skipped.
     */
    private static void clearFormData(IFormView view, IDataModel model, Long baseCurrencyId) {

        String entityId = view.getEntityId();

        StringBuilder logmsg = new StringBuilder("本位币发生变化,清空:");

        if (ErEntityTypeUtils.isTripReqBill(entityId)
                    || ErEntityTypeUtils.isTripReimburseBill(entityId)) {// 差旅申请、差旅报销单据
            int tripCount = model.getEntryRowCount("tripentry");
            // Row indexes 0..n-1, e.g. [0, 1, 2] for three rows, so every trip row is logged by
            // InvoiceUtils.outLog and then deleted.
            int[] tripIndexs = IntStream.range(0, tripCount).toArray(); // 获取全部行号
            InvoiceUtils.outLog(model, "tripentry", tripIndexs);
            model.deleteEntryRows("tripentry", tripIndexs);
            if (model.getProperty("entryentity") != null) {
                view.updateView("entryentity");
            }
            // 清空关联申请分录
            if (ErEntityTypeUtils.isTripReimburseBill(entityId)) {
                // Trip reimbursements also lose their linked requests; writeoffapply is cleared
                // again by the generic check below when declared.
                model.deleteEntryData("writeoffapply");
                model.deleteEntryData("writeofftriprelate");
            }
            // A new-style trip reimbursement gets the currency at once and a fresh default trip
            // row; other trip bills only refresh the view.
            if (isNewTripReim(model)) {// 如果是新差旅报销单据
                updateCurrency(model, baseCurrencyId);
                initEntryForNewTripReim(model);
            } else {// 否则更新视图
                view.updateView();
            }

        } else {
            // 费用明细分录
            DynamicObjectCollection expenseentryentity = model.getEntryEntity("expenseentryentity");// 费用明细处理
            if(expenseentryentity != null) {
                // Each row's entry currency, rate and amount are reset before the whole entry is
                // emptied.
                for (int i = 0; i < expenseentryentity.size(); i++) {
                    model.setValue("entrycurrency", model.getValue("currency"), i);
                    // String concatenation gives the value 1.0.
                    model.setValue("exchangerate", "1." + 0, i);
                    model.setValue("expenseamount", BigDecimal.ZERO, i);
                }
                model.deleteEntryData("expenseentryentity");
                logmsg.append("费用明细分录;");
                view.updateView("expenseentryentity");// 刷新费用明细
            }

        }
        // 发票分录
        if (model.getDataEntityType().getProperty("invoiceentry") != null) {
            model.deleteEntryData("invoiceentry");
            logmsg.append("发票信息分录;");
        }
        // 发票明细分录
        if (model.getDataEntityType().getProperty("invoiceitementry") != null) {
            model.deleteEntryData("invoiceitementry");
            logmsg.append("发票明细分录;");
        }
        // 发票与费用明细分录
        if (model.getDataEntityType().getProperty("invoiceandexpense") != null) {
            model.deleteEntryData("invoiceandexpense");
            logmsg.append("发票与费用明细分录;");
        }
        // 收款分录
        if (model.getDataEntityType().getProperty("accountentry") != null) {
            model.deleteEntryData("accountentry");
            logmsg.append("收款分录;");
            // On mobile views the emptied account entry, its header and its add button are hidden.
            if (view instanceof IMobileView) {
                view.setVisible(false,
                        new String[]{"accountflexhead", "accountentry",
                                "btn_account_add"});
            }
        }
        //冲预提分录
        if (model.getDataEntityType().getProperty("withholdingentry") != null) {
            model.deleteEntryData("withholdingentry");
            logmsg.append("冲预提分录;");
        }
        //分摊分录
        if (model.getDataEntityType().getProperty("expenseentryentity_rule") != null) {
            model.deleteEntryData("expenseentryentity_rule");
            logmsg.append("分摊分录;");
        }
        //关联申请分录
        if (model.getDataEntityType().getProperty("writeoffapply") != null) {
            model.deleteEntryData("writeoffapply");
            logmsg.append("关联申请分录;");
        }
        //关联合同分录
        if (model.getDataEntityType().getProperty("contractentry") != null) {
            model.deleteEntryData("contractentry");
            logmsg.append("关联合同分录;");
        }
        //冲借款/冲预付分录
        if (model.getDataEntityType().getProperty("writeoffmoney") != null) {
            model.deleteEntryData("writeoffmoney");
            logmsg.append("冲借款/冲预付分录;");
        }
        //合同台账-关联立项分录
        if (model.getDataEntityType().getProperty("projectentryentity") != null) {
            model.deleteEntryData("projectentryentity");
            logmsg.append("合同台账关联立项分录;");
        }
        // The trip branch adds nothing to this log, so it lists only the expense-detail and
        // optional entries that were cleared.
        log.info(logmsg.toString());
    }

    /**
     * 判断是否新差旅报销单据
     */

    public static boolean isNewTripReim(IDataModel model) {
        // New-style trip reimbursements carry billkind "1"; a model without a billkind field never
        // counts as one.
        return model.getProperty("billkind") != null && "1".equals(model.getValue("billkind"));
    }

    public static boolean isNewTripReim(DynamicObject dataEntity) {
        return "1".equals(dataEntity.get("billkind"));
    }


    /**
     * Only acts on an empty trip entry: it adds one row, fills applier defaults for the current
     * user if the applier is empty, defaults the row's trip currency from the companies and adds
     * the matching default expense row.
     */
    public static void initEntryForNewTripReim(IDataModel model) {
        int tripRowCount = model.getEntryRowCount("tripentry");
        if (tripRowCount == 0) {// 差旅行程分录
            // 新建一个子单据体行
            int rowIndex = model.createNewEntryRow("tripentry");
            // 申请人带出
            if (model.getValue("applier") == null) {
                Map<String, Object> billMap = CoreBaseBillServiceHelper.createNewData(Long.valueOf(RequestContext.get().getUserId()));
                CoreBaseBillServiceHelper.initObjByMap(model, billMap);
            }
            // 差旅币别默认主表本位币
            if (model.getValue("tripcurrency", tripRowCount) == null) {
                Long baseCurrencyId = BaseCurrencyServiceHelper.getBaseCurrencyId(model.getValue("company"), model.getValue("costcompany"));
                model.setValue("tripcurrency", baseCurrencyId, tripRowCount);
            }
            CoreBaseBillServiceHelper.addDefaultTripExpenseEntry(model, rowIndex);// 新建费用明细同行次的行
        }
    }

}
