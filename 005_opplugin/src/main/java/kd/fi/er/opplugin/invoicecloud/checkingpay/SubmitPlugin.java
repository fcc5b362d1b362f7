/*
 * Submit-stage rules for the checking-pay bill, built on top of its save plugin. The class adds
 * the fields its checks read to the prepared field list. It registers the same settlement-sum and
 * loan write-off checks that the audit plugin applies, plus the invoice validator for checking-pay
 * submission. Inside the transaction, it runs the parent's work first and then calls
 * InvoiceUtils.checkTaxAmount on each bill when the operation key is submit. It also gives the
 * parent the applicant's company as the applying company.
 */
package kd.fi.er.opplugin.invoicecloud.checkingpay;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.validator.invoicecloud.checkInvoice.CheckingPaySubmitCheckInvoiceValidator;

import org.apache.commons.lang3.StringUtils;

/**
 * 校票付款单提交
 */
public class SubmitPlugin extends SavePlugin {
    private static Log log = LogFactory.getLog(SubmitPlugin.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The save plugin's field keys are kept, and these keys are added after them.
        super.onPreparePropertys(e);
        List<String> list = e.getFieldKeys();
        list.add("entryentity"); //关联结算单行
        list.add("actentryamount");
        list.add("invoiceentry");  //发票分录
        list.add("totalamount"); //订单金额合计

        list.add("appliercompany"); //申请人公司
        list.add(getInvocieOrgName()); //单据财务组织
        list.add("totalamount_head"); //付款金额-表头
        list.add("totalaccloanamount"); //总借款余额(冲销)
        list.add("company");
        list.add("invoiceentry");
        list.add("personalinvoice");
        list.add("passverifybuyername");
        list.add("passverifybuyertaxno");
        // Among the fields added here, only this one is absent from the audit plugin's list.
        list.add("ie_validatest"); //校票校验结果
        list.add("writeoffmoney"); //借款核销分录
        list.add("writeoffmoney.loanamount"); //核销借款金额
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        // Errors are reported against each bill on its own. Both checks run for every bill, so a
        // single bill can fail both.
        e.addValidator(new AbstractValidator() {
            public void validate() {
                ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
                int count = extendedDataEntities.length;

                for(int i = 0; i < count; ++i) {
                    ExtendedDataEntity extendedDataEntity = extendedDataEntities[i];
                    DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                    BigDecimal settleamount_head = dataEntity.getBigDecimal("settleamount");
                    DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("entryentity");
                    BigDecimal total_actentryamount = BigDecimal.ZERO;
                    // A missing settlement entry counts as a sum of zero.
                    if (null != entryentity) {
                        for (DynamicObject dynamicObject : entryentity) {
                            total_actentryamount = total_actentryamount.add(dynamicObject.getBigDecimal("actentryamount"));
                        }
                    }
                    // compareTo ignores scale, so 50.0 equals 50.00. Example: a header of 200 with
                    // rows of 120 and 80 gives 200, so the check passes.
                    if(settleamount_head.compareTo(total_actentryamount) != 0)
                        this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("单据头的“结算金额”应等于“结算单关联信息”分录的“结算金额”之和。", "SubmitPlugin_3", "fi-er-opplugin", new Object[0]));

                    BigDecimal totalaccloanamount = dataEntity.getBigDecimal("totalaccloanamount");
                    BigDecimal entryAmount = AmountUtils.getEntryAmount(dataEntity.getDynamicObjectCollection("writeoffmoney"),"loanamount");
                    // Only a total strictly above the balance adds the error. A write-off that
                    // exactly uses up the balance is allowed.
                    if(entryAmount.compareTo(totalaccloanamount) > 0){
                        this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("当前核销金额已大于总借款余额，请修改单据后重试。","SubmitPlugin_4", "fi-er-opplugin", new Object[0]));
                    }
                }

            }
        });
        // Registered after the amount validator, so a bill can collect errors from both validators
        // in one submission.
        e.addValidator(new CheckingPaySubmitCheckInvoiceValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // The parent's transaction step runs on every bill before the tax-amount check below.
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        for(DynamicObject dataEntity : dataEntities) {
            // The operation key is compared case-insensitively, so this plugin does nothing extra
            // when it is bound to a different operation.
            if(StringUtils.equalsIgnoreCase((String)operateMeta.get("key"), "submit")) {
                InvoiceUtils.checkTaxAmount(dataEntity, InvoiceUtils.BillEntityType.CheckingPayBill);
            }
        }
    }

    @Override
    protected DynamicObject getApplyCompany(DynamicObject dataEntity) {
        // Supplies the parent with the company held in appliercompany, which onPreparePropertys
        // loads, as the bill's applying company.
        return dataEntity.getDynamicObject("appliercompany");
    }
}
