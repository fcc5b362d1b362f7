// Replacement of the trip suppliers' servers: DiDi-style token and bill confirm, TravelNoOne-style login and batch confirm, and the interface scheme behind TripCommonUtil.invoke.
package stubs.outside;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;

/**
 * One server for the three suppliers, under /didi, /chailvyihao and /xiecheng (url(supplier)).
 * Its state: the clients ({supplier, appkey, appsecret, signkey, corpNo}), the bills each supplier
 * holds ({supplier, billNo, count, amount}), the tokens it issued and the bills confirmed.
 */
public class TripSupplierServer {
    private static final long TOKEN_SECONDS = 7200;
    private final HttpServer server;
    private final List<JSONObject> clients = new ArrayList<>();
    private final Map<String, JSONObject> bills = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Map<String, Object>> received = new ArrayList<>();

    /** Starts on 127.0.0.1 at a free port with the given clients and bills. */
    public static TripSupplierServer start(JSONObject state) throws IOException {
        return new TripSupplierServer(state == null ? new JSONObject() : state);
    }

    private TripSupplierServer(JSONObject state) throws IOException {
        for (Object c : list(state.getJSONArray("clients"))) {
            clients.add((JSONObject) c);
        }
        for (Object b : list(state.getJSONArray("bills"))) {
            JSONObject bill = (JSONObject) b;
            bills.put(bill.getString("supplier") + "/" + bill.getString("billNo"), bill);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private static JSONArray list(JSONArray a) {
        return a == null ? new JSONArray() : a;
    }

    /** The base address of one supplier's interfaces. */
    public String url(String supplier) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + supplier.toLowerCase();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received, in order: path and body. */
    public synchronized List<Map<String, Object>> received() {
        return new ArrayList<>(received);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JSONObject body = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, Object> got = new HashMap<>();
        got.put("path", path);
        got.put("body", body);
        received.add(got);
        Object reply;
        switch (path) {
            case "/didi/auth/token": reply = didiToken(body); break;
            case "/didi/bill/confirm": reply = didiConfirm(body); break;
            case "/chailvyihao/login": reply = login(body); break;
            case "/chailvyihao/bill/batchConfirm": reply = batchConfirm(body); break;
            case "/xiecheng/scheme/query": reply = schemeQuery(body); break;
            default: reply = null;
        }
        byte[] out = (reply == null ? "no such interface" : JSON.toJSONString(reply)).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject client(String supplier, String appkey) {
        for (JSONObject c : clients) {
            if (supplier.equals(c.getString("supplier")) && c.getString("appkey").equals(appkey)) {
                return c;
            }
        }
        return null;
    }

    private String issue(String supplier) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, supplier + "/" + (System.currentTimeMillis() + TOKEN_SECONDS * 1000));
        return token;
    }

    private boolean tokenValid(String supplier, String token) {
        String t = token == null ? null : tokens.get(token);
        return t != null && t.startsWith(supplier + "/") && Long.parseLong(t.substring(supplier.length() + 1)) > System.currentTimeMillis();
    }

    private static boolean signValid(JSONObject body, String signKey) throws IOException {
        Map<String, Object> sorted = new TreeMap<>(body);
        String sign = (String) sorted.remove("sign");
        sorted.put("sign_key", signKey);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> e : sorted.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equals(sign);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject didiReply(int errno, String errmsg) {
        JSONObject r = new JSONObject();
        r.put("errno", errno);
        r.put("errmsg", errmsg);
        return r;
    }

    private JSONObject didiToken(JSONObject body) throws IOException {
        JSONObject c = client("DIDI", body.getString("client_id"));
        if (c == null || !c.getString("appsecret").equals(body.getString("client_secret"))) {
            return didiReply(40001, "client_id或client_secret错误");
        }
        if (!signValid(body, c.getString("signkey"))) {
            return didiReply(40002, "签名错误");
        }
        JSONObject r = didiReply(0, "SUCCESS");
        r.put("access_token", issue("DIDI"));
        r.put("expires_in", TOKEN_SECONDS);
        return r;
    }

    private JSONObject didiConfirm(JSONObject body) throws IOException {
        JSONObject c = client("DIDI", body.getString("client_id"));
        if (c == null || !tokenValid("DIDI", body.getString("access_token"))) {
            return didiReply(40003, "access_token无效");
        }
        if (!signValid(body, c.getString("signkey"))) {
            return didiReply(40002, "签名错误");
        }
        JSONObject bill = bills.get("DIDI/" + body.getString("bill_id"));
        if (bill == null || !Objects.equals(bill.getString("corpNo"), body.getString("company_id"))) {
            return didiReply(50201, "账单不存在");
        }
        if (bill.getBooleanValue("confirmed")) {
            return didiReply(50202, "账单已确认，不能重复确认");
        }
        bill.put("confirmed", true);
        return didiReply(0, "SUCCESS");
    }

    private JSONObject login(JSONObject body) {
        JSONObject c = client("CHAILVYIHAO", body.getString("appKey"));
        JSONObject r = new JSONObject();
        if (c == null || !c.getString("appsecret").equals(body.getString("appSecret")) || !Objects.equals(c.getString("corpNo"), body.getString("corpNo"))) {
            r.put("errcode", 1001);
            r.put("errmsg", "账号或密钥错误");
            return r;
        }
        r.put("errcode", 0);
        r.put("access_token", issue("CHAILVYIHAO"));
        return r;
    }

    private JSONObject batchConfirm(JSONObject body) {
        JSONObject r = new JSONObject();
        if (!tokenValid("CHAILVYIHAO", body.getString("access_token"))) {
            r.put("errcode", 401);
            r.put("errmsg", "access_token无效");
            return r;
        }
        JSONObject result = new JSONObject();
        for (Object o : list(body.getJSONArray("data"))) {
            JSONObject item = (JSONObject) o;
            JSONObject bill = bills.get("CHAILVYIHAO/" + item.getString("billNo"));
            String error = bill == null || !Objects.equals(bill.getString("corpNo"), item.getString("corpNo")) ? "账单不存在"
                    : bill.getBooleanValue("confirmed") ? "账单已确认"
                    : item.containsKey("totalConsumeNum") && !Objects.equals(bill.getInteger("count"), item.getInteger("totalConsumeNum")) ? "消费笔数不一致"
                    : item.containsKey("consumeMoney") && (bill.getBigDecimal("amount") == null || bill.getBigDecimal("amount").compareTo(item.getBigDecimal("consumeMoney")) != 0) ? "消费金额不一致"
                    : null;
            if (error == null) {
                bill.put("confirmed", true);
            }
            JSONObject either = new JSONObject();
            either.put("left", error == null);
            either.put("right", error == null ? "确认成功" : error);
            result.put(item.getString("billNo"), either);
        }
        r.put("errcode", 0);
        r.put("result", result);
        return r;
    }

    /** The look-up scheme: the client whose appkey is the input gets a fresh token, kept like the others. */
    private JSONArray schemeQuery(JSONObject body) {
        JSONObject c = client("XIECHENG", body.getString("input"));
        JSONObject answer = new JSONObject();
        answer.put("success", c != null);
        if (c == null) {
            answer.put("message", "账户不存在：" + body.getString("input"));
        } else {
            JSONObject data = new JSONObject();
            data.put("appkey", c.getString("appkey"));
            data.put("token", issue("XIECHENG"));
            data.put("expires_in", TOKEN_SECONDS);
            answer.put("data", new JSONArray(List.of(data)));
        }
        return new JSONArray(List.of(answer));
    }
}
