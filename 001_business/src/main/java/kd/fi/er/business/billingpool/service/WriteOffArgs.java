package kd.fi.er.business.billingpool.service;

import java.math.BigDecimal;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.fi.er.business.billingpool.writeback.WriteOffWriteBack.Constants;

/**
 * The related bill's write-off request on one billing-pool invoice, read from a map keyed by
 * {@link Constants} plus the flags {@code ismutilreimburse}, {@code issmallreim} and {@code isexcessreim}.
 */
public class WriteOffArgs {
	private final JSONObject values;

	public WriteOffArgs(Map<String, Object> values) {
		this.values = new JSONObject(values);
	}

	/** The bill's operation: submit, audit, unsubmit, ... */
	public String getOperateType() {
		return values.getString(Constants.OPERATETYPE);
	}

	/** One invoice may serve several reimbursements. */
	public boolean isMutilreimburse() {
		return values.getBooleanValue("ismutilreimburse");
	}

	/** The related bill's id. */
	public Long getTid() {
		return values.getLong(Constants.TID);
	}

	/** The related bill's entry row id. */
	public Long gettEntryid() {
		return values.getLong(Constants.TENTRYID);
	}

	/** The related bill's entity number. */
	public String getEntityType() {
		return values.getString(Constants.ENTITYTYPE);
	}

	/** The related bill's number. */
	public String getBilno() {
		return values.getString(Constants.BILLNO);
	}

	public boolean isSmallReimburse() {
		return values.getBooleanValue("issmallreim");
	}

	/** The bill's currency id. */
	public Long getCurrency() {
		return values.getLong(Constants.CURRENCY);
	}

	/** Over-reimbursement allowed: the balance range is not checked. */
	public boolean isExcessreim() {
		return values.getBooleanValue("isexcessreim");
	}

	/** The amount reimbursed with this invoice this time. */
	public BigDecimal getPoolreimburseamount() {
		return values.getBigDecimal(Constants.POOLREIMBURSEAMOUNT);
	}
}
