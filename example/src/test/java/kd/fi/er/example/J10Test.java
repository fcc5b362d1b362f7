/*
 * Runs J10 on the records in data/j10.json and checks its JSON output: the credit level text per
 * user id, with an empty string for user 8, the three forms it showed, and the single message
 * naming number 8.
 */
package kd.fi.er.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Paths;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;
import kd.fi.er.example.jobs.J10;
import org.junit.jupiter.api.Test;

class J10Test {
    @Test
    void creditLevelsAndFormsFromTheTaskService() throws Exception {
        // Host.load's return value is the input Main.run hands the job; the job's result comes
        // back as JSON text and is parsed here.
        JSONObject r = JSON.parseObject(Main.run(new J10(), Host.load(Paths.get("data/j10.json"))));
        assertEquals("B级 分数:87.2", r.getJSONObject("creditLevels").getString("7"));
        assertEquals("", r.getJSONObject("creditLevels").getString("8"));
        JSONArray forms = r.getJSONArray("shownForms");
        // Only the first and third forms are inspected; the middle one is only counted.
        assertEquals(3, forms.size());
        assertEquals("task_creditfiles", forms.getJSONObject(0).getString("formId"));
        assertEquals(701L, forms.getJSONObject(0).getLongValue("pkId"));
        assertEquals("Modal", forms.getJSONObject(0).getJSONObject("openStyle").getString("showType"));
        JSONObject control = forms.getJSONObject(2);
        assertEquals("task_creditfilecontrol", control.getString("formId"));
        assertEquals("creditpanel", control.getJSONObject("openStyle").getString("targetKey"));
        assertEquals(8L, control.getJSONObject("customParams").getLongValue("userid"));
        assertEquals(List.of("未查询到编号8的信用档案。"), r.getJSONArray("messages"));
    }
}
