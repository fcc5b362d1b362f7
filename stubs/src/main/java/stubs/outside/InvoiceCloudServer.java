// Replacement of the invoice cloud server: keeps the voucher info per expense id that save/delete send.
package stubs.outside;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * POST /voucher/save and /voucher/delete with the client credentials in the headers client_id and
 * client_secret. Save records the voucher for each expense id; delete removes that voucher from
 * each expense id. Replies {"errcode":"0000",...} or an error code.
 */
public class InvoiceCloudServer {
    private final HttpServer server;
    private final Map<String, String> clients;
    /** expense id -> voucher id -> what was saved for it. */
    private final Map<String, Map<String, JSONObject>> vouchers = new TreeMap<>();
    private final List<JSONObject> received = new ArrayList<>();

    private InvoiceCloudServer(Map<String, String> clients) throws IOException {
        this.clients = clients;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/voucher/", this::handle);
        server.start();
    }

    /** Starts the server accepting the given client ids with their secrets. */
    public static InvoiceCloudServer start(Map<String, String> clients) throws IOException {
        return new InvoiceCloudServer(clients);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public Map<String, Map<String, JSONObject>> getVouchers() { return vouchers; }

    /** Every request received: path, client_id and body. */
    public List<JSONObject> getReceived() { return received; }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String clientId = ex.getRequestHeaders().getFirst("client_id");
        JSONObject body = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject req = new JSONObject(true);
        req.put("path", path);
        req.put("client_id", clientId);
        req.put("body", body);
        received.add(req);
        JSONObject reply = new JSONObject(true);
        if (clientId == null || !clients.containsKey(clientId) || !clients.get(clientId).equals(ex.getRequestHeaders().getFirst("client_secret"))) {
            reply.put("errcode", "1001");
            reply.put("description", "客户端认证失败");
        } else if (path.endsWith("/save") || path.endsWith("/delete")) {
            boolean save = path.endsWith("/save");
            String vouchId = save ? body.getJSONObject("voucherInfo").getString("vouchId") : body.getString("vouchId");
            int count = 0;
            for (String expenseId : body.getJSONArray("expenseIdArray").toJavaList(String.class)) {
                Map<String, JSONObject> byVoucher = vouchers.computeIfAbsent(expenseId, k -> new TreeMap<>());
                if (save) {
                    JSONObject info = new JSONObject(true);
                    info.put("entityName", body.getString("entityName"));
                    info.put("invoiceOrgId", body.getLong("invoiceOrgId"));
                    info.put("serialNoArray", body.getJSONArray("serialNoArray"));
                    info.put("voucherInfo", body.getJSONObject("voucherInfo"));
                    byVoucher.put(vouchId, info);
                    count++;
                } else if (byVoucher.remove(vouchId) != null) {
                    count++;
                }
                if (byVoucher.isEmpty()) {
                    vouchers.remove(expenseId);
                }
            }
            reply.put("errcode", "0000");
            reply.put("description", "成功");
            reply.put("data", count);
        } else {
            reply.put("errcode", "1404");
            reply.put("description", "未知接口" + path);
        }
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
