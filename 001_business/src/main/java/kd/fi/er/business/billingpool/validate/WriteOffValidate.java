/*
 * Validates one write-off against a billing pool invoice and stops with KDBizException at the
 * first rule that fails. It first rejects a reimbursement amount of zero. It then checks
 * balanceAmt plus execAmount, the balance WriteOffWriteBack will store. That sum must stay at or
 * above zero in forward entry and at or below the invoice total in reverse entry. Both balance
 * checks are skipped when excess reimbursement is allowed.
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

public class WriteOffValidate implements IBillingValidate {

	private static Log logger = LogFactory.getLog(WriteOffValidate.class);

	private WriteOffBillingInfo writeOffInfo;

	public WriteOffValidate(WriteOffBillingInfo writeOffInfo) {
		this.writeOffInfo = writeOffInfo;
	}

	@Override
	public void doValidate() {
		// 校验票据池币别和单据币别
		if (!Objects.equals(writeOffInfo.getCurrency(), writeOffInfo.getWriteOffArgs().getCurrency())) {
			// A currency mismatch is only logged, and it does not stop the checks below.
			logger.info("writeOffInfo.getCurrency(): {}, writeOffInfo.getWriteOffArgs().getCurrency():{}",
					writeOffInfo.getCurrency(), writeOffInfo.getWriteOffArgs().getCurrency());
		}

		// BigDecimal.compareTo ignores scale, so 0.00 is rejected just as 0 is. This check runs
		// before the balance checks and does not depend on the excess-reimbursement flag.
		if (BigDecimal.ZERO.compareTo(writeOffInfo.getWriteOffArgs().getPoolreimburseamount()) == 0) {
			throw new KDBizException(ResManager.loadKDString("发票(%s)请填写本次报销金额",
					"billingpool_amountzerovalidate", "fi-er-business", ((DynamicObject) writeOffInfo.getDataEntity()).get("invoiceno")));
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
			// Example: balanceAmt 80 and totalAmt 100. execAmount 30 gives 110, which is over the
			// total and throws. execAmount 10 gives 90, which passes.
			if (!writeOffInfo.getWriteOffArgs().isExcessreim()
					&& balanceAmt.add(execAmount).compareTo(totalAmt) > 0) {
				logger.error("balanceAmt:{},execAmount:{}", balanceAmt, execAmount);
				throw new KDBizException(ResManager.loadKDString("发票(%s)本次报销金额超出可用金额",
						"billingpool_validate", "fi-er-business", ((DynamicObject) writeOffInfo.getDataEntity()).get("invoiceno")));
			}
		}

	}

}
