/*
 * Writes the amounts of one write-off run back onto the billing pool invoice record held by
 * WriteOffBillingInfo. The new balance is first computed on the info object as balanceAmt plus
 * execAmount, the same sum the validators bound. It is then copied to the record together with the
 * used amount. The in/out and offset amounts are increased by this run's amounts. The transfer-out
 * reason and two flags are overwritten.
 */
package kd.fi.er.business.billingpool.writeback;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.billingpool.service.WriteOffBillingInfo;

public class WriteOffWriteBack implements IBillingWriteBack {

	public static class Constants {
		public static final String BILLINGID = "billingid";
		public static final String TENTRYID = "tEntryid";
		public static final String TID = "tid";
		public static final String ENTITYTYPE = "entitytype";
		public static final String OPERATETYPE = "operateType";
		public static final String CREATOR = "creator";
		public static final String BILLNO = "billno";
		public static final String CURRENCY = "currency";
		public static final String POOLREIMBURSEAMOUNT = "poolReimburseAmount";
		public static final String EXECAMOUNT = "execAmount";
		public static final String INOUTAMOUNT = "inoutAmount";
		public static final String OFFSETAMOUNT = "offsetAmount";
		public static final String EXECINOUTAMOUNT = "execinoutamount";
		public static final String EXECOFFSETAMOUNT = "execoffsetamount";
		public static final String REASONFORTRANSFEROUT = "reasonForTransferout";

	}

	private WriteOffBillingInfo writeOffInfo = null;

	public WriteOffWriteBack(WriteOffBillingInfo writeOffInfo) {
		this.writeOffInfo = writeOffInfo;
	}

	/**
	 * 回写发票表可用余额、已使用金额等核销信息
	 */
	@Override
	public void doWriteBack() {
		// 重新计算可用余额
		writeOffInfo.setBalanceAmt(writeOffInfo.getBalanceAmt().add(writeOffInfo.getExecAmount()));

		DynamicObject billingpool = (DynamicObject) writeOffInfo.getDataEntity();
		// This reads the balance already updated above, so the stored value is the balance after
		// this run. For example, a balance of 100 with execAmount -30 stores 70.
		billingpool.set("oribalanceamount", writeOffInfo.getBalanceAmt());
		// usedAmt is copied exactly as the info object holds it and is not recalculated here.
		billingpool.set("oriusedamount", writeOffInfo.getUsedAmt());
		// This accumulates: the stored amount plus this run's execInOutAmount, so each run adds on
		// top of earlier runs. offsetamount below works the same way.
		billingpool.set("inoutamount", billingpool.getBigDecimal("inoutamount").add(writeOffInfo.getExecInOutAmount()));
		billingpool.set("offsetamount",
				billingpool.getBigDecimal("offsetamount").add(writeOffInfo.getExecOffsetAmount()));

		// 更新转出原因
		billingpool.set("reasonfortransferout", writeOffInfo.getReasonfortransferout());

		// The flags are overwritten with the values from this run rather than combined with
		// earlier ones.
		billingpool.set("offsetexpense", writeOffInfo.isOffsetexpense());

		billingpool.set("ismutilreimburse", writeOffInfo.getWriteOffArgs().isMutilreimburse());
	}

}
