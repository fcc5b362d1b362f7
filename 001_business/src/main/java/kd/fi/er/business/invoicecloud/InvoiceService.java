package kd.fi.er.business.invoicecloud;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.provider.param.req.DeleteVoucherRequestParam;
import kd.fi.er.business.invoicecloud.provider.param.req.SaveVoucherRequestParam;
import kd.fi.er.business.servicehelper.HttpServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Calls to the invoice cloud. Its address is the setting (system property) {@code er.invoicecloud.url};
 * each call carries the client credentials of the invoice org's config. A reply whose errcode is
 * not "0000" fails the call.
 */
public class InvoiceService {
    public static final String URL_SETTING = "er.invoicecloud.url";
    private static final Log logger = LogFactory.getLog(InvoiceService.class);
    private static final InvoiceService INSTANCE = new InvoiceService();

    public static InvoiceService getInstanceService() {
        return INSTANCE;
    }

    /** Tells the cloud the voucher of the expenses; config null = the invoice org's config. */
    public JSONObject saveVoucherToInvoiceCloud(SaveVoucherRequestParam param, InvoiceCloudCfgBO config) {
        return post("/voucher/save", param.getInvoiceOrgId(), param, config);
    }

    /** Tells the cloud the voucher is gone from the expenses; config null = the invoice org's config. */
    public JSONObject deleteVoucherInInvoiceCloud(DeleteVoucherRequestParam param, InvoiceCloudCfgBO config) {
        return post("/voucher/delete", param.getInvoiceOrgId(), param, config);
    }

    private JSONObject post(String path, Long orgId, Object param, InvoiceCloudCfgBO config) {
        InvoiceCloudCfgBO cfg = config != null ? config : KingdeeInvoiceCloudConfig.getConfig(orgId);
        if (cfg == null) {
            throw new KDBizException(String.format("组织%s未启用发票云。", orgId));
        }
        String body = JSON.toJSONStringWithDateFormat(param, "yyyy-MM-dd");
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("client_id", StringUtils.defaultString(cfg.getClientId()));
        headers.put("client_secret", StringUtils.defaultString(cfg.getClientSecret()));
        String reply = HttpServiceHelper.PostData(baseUrl() + path, body, headers);
        logger.info("发票云{}，请求：{}，返回：{}", path, body, reply);
        JSONObject result = JSON.parseObject(reply);
        if (result == null || !"0000".equals(result.getString("errcode"))) {
            throw new KDBizException("发票云返回失败：" + (result == null ? reply : result.getString("description")));
        }
        return result;
    }

    /** The setting's address without a trailing slash; fails when it is not set. */
    private static String baseUrl() {
        String baseUrl = System.getProperty(URL_SETTING);
        if (StringUtils.isBlank(baseUrl)) {
            throw new KDBizException("未设置发票云地址（" + URL_SETTING + "）。");
        }
        return StringUtils.removeEnd(baseUrl, "/");
    }

    /**
     * View-invoice form parameters of a bill (the voucher page's "view invoice"): the bill, its
     * invoice serial numbers (sorted, blanks dropped) and its org's invoice-cloud config.
     */
    public static class XhInvoiceService {
        /** Page that shows the external cloud's invoice viewer (custom param "url"). */
        public static final String OUT_VIEW_FORM = "er_invoicecloud_view";

        /** External cloud: its viewer ({@code <er.invoicecloud.url>/invoice/view}) for the serial numbers, in a new window. */
        public static FormShowParameter buildOutShowInvoiceParamter(DynamicObject bill, Set<String> serialNos, InvoiceCloudCfgBO config, Object ref) {
            FormShowParameter parameter = build(bill, serialNos, config, OUT_VIEW_FORM, ShowType.NewWindow);
            List<?> serials = (List<?>) parameter.getCustomParam("serialNos");
            parameter.getCustomParams().put("url", baseUrl() + "/invoice/view?client_id="
                    + URLEncoder.encode(StringUtils.defaultString(config.getClientId()), StandardCharsets.UTF_8)
                    + "&serialNos=" + URLEncoder.encode(StringUtils.join(serials, ","), StandardCharsets.UTF_8));
            return parameter;
        }

        /** In-house cloud: the given form (rim_view_invoice), opened as given, with the serial numbers and the org's config. */
        public static FormShowParameter buildXhShowInvoiceParamter(Object ref, DynamicObject bill, Set<String> serialNos, InvoiceCloudCfgBO config,
                                                                   Object ref2, String formId, ShowType showType) {
            return build(bill, serialNos, config, formId, showType);
        }

        private static FormShowParameter build(DynamicObject bill, Set<String> serialNos, InvoiceCloudCfgBO config, String formId, ShowType showType) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(formId);
            parameter.setCaption("查看发票");
            parameter.getOpenStyle().setShowType(showType);
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("entityId", bill.getDataEntityType().getName());
            params.put("billId", bill.getPkValue());
            if (bill.containsProperty("billno")) {
                params.put("billNo", bill.getString("billno"));
            }
            params.put("serialNos", serialNos.stream().filter(StringUtils::isNotBlank).sorted().collect(Collectors.toList()));
            params.put("orgId", KingdeeInvoiceCloudConfig.getCostCompanyId(bill));
            params.put("clientId", config.getClientId());
            parameter.setCustomParams(params);
            return parameter;
        }
    }
}
