package kd.fi.er.example.jobs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.host.Host;
import kd.fi.er.example.Job;
import kd.fi.er.opplugin.web.reimctl.importdata.PersonReimCtlImportDataOp;

/**
 * J7: the quota import into er_reimburseamount: for each of {@code imports} ({importtype, rows}) the
 * host sets up a new PersonReimCtlImportDataOp and calls save(rows, logger), each row starting at
 * its rowNum. Prints per import the result or the error and the logged rows, then the records.
 */
public class J7 implements Job {
    @Override
    public Object run(JSONObject input) {
        List<Object> imports = new ArrayList<>();
        for (Object o : input.getJSONArray("imports")) {
            JSONObject imp = (JSONObject) o;
            PersonReimCtlImportDataOp op = new PersonReimCtlImportDataOp();
            op.setContext("er_reimburseamount", Map.of("importtype", imp.getString("importtype")));
            List<ImportBillData> rows = new ArrayList<>();
            for (Object row : imp.getJSONArray("rows")) {
                rows.add(new ImportBillData((JSONObject) row, ((JSONObject) row).getIntValue("rowNum")));
            }
            ImportLogger logger = new ImportLogger();
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("importtype", imp.getString("importtype"));
            try {
                ApiResult result = op.save(rows, logger);
                r.put("success", result.isSuccess());
                r.put("saved", result.getData());
            } catch (KDBizException e) {
                r.put("error", e.getMessage());
            }
            r.put("log", logger.getMessages());
            imports.add(r);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("imports", imports);
        out.putAll(Host.dump("er_reimburseamount"));
        return out;
    }
}
