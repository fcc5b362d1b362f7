/*
 * Audit-stage rules for the checking-pay bill, built on top of the shared bill-audit plugin. The
 * class gives the parent company as the bill's finance organization field and adds the fields its
 * checks read to the prepared field list. It registers one validator that checks each bill in two
 * ways. The header settlement amount must equal the sum of the linked settlement rows'
 * actentryamount. The loan write-off total must not exceed the total loan balance.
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
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.opplugin.invoicecloud.kingdee.BillAuditPlugin;

/**
 * 校票付款单审核
 */
public class AuditPlugin extends BillAuditPlugin {
    /**
     * Gives the parent the field name of the bill's finance organization. onPreparePropertys also
     * adds this name to the fields to load.
     */
    @Override
    protected String getInvocieOrgName() {
        return "company"; //单据上的财务组织字段名
    }
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The parent's field keys are requested first, and these keys are added after them.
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
        list.add("writeoffmoney"); //借款核销分录
        list.add("writeoffmoney.loanamount"); //核销借款金额
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        // The validator checks every bill in the batch and reports errors against each bill on its
        // own. Both checks always run, so one bill can receive both messages.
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
                    // compareTo ignores scale, so 100.0 and 100.00 count as equal. Example: a
                    // header of 300 with rows of 100 and 150 gives 250, which is not 300, so the
                    // error is added.
                    if(settleamount_head.compareTo(total_actentryamount) != 0)
                        this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("单据头的“结算金额”应等于“结算单关联信息”分录的“结算金额”之和。", "SubmitPlugin_3", "fi-er-opplugin", new Object[0]));

                    BigDecimal totalaccloanamount = dataEntity.getBigDecimal("totalaccloanamount");
                    // The write-off total that AmountUtils computes from the loanamount of the
                    // writeoffmoney rows.
                    BigDecimal entryAmount = AmountUtils.getEntryAmount(dataEntity.getDynamicObjectCollection("writeoffmoney"),"loanamount");
                    // Only a total strictly above the balance fails. Example: with a balance of
                    // 500, a write-off of 500 passes and 501 is rejected.
                    if(entryAmount.compareTo(totalaccloanamount) > 0){
                        this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("当前核销金额已大于总借款余额，请修改单据后重试。","SubmitPlugin_4", "fi-er-opplugin", new Object[0]));
                    }
                }

            }
        });
    }
}
