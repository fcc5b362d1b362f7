/*
 * Runs J12 on data/j12.json and checks the config numbers returned per key and their order, an
 * empty list for key 0, and the strategy on key 200's second entry. It also checks that two
 * lookups within one action gave the same list, and the list returned for the next action.
 */
package kd.fi.er.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;
import kd.fi.er.example.jobs.J12;
import org.junit.jupiter.api.Test;

class J12Test {
    /**
     * Maps each model to its number field in order, null where a model has none, so lists compare
     * as plain number sequences.
     */
    private static List<Object> numbers(JSONArray models) {
        return models.stream().map(m -> ((JSONObject) m).get("number")).collect(Collectors.toList());
    }

    @Test
    void ownConfigFirstThenSharedNewestFirstCachedWithinAction() throws Exception {
        JSONObject r = JSON.parseObject(Main.run(new J12(), Host.load(Paths.get("data/j12.json"))));
        JSONObject configs = r.getJSONObject("configs");
        assertEquals(List.of("CFG-EAST", "CFG-HQ", "CFG-SOUTH"), numbers(configs.getJSONArray("200")));
        assertEquals(List.of("CFG-SOUTH", "CFG-HQ"), numbers(configs.getJSONArray("300")));
        assertEquals(List.of("CFG-HQ", "CFG-SOUTH"), numbers(configs.getJSONArray("400")));
        assertTrue(configs.getJSONArray("0").isEmpty());
        assertEquals(5, configs.getJSONArray("200").getJSONObject(1).getIntValue("ctrlStrategy"));
        assertTrue(r.getBooleanValue("sameListWithinAction"));
        assertEquals(List.of("CFG-EAST", "CFG-SOUTH"), numbers(r.getJSONArray("nextAction")));
    }
}
