package kd.fi.er.example.jobs;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.FormHost;
import kd.bos.host.Host;
import kd.fi.er.business.servicehelper.CreditLevelServiceHelper;
import kd.fi.er.example.Job;
import stubs.outside.TaskService;

/**
 * J10: a bill's form (input.entity, input.bill) asks CreditLevelServiceHelper, with the task
 * service replacement registered, for each user of input.users: getCreditLevelByUserAndView,
 * showCreditFilesForm and showCreditInfoForm (into input.container). Prints the levels and what
 * the view showed (forms, messages).
 */
public class J10 implements Job {
    @Override
    public Object run(JSONObject input) {
        TaskService.register();
        FormHost view = new FormHost(Host.find(input.getString("entity"), input.getLong("bill")).copy());
        Map<String, Object> levels = new LinkedHashMap<>();
        for (Object user : input.getJSONArray("users")) {
            long userId = Long.parseLong(user.toString());
            levels.put(user.toString(), CreditLevelServiceHelper.getCreditLevelByUserAndView(userId, view));
            CreditLevelServiceHelper.showCreditFilesForm(view, user.toString());
            CreditLevelServiceHelper.showCreditInfoForm(view, userId, input.getString("container"));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("creditLevels", levels);
        out.put("shownForms", view.getShownForms());
        out.put("messages", view.getMessages());
        return out;
    }
}
