/*
 * Calls the reimbursement-control entry history upgrade's after-SQL hook twice with the same four
 * input values, recording each call's result and the two tables' row counts right after it. It
 * then dumps the apply-detail and reimbursement-control detail rows ordered by fid. The output map
 * keeps insertion order, so it prints first, second, applydetail, reimctldetail.
 */
package kd.fi.er.example.jobs;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.service.upgrade.UpgradeResult;
import kd.fi.er.example.Job;
import kd.fi.er.mservice.upgrade.UpgradeReimctlEntryHistoryServiceImpl;

/**
 * J2: after the upgrade SQL the platform runs {@code new UpgradeReimctlEntryHistoryServiceImpl()
 * .afterExecuteSqlWithResult(ver, iteration, dbKey, sqlFileName)}; run twice. Prints each run's
 * result with the row counts after it, then the apply-detail and quota rows.
 */
public class J2 implements Job {
    @Override
    public Object run(JSONObject input) {
        Map<String, Object> out = new LinkedHashMap<>();
        // Both calls get identical arguments, so any difference between the first and second entry
        // comes from what the first call left in the tables.
        for (String run : new String[]{"first", "second"}) {
            UpgradeResult r = new UpgradeReimctlEntryHistoryServiceImpl().afterExecuteSqlWithResult(input.getString("ver"),
                    input.getString("iteration"), input.getString("dbKey"), input.getString("sqlFileName"));
            Map<String, Object> step = new LinkedHashMap<>();
            step.put("el", r.getEl());
            step.put("log", r.getLog());
            // Both counts are scalar subqueries in one select, which yields exactly one row, so
            // get(0) is that row.
            step.put("rows", J9.rows("select (select count(*) from t_er_applydetail) applydetail,"
                    + " (select count(*) from t_er_reimctldetail) reimctldetail").get(0));
            out.put(run, step);
        }
        out.put("applydetail", J9.rows("select fid, fseq, fentrycompany, fentryemployee, fentrycostcompany, fexpenseitem,"
                + " fentrycurrency, fexpenseamount, fcurrexpenseamount, fentryeffectivedate, fentryremark, fquotetype,"
                + " fexchangerate from t_er_applydetail order by fid"));
        out.put("reimctldetail", J9.rows("select fid, fseq, freimctlexpenseitem, freimctlemployee, freimctldatayear,"
                + " freimctltotalamount, freimctlquarter1, freimctlquarter4, freimctlmonth1, freimctlmonth12"
                + " from t_er_reimctldetail order by fid"));
        return out;
    }
}
