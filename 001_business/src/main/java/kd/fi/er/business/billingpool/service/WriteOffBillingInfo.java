package kd.fi.er.business.billingpool.service;

import java.math.BigDecimal;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.billingpool.writeback.WriteOffWriteBack.Constants;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * Write-off of one billing-pool invoice (the er_billingpool record) by a related bill.
 * <p>The amounts are signed deltas applied onto the record: {@code execAmount} onto the available
 * balance (oribalanceamount), negative when the bill consumes the invoice (forward) and positive
 * when it gives it back (reverse); without it the request's poolReimburseAmount gives it by
 * direction. The used amount moves the other way: used = oriusedamount - execAmount.
 * {@code execinoutamount} and {@code execoffsetamount} are added onto inoutamount and offsetamount.
 * <p>Record fields read: oribalanceamount, oriusedamount, totalamount, currency, expensesync.
 */
public class WriteOffBillingInfo {
	private final DynamicObject dataEntity;
	private final WriteOffArgs writeOffArgs;
	private final boolean forward;
	private final JSONObject request;
	private final BigDecimal execAmount;
	private final BigDecimal usedAmt;
	private BigDecimal balanceAmt;
	private boolean needDelete;

	/**
	 * @param billingpool the er_billingpool record written back
	 * @param args the related bill's request, keyed by {@link Constants}
	 * @param forward true when the bill binds the invoice (正向), false when it unbinds it
	 */
	public WriteOffBillingInfo(DynamicObject billingpool, Map<String, Object> args, boolean forward) {
		this.dataEntity = billingpool;
		this.writeOffArgs = new WriteOffArgs(args);
		this.forward = forward;
		this.request = new JSONObject(args);
		BigDecimal exec = request.getBigDecimal(Constants.EXECAMOUNT);
		if (exec == null) {
			BigDecimal amount = writeOffArgs.getPoolreimburseamount();
			exec = amount == null ? BigDecimal.ZERO : forward ? amount.negate() : amount;
		}
		this.execAmount = exec;
		this.balanceAmt = billingpool.getBigDecimal("oribalanceamount");
		this.usedAmt = billingpool.getBigDecimal("oriusedamount").subtract(exec);
	}

	public boolean isForward() {
		return forward;
	}

	public Object getDataEntity() {
		return dataEntity;
	}

	public WriteOffArgs getWriteOffArgs() {
		return writeOffArgs;
	}

	/** The invoice came in by expense sync; null when the record does not say. */
	public Boolean isExpensesync() {
		return (Boolean) dataEntity.get("expensesync");
	}

	/** The used amount after this write-off. */
	public BigDecimal getUsedAmt() {
		return usedAmt;
	}

	public BigDecimal getTotalAmt() {
		return dataEntity.getBigDecimal("totalamount");
	}

	public void setNeedDelete(boolean needDelete) {
		this.needDelete = needDelete;
	}

	/** The write-off service deletes the record instead of saving it. */
	public boolean isNeedDelete() {
		return needDelete;
	}

	public BigDecimal getBalanceAmt() {
		return balanceAmt;
	}

	public void setBalanceAmt(BigDecimal balanceAmt) {
		this.balanceAmt = balanceAmt;
	}

	public BigDecimal getExecAmount() {
		return execAmount;
	}

	public BigDecimal getExecInOutAmount() {
		BigDecimal v = request.getBigDecimal(Constants.EXECINOUTAMOUNT);
		return v == null ? BigDecimal.ZERO : v;
	}

	public BigDecimal getExecOffsetAmount() {
		BigDecimal v = request.getBigDecimal(Constants.EXECOFFSETAMOUNT);
		return v == null ? BigDecimal.ZERO : v;
	}

	/** 转出原因 */
	public String getReasonfortransferout() {
		return request.getString(Constants.REASONFORTRANSFEROUT);
	}

	/** The bill offsets the expense with this invoice (request flag "offsetexpense"). */
	public boolean isOffsetexpense() {
		return request.getBooleanValue("offsetexpense");
	}

	/** The invoice's currency id. */
	public Long getCurrency() {
		return ErCommonUtils.getPk(dataEntity.get("currency.id"));
	}
}
