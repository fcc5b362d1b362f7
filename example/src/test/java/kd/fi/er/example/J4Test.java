/*
 * Checks the submit runs of job J4 on data/j4.json: per-bill checks, invoice verification, buyer
 * name and tax number against the company, and deductible tax against invoice tax. The second test
 * saves two checking-pay bills to the host and replaces the runs, so that only the write-off
 * against the loan balance decides the outcome.
 */
package kd.fi.er.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;
import kd.fi.er.example.jobs.J4;
import org.junit.jupiter.api.Test;

class J4Test {
    @Test
    void submitRunsTheChecksTheSaveStepAndTheTaxCheck() throws Exception {
        JSONArray r = JSON.parseArray(Main.run(new J4(), Host.load(Paths.get("data/j4.json"))));
        JSONObject first = r.getJSONObject(0);
        assertEquals(List.of("1"), first.getJSONArray("succeeded"));
        assertEquals(List.of(J3Test.SETTLE), first.getJSONObject("errors").getJSONArray("2"));
        assertEquals(List.of("发票INV3、INV4未通过校票，请校票通过后再提交。"), first.getJSONObject("errors").getJSONArray("3"));
        String buyer = r.getJSONObject(1).getString("message");
        assertTrue(buyer.contains("发票(INV5)的购方名称“甲公司”与公司“乙公司”不一致。") && buyer.contains("购方税号“91110000A”"), buyer);
        assertEquals("单据CP105的可抵扣税额合计10大于发票税额合计6，请修改后再提交。", r.getJSONObject(2).getString("message"));
        assertEquals(List.of("5"), r.getJSONObject(3).getJSONArray("succeeded"));
    }

    @Test
    void submitRefusesOnlyAWriteOffAboveTheLoanBalance() throws Exception {
        JSONObject root = Host.load(Paths.get("data/j4.json"));
        // loan balance 50: bill 6 writes off 30, bill 7 writes off 60
        String bill = "{\"id\": %d, \"company\": 1, \"appliercompany\": 1, \"totalaccloanamount\": 50, \"writeoffmoney\": [{\"id\": %d1, \"loanamount\": %d}]}";
        Host.save(Host.fromJson(Host.type("er_checkingpaybill"), JSON.parseObject(String.format(bill, 6, 6, 30))));
        Host.save(Host.fromJson(Host.type("er_checkingpaybill"), JSON.parseObject(String.format(bill, 7, 7, 60))));
        root.getJSONObject("input").put("runs", JSON.parseArray("[{\"operation\": \"submit\", \"bills\": [6, 7]}]"));
        JSONObject r = JSON.parseArray(Main.run(new J4(), root)).getJSONObject(0);
        // Bill 6 writes off 30 of 50 and passes; bill 7 writes off 60, above the balance, and
        // alone gets the loan message.
        assertEquals(List.of("6"), r.getJSONArray("succeeded"));
        assertEquals(List.of(J3Test.LOAN), r.getJSONObject("errors").getJSONArray("7"));
    }
}
