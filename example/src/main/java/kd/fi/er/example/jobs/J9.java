/*
 * Feeds each input message to a fresh ErDapWbInvoiceConsumer while an InvoiceCloudServer runs and
 * InvoiceService's URL setting points at it. After each message it records the ack, the cloud
 * requests that message caused and the billing-pool tables. message rebuilds the JSON into
 * Long-keyed maps, and rows is the query helper, also used by J2, that dumps a select as a list of
 * label-to-value maps.
 */
package kd.fi.er.example.jobs;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.mq.MessageAcker;
import kd.fi.er.business.invoicecloud.InvoiceService;
import kd.fi.er.business.voucher.mq.ErDapWbInvoiceConsumer;
import kd.fi.er.example.Job;
import stubs.outside.InvoiceCloudServer;

/**
 * J9: the message queue hands each message of input.messages to a new ErDapWbInvoiceConsumer
 * (onMessage(message, id, false, acker)), with the invoice cloud replacement running. Prints per
 * message the ack, the requests the cloud received and the billing-pool rows; then the cloud's
 * state and the log rows.
 */
public class J9 implements Job {
    @Override
    public Object run(JSONObject input) throws Exception {
        InvoiceCloudServer cloud = InvoiceCloudServer.start(input.getJSONObject("clients").toJavaObject(Map.class));
        // The setting is made before any message is handed over and is cleared in finally, along
        // with stopping the cloud, so a failing message leaves neither behind.
        System.setProperty(InvoiceService.URL_SETTING, cloud.url());
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            List<Object> steps = new ArrayList<>();
            for (Object o : input.getJSONArray("messages")) {
                JSONObject m = (JSONObject) o;
                // Number of requests the cloud had before this message; the sublist from here is
                // what this message caused, e.g. 4 before and 6 after gives requests 4 and 5.
                int sent = cloud.getReceived().size();
                MessageAcker acker = new MessageAcker();
                new ErDapWbInvoiceConsumer().onMessage(message(m.getJSONObject("message")), m.getString("id"), false, acker);
                Map<String, Object> step = new LinkedHashMap<>();
                step.put("id", m.getString("id"));
                step.put("acked", acker.getAcked());
                step.put("cloudReceived", new ArrayList<>(cloud.getReceived().subList(sent, cloud.getReceived().size())));
                // The left join keeps pools that have no entry rows, with fvoucherno null.
                step.put("billingpool", rows("select b.fid, b.fisgenvoucher, e.fvoucherno from t_er_billingpool b"
                        + " left join t_er_billingpool_E e on e.fid = b.fid order by b.fid"));
                step.put("billingpool_voucher", rows("select fid, fentryid, frelbillid, frelbills, fvoucherid, fvouchernum,"
                        + " fvouchercreator, fvouchertype, fperiod from t_er_billingpool_voucher order by fentryid"));
                steps.add(step);
            }
            out.put("steps", steps);
            out.put("cloudVouchers", cloud.getVouchers());
            out.put("log", rows("select foptype, fentitynumber, fdesc, fcreatorid from t_er_invoicelog order by fid"));
        } finally {
            cloud.stop();
            System.clearProperty(InvoiceService.URL_SETTING);
        }
        return out;
    }

    /** The message as the queue delivers it: bill and voucher ids as Long, billPkMap values a Long or a list. */
    static Map<String, Object> message(JSONObject json) {
        // Starts from a copy of every top-level field, then replaces billPkMap and vchMap, whose
        // JSON keys are strings, with maps keyed by Long.
        Map<String, Object> msg = new HashMap<>(json);
        Map<Long, Object> billPkMap = new LinkedHashMap<>();
        // An array value becomes a list of Long and anything else must be a Number, e.g. {"5": [7,
        // 8]} gives 5L to [7L, 8L] and {"5": 9} gives 5L to 9L; other value types fail the cast.
        json.getJSONObject("billPkMap").forEach((bill, v) -> billPkMap.put(Long.valueOf(bill),
                v instanceof JSONArray ? ((JSONArray) v).toJavaList(Long.class) : ((Number) v).longValue()));
        msg.put("billPkMap", billPkMap);
        Map<Long, String> vchMap = new HashMap<>();
        json.getJSONObject("vchMap").forEach((voucher, no) -> vchMap.put(Long.valueOf(voucher), (String) no));
        msg.put("vchMap", vchMap);
        return msg;
    }

    static List<Map<String, Object>> rows(String sql) {
        return DB.query(null, sql, rs -> {
            List<Map<String, Object>> list = new ArrayList<>();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                // Columns are 1-based. Labels are lowercased so keys do not depend on the
                // database's case. java.util.Date values, including SQL dates and timestamps,
                // become their toString text.
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    Object v = rs.getObject(i);
                    row.put(md.getColumnLabel(i).toLowerCase(), v instanceof java.util.Date ? v.toString() : v);
                }
                list.add(row);
            }
            return list;
        });
    }
}
