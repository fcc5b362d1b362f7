/*
 * Runs job J13 on the data/j13.json fixture through Main.run, then checks each result entry in
 * order for two outcomes: WriteOffValidate and BillingConfigValidate.
 */
package kd.fi.er.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;
import kd.fi.er.example.jobs.J13;
import org.junit.jupiter.api.Test;

class J13Test {
    @Test
    void validatorsPassOrFailWithTheInvoiceNumber() throws Exception {
        JSONArray r = JSON.parseArray(Main.run(new J13(), Host.load(Paths.get("data/j13.json"))));
        String over = "发票(INV001)本次报销金额超出可用金额";
        List<String> expected = List.of("pass", over, "pass", "pass", over, "发票(INV001)请填写本次报销金额", "pass");
        assertEquals(expected, r.stream().map(c -> ((JSONObject) c).getString("WriteOffValidate")).collect(Collectors.toList()));
        // This list matches the write-off list except at the sixth entry. There the write-off
        // check asks for the amount of invoice INV001 to be filled in, while the billing-config
        // check passes.
        List<String> config = List.of("pass", over, "pass", "pass", over, "pass", "pass");
        assertEquals(config, r.stream().map(c -> ((JSONObject) c).getString("BillingConfigValidate")).collect(Collectors.toList()));
    }
}
