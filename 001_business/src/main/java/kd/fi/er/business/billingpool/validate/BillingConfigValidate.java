/*
 * Checks that the invoice balance left after this write-off run stays within range. That balance
 * is balanceAmt plus execAmount, the same sum WriteOffWriteBack stores as the new balance. In
 * forward entry the sum must not fall below zero, and in reverse entry it must not exceed the
 * invoice total. Either check is skipped when the write-off args allow excess reimbursement. A
 * failure throws KDBizException carrying the invoice number.
 */
package kd.fi.er.business.billingpool.validate;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.billingpool.service.WriteOffBillingInfo;

public class BillingConfigValidate implements IBillingValidate {

	private static Log logger = LogFactory.getLog(BillingConfigValidate.class);

	private WriteOffBillingInfo writeOffInfo;

	public BillingConfigValidate(WriteOffBillingInfo writeOffInfo) {
		this.writeOffInfo = writeOffInfo;
	}

	@Override
	public void doValidate() {
		// 校验票据池币别和单据币别
		if (!Objects.equals(writeOffInfo.getCurrency(), writeOffInfo.getWriteOffArgs().getCurrency())) {
			// A currency mismatch between the pool and the bill is only logged, and validation
			// carries on.
			logger.info("writeOffInfo.getCurrency(): {}, writeOffInfo.getWriteOffArgs().getCurrency():{}",
					writeOffInfo.getCurrency(), writeOffInfo.getWriteOffArgs().getCurrency());
		}

		// 本次核销剩余可用余额
		BigDecimal balanceAmt = writeOffInfo.getBalanceAmt();
		// 本次回填已使用金额
		BigDecimal execAmount = writeOffInfo.getExecAmount();

		// Example for forward entry: balanceAmt 50 with execAmount -60 gives -10 and throws, while
		// execAmount -30 gives 20 and passes.
		if (writeOffInfo.isForward()) {
			// 正向录单时，校验发票的可用余额加本次回写金额是否小于0
			if (!writeOffInfo.getWriteOffArgs().isExcessreim() && balanceAmt.add(execAmount).compareTo(BigDecimal.ZERO) < 0) {
				logger.error("balanceAmt:{},execAmount:{}", balanceAmt, execAmount);
				throw new KDBizException(ResManager.loadKDString("发票(%s)本次报销金额超出可用金额",
						"billingpool_validate", "fi-er-business", ((DynamicObject) writeOffInfo.getDataEntity()).get("invoiceno")));
			}

		} else {
			// 反向录单时，校验可用余额加本次回写金额是否大于发票金额
			BigDecimal totalAmt = writeOffInfo.getTotalAmt();
			// Example: balanceAmt 80 and totalAmt 100. execAmount 10 gives 90, which passes.
			// execAmount 30 gives 110, which exceeds the total and throws.
			if (!writeOffInfo.getWriteOffArgs().isExcessreim()
					&& balanceAmt.add(execAmount).compareTo(totalAmt) > 0) {
				logger.error("balanceAmt:{},execAmount:{}", balanceAmt, execAmount);
				throw new KDBizException(ResManager.loadKDString("发票(%s)本次报销金额超出可用金额",
						"billingpool_validate", "fi-er-business", ((DynamicObject) writeOffInfo.getDataEntity()).get("invoiceno")));
			}
		}

	}

}
