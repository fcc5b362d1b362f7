/*
 * Handles a voucher page's request to view invoices, where each map key is a bill entity name and
 * each value is a list of bill ids. Keys recognised as public, trip, checking-pay or daily
 * reimbursement bills are loaded by id; other keys are logged and skipped. Each requested id that
 * does not load yields a failure result, and each loaded bill is turned into a show-invoice result
 * by ShowInvoiceOrAttachmentUtil. All results go into one list, and only the first one is logged
 * in detail.
 */
package kd.fi.er.mservice.voucher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.fi.invoice.IViewInvoicePlugin;
import kd.bos.ext.fi.invoice.param.InvoiceResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.utils.ErEntityTypeUtils;

/**
 * 差旅/报销费的查看发票
 */
public class ErViewInvoicePlugin implements IViewInvoicePlugin {

	private Log log = LogFactory.getLog(ErViewInvoicePlugin.class);

	@Override
	public List<InvoiceResult> view(Map<String, List<Long>> map) {
		log.info("总账凭证页查询发票信息入参： {}", SerializationUtils.toJsonString(map));

		List<InvoiceResult> results = new ArrayList<InvoiceResult>(2);
		//是否为AWS
		boolean aws = !KingdeeInvoiceCloudConfig.isEnableXhInvoiceCloud();

		// 按单据类型分别查询
		String selectFields = "id, billno, company, costcompany, invoiceentry.serialno ";

		for (Map.Entry<String, List<Long>> entry : map.entrySet()) {
			String billType = entry.getKey();
			// 只处理对公报销单、差旅报销单、对账付款单和日常报销单
			if (!(ErEntityTypeUtils.isPublicReimburseBill(billType) //
					|| ErEntityTypeUtils.isTripReimburseBill(billType)//
					|| ErEntityTypeUtils.isCheckingpayBill(billType)//
					|| ErEntityTypeUtils.isDailyReimburseBill(billType))) {
				log.info("单据类型: {}不处理", entry.getKey());
				continue;
			}
			QFilter qFilter = new QFilter("id", "in", entry.getValue());
			DynamicObject[] bills = BusinessDataServiceHelper.load(entry.getKey(), selectFields, new QFilter[] { qFilter });

			// Subtracting the loaded ids from the requested ids leaves the missing ones. Because
			// the requested ids pass through a HashSet, a duplicated missing id is reported only
			// once.
			Set<Long> existIds = Arrays.stream(bills).map(m -> m.getLong("id")).collect(Collectors.toSet());
			// 判断是否有 未查询到的单据
			Set<Long> ids = new HashSet<Long>(entry.getValue());
			ids.removeAll(existIds);

			for (Long id : ids) {
				log.warn("未查询到单据信息");
				InvoiceResult result = ShowInvoiceOrAttachmentUtil.buildFailResult(entry.getKey(), id,
						ResManager.loadKDString("未查询到单据信息。", "ErViewInvoicePlugin_1", "fi-er-business", new Object[0]));
				results.add(result);
			}

			for (DynamicObject d : bills) {
				// 构建查看发票参数
				InvoiceResult result = ShowInvoiceOrAttachmentUtil.getShowInvoiceParamter(aws, d);
				results.add(result);
			}
		}

		// Only the first result is logged, which keeps the log short when many bills are
		// requested.
		if (results.size() > 0) {
			InvoiceResult result = results.get(0);
			log.info("entityId: {}, billid: {}, success: {}, errorMsg: {}", result.getEntityId(), result.getBillId(),
					result.isSuccess(), result.getErrorMsg());
			if (result.getFormShowParameter() != null && result.getFormShowParameter().getCustomParams() != null) {
				log.info("总账凭证页查询发票信息出参： {}",
						SerializationUtils.toJsonString(result.getFormShowParameter().getCustomParams()));
			}
		}

		return results;
	}

}
