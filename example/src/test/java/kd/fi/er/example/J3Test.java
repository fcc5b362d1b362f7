/*
 * Runs the audit job J3 on data/j3.json and checks that each bill is judged on its own. Bills 1
 * and 3 pass and bill 2 fails the settlement sum check. Bill 4 fails both that check and the loan
 * balance check, with its errors listed in that order.
 */
package kd.fi.er.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Paths;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;
import kd.fi.er.example.jobs.J3;
import org.junit.jupiter.api.Test;

class J3Test {
    static final String SETTLE = "单据头的“结算金额”应等于“结算单关联信息”分录的“结算金额”之和。";
    static final String LOAN = "当前核销金额已大于总借款余额，请修改单据后重试。";

    @Test
    void auditJudgesEachBillOnItsOwn() throws Exception {
        JSONObject r = JSON.parseArray(Main.run(new J3(), Host.load(Paths.get("data/j3.json")))).getJSONObject(0);
        assertEquals(List.of("1", "3"), r.getJSONArray("succeeded"));
        assertEquals(List.of("2", "4"), r.getJSONArray("failed"));
        JSONObject errors = r.getJSONObject("errors");
        assertEquals(List.of(SETTLE), errors.getJSONArray("2"));
        // 3 writes off 30 of a loan balance of 80, 4 writes off 8 of 5
        assertEquals(List.of(SETTLE, LOAN), errors.getJSONArray("4"));
    }
}
