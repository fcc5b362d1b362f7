/*
 * Keeps two header totals in step with a bill's entry rows whenever it is saved, submitted or
 * audited. Because each bill type has different fields, every step first checks the entity
 * metadata for the fields it reads or writes. invoiceoffsetamount becomes the sum of the invoice
 * rows' offsetamount. totaloffsetamount becomes the sum of deductibletax, taken from the expense
 * rows nested under trip rows when the bill has trip rows, and otherwise from its expense rows.
 * onPreparePropertys loads these fields so that beginOperationTransaction can read and write them.
 */
package kd.fi.er.opplugin.invoicecloud;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * 保存、提交、审核时汇总发票抵销金额与抵扣税额
 */
public class InvoiceChangeOp extends AbstractOperationServicePlugIn {

    /**
     * Adds every field either total reads or writes. A key the bill type lacks is harmless,
     * because beginOperationTransaction checks the metadata before using any field.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The added keys go into the list the event returns, so the fields already requested stay
        // in place.
        List<String> prepareProperty = e.getFieldKeys();
        //抵扣税额
        prepareProperty.add("deductibletax");
        //发票抵销
        prepareProperty.add("offsetamount");
        //发票明细
        prepareProperty.add("invoiceentry");
        //报销单费用
        prepareProperty.add("expenseentryentity");
       //行程明细
        prepareProperty.add("tripentry");
        //行程的费用明细
        prepareProperty.add("entryentity");
        //付款申请单-发票原币，结算单-发票原币
        prepareProperty.add("invoicecurrency");
        //费用原币
        prepareProperty.add("entrycurrency");
        prepareProperty.add("tripcurrency");
        //发票抵销金额
        prepareProperty.add("invoiceoffsetamount");
        //抵扣税费
        prepareProperty.add("totaloffsetamount");
    }

    /**
     * Runs inside the operation's transaction, so the totals written here are saved together with
     * the bill.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        String opKey = e.getOperationKey();
        DynamicObject[] dataEntities = e.getDataEntities();
        // Operation keys are lowercased before the lookup, so "Save" matches as well. Any other
        // operation, such as unaudit, leaves the bill unchanged.
        Set statusSet = Sets.newHashSet("save", "audit", "submit");
        if (statusSet.contains(opKey.toLowerCase())) {
            for (DynamicObject dataEntity : dataEntities) {
                IDataEntityType entityType = dataEntity.getDataEntityType();
                // Metadata for the current bill type, used below to skip fields that this type
                // does not define.
                DataEntityPropertyCollection properties = entityType.getProperties();
                //1、发票抵销 -1对象存在-1字段存在-因为发票抵销字段系统没有默认值，需要给默认值0
                if (properties.get("invoiceentry") != null && properties.get("invoiceoffsetamount") != null) {
                    // Starting at zero means a bill with no invoice rows still gets 0 written,
                    // instead of a field with no value.
                    BigDecimal invoiceOffsetAmount = BigDecimal.ZERO;
                    DynamicObjectCollection invoiceEntry = dataEntity.getDynamicObjectCollection("invoiceentry");
                    // Example: two invoice rows with offsetamount 10.00 and 5.50 sum to 15.50.
                    // Without this guard, the reduce on an empty stream would give an empty
                    // Optional, and get() would fail.
                    if (!invoiceEntry.isEmpty()) {
                        //取出出发票抵销总和
                        invoiceOffsetAmount = invoiceEntry.stream()
                                .map(invoice -> invoice.getBigDecimal("offsetamount"))
                                .reduce(BigDecimal::add).get();

                    }
                    dataEntity.set("invoiceoffsetamount", invoiceOffsetAmount);
                }
               //2、抵扣税额
                //判断单据上是否有抵扣税额字段
                if (properties.get("totaloffsetamount") != null) {
                    // Stays zero when there are no rows to add up.
                    BigDecimal totalOffsetAmount = BigDecimal.ZERO;
                  //判断单据上是否存在行程明细
                    if (properties.get("tripentry") != null) {
                        DynamicObjectCollection tripEntry = dataEntity.getDynamicObjectCollection("tripentry");
                        // The nested expense entry is defined on the trip row type, not on the
                        // header, so it is looked up there.
                        DynamicObjectType tripDynamicType = tripEntry.getDynamicObjectType();
                        //再判断行程单上是否存在费用明细
                        if (tripDynamicType.getProperty("entryentity") != null) {
                            //获取费用明细明细发票抵扣税额
                            List<DynamicObject> allEntryEntity = tripEntry.stream()
                                    .flatMap(trip -> trip.getDynamicObjectCollection("entryentity").stream()).collect(Collectors.toList());
                            // Rows from all trips are added together. Example: trip A has rows
                            // with 3 and 2, and trip B has one row with 1, so the total is 6. An
                            // empty list keeps the zero.
                            if (!allEntryEntity.isEmpty()){
                                totalOffsetAmount = allEntryEntity.stream().map(expenseEntity -> expenseEntity.getBigDecimal("deductibletax"))
                                        .reduce(BigDecimal::add).get();
                            }
                            // This write happens only when the trip rows carry expense rows. If
                            // the bill has trip rows without them, totaloffsetamount keeps its old
                            // value, and the else branch for header expense rows is not tried.
                            dataEntity.set("totaloffsetamount", totalOffsetAmount);
                        }
                    }
                    //不存在行程单，直接获取费用明细发票抵扣税额
                    else if (properties.get("expenseentryentity") != null) {
                        // This branch is reached only for bill types with no trip entry at all.
                        DynamicObjectCollection expenseEntryEntity = dataEntity.getDynamicObjectCollection("expenseentryentity");
                        if (!expenseEntryEntity.isEmpty()) {
                            totalOffsetAmount = expenseEntryEntity.stream().map(expenseEntity -> expenseEntity.getBigDecimal("deductibletax"))
                                    .reduce(BigDecimal::add).get();
                        }
                        // Written even when the expense entry is empty, so an emptied bill resets
                        // the total to 0.
                        dataEntity.set("totaloffsetamount", totalOffsetAmount);
                    }
                }
            }
        }
    }
}
