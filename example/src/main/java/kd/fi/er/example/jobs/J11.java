package kd.fi.er.example.jobs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.host.FormHost;
import kd.bos.host.Host;
import kd.fi.er.business.servicehelper.DailyBillServiceHelper;
import kd.fi.er.example.Job;

/**
 * J11: for each case of input.cases a bill's form is opened (entity, bill) with a plug-in that, on
 * a change of "company", calls DailyBillServiceHelper.refreshCurrency(view, changes); the case's
 * "set" values are then entered in order. Prints the error shown, the views refreshed and the bill.
 */
public class J11 implements Job {
    @Override
    public Object run(JSONObject input) {
        List<Object> out = new ArrayList<>();
        for (Object o : input.getJSONArray("cases")) {
            JSONObject c = (JSONObject) o;
            FormHost view = new FormHost(Host.find(c.getString("entity"), c.getLong("bill")).copy());
            view.addPlugIn(new AbstractBillPlugIn() {
                @Override
                public void propertyChanged(PropertyChangedArgs e) {
                    if ("company".equals(e.getProperty().getName())) {
                        DailyBillServiceHelper.refreshCurrency(getView(), e.getChangeSet());
                    }
                }
            });
            view.open();
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("case", c.getString("case"));
            try {
                c.getJSONObject("set").forEach((field, value) -> view.getModel().setValue(field, value));
            } catch (KDBizException e) {
                result.put("error", e.getMessage());
            }
            result.put("updatedViews", view.getUpdatedViews());
            result.put("bill", view.getModel().getDataEntity().toMap());
            out.add(result);
        }
        return out;
    }
}
