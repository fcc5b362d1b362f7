/*
 * Drives a bill form through a scripted list of user actions and records what each one changed.
 * play opens one bill in a FormHost with the requested controls, the plug-in under test and a
 * plug-in that notes toolbar clicks, then applies the actions in order. step turns the view's
 * growing lists of tips, shown forms and clicks into per-step deltas, using counts taken before
 * each action. It reports the bill, its attachments and the enable states only when they differ
 * from the previous report.
 */
package kd.fi.er.example.jobs;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.host.FormHost;
import kd.bos.host.Host;
import kd.fi.er.example.Job;
import kd.fi.er.formplugin.invoicecloud.v2.plugin.InvoiceCommonBillPlugin;

/**
 * J8: the host opens a bill's form (input.entity, input.bill; input.params as custom parameters) with
 * the controls input.toolbars, input.grids and input.buttons, InvoiceCommonBillPlugin on it and a host
 * plug-in noting the toolbar item clicks; then it plays input.actions in order: select (grid, rows),
 * item (toolbar, item), click (button), set (field, value), delete (entry, rows), add (entry),
 * link (grid, field, row), op (key, success; clear: an entry the operation clears). Prints, after
 * opening and after each action, what the view newly showed, whether a click or delete went through,
 * and the bill with its entries, its attachments and the view's enable states when they changed.
 * With input.phases, each phase (keys as above) opens its bill in turn; their steps are printed one after another.
 */
public class J8 implements Job {
    @Override
    public Object run(JSONObject input) {
        List<Object> out = new ArrayList<>();
        JSONArray phases = input.getJSONArray("phases");
        // Without a phases array the input itself is the single phase, so a one-bill input needs
        // no wrapper.
        for (Object phase : phases == null ? List.of(input) : phases) {
            out.addAll(play((JSONObject) phase));
        }
        return out;
    }

    private static List<Object> play(JSONObject input) {
        DynamicObject bill = Host.find(input.getString("entity"), input.getLong("bill")).copy();
        FormHost view = new FormHost(bill);
        InvoiceCommonBillPlugin plugIn = new InvoiceCommonBillPlugin();
        List<String> clicks = new ArrayList<>();
        // Toolbar keys are kept because they serve twice: to create the Toolbar controls and, in
        // the recording plug-in, to listen for item clicks on exactly those toolbars.
        List<String> toolbars = keys(input, "toolbars");
        toolbars.forEach(k -> view.addControl(new Toolbar(k)));
        keys(input, "grids").forEach(k -> view.addControl(new EntryGrid(k)));
        keys(input, "buttons").forEach(k -> view.addControl(new Control(k)));
        view.addPlugIn(plugIn).addPlugIn(new AbstractBillPlugIn() {
            @Override
            public void registerListener(EventObject e) {
                addItemClickListeners(toolbars.toArray(new String[0]));
            }

            @Override
            public void itemClick(ItemClickEvent evt) {
                // Clicks are noted as control key, a dot and item key, e.g. tbmain and bar_save
                // give tbmain.bar_save.
                clicks.add(((Control) evt.getSource()).getKey() + "." + evt.getItemKey());
            }
        });
        if (input.containsKey("params")) {
            view.getFormShowParameter().getCustomParams().putAll(input.getJSONObject("params"));
        }
        view.open();
        Map<String, Boolean> listened = new LinkedHashMap<>();
        // A control counts as listened when the plug-in under test registered as its listener or,
        // for an entry grid only, as its hyperlink listener.
        for (String k : keys(input, "toolbars", "grids", "buttons")) {
            Control c = view.getControl(k);
            listened.put(k, c.getListeners().contains(plugIn) || c instanceof EntryGrid && ((EntryGrid) c).getHyperListeners().contains(plugIn));
        }
        List<Object> out = new ArrayList<>();
        Map<String, Object> last = new LinkedHashMap<>();
        // seen starts at {0, 0, 0} for the open step, so every tip, form and click produced while
        // opening is reported as new.
        out.add(step(new JSONObject().fluentPut("do", "open").fluentPut("listened", listened), null, view, clicks, new int[3], last));
        for (Object o : input.getJSONArray("actions")) {
            JSONObject a = (JSONObject) o;
            int[] seen = {view.getTips().size(), view.getShownForms().size(), clicks.size()};
            // allowed stays null for select, set, add and link; item, click, delete and op fill
            // it.
            Boolean allowed = null;
            switch (a.getString("do")) {
                case "select":
                    view.selectRows(a.getString("grid"), a.getJSONArray("rows").stream().mapToInt(r -> (Integer) r).toArray());
                    break;
                case "item":
                    allowed = view.clickItem(a.getString("toolbar"), a.getString("item"));
                    break;
                case "click":
                    allowed = view.click(a.getString("button"));
                    break;
                case "set":
                    view.getModel().setValue(a.getString("field"), a.get("value"));
                    break;
                case "delete":
                    int before = view.getModel().getEntryRowCount(a.getString("entry"));
                    view.getModel().deleteEntryRows(a.getString("entry"), a.getJSONArray("rows").stream().mapToInt(r -> (Integer) r).toArray());
                    // A delete is allowed only if the row count dropped, e.g. 3 rows before and 2
                    // after gives true, while a blocked delete leaving 3 gives false.
                    allowed = view.getModel().getEntryRowCount(a.getString("entry")) < before;
                    break;
                case "add":
                    view.getModel().createNewEntryRow(a.getString("entry"));
                    break;
                case "link":
                    view.clickHyperLink(a.getString("grid"), a.getString("field"), a.getIntValue("row"));
                    break;
                // Any other do value, op included, runs the operation named by key; the callback
                // empties the entry named by clear, if any, and returns success, which is false
                // when absent.
                default:
                    allowed = view.doOperation(a.getString("key"), () -> {
                        if (a.containsKey("clear")) {
                            view.getModel().deleteEntryData(a.getString("clear"));
                        }
                        return a.getBooleanValue("success");
                    });
            }
            out.add(step(a, allowed, view, clicks, seen, last));
        }
        return out;
    }

    /**
     * Concatenates the named string arrays in argument order, skipping absent ones, so a missing
     * list adds no keys.
     */
    private static List<String> keys(JSONObject input, String... lists) {
        List<String> keys = new ArrayList<>();
        for (String list : lists) {
            JSONArray a = input.getJSONArray(list);
            if (a != null) {
                keys.addAll(a.toJavaList(String.class));
            }
        }
        return keys;
    }

    /** What the view newly showed (since seen: tips, forms, item clicks) and the bill and attachments when changed. */
    private static Map<String, Object> step(JSONObject action, Boolean allowed, FormHost view, List<String> clicks, int[] seen, Map<String, Object> last) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("action", action);
        r.put("allowed", allowed);
        putNew(r, "tips", view.getTips(), seen[0]);
        List<Object> forms = new ArrayList<>();
        // The list of all shown forms is rebuilt each time; putNew then keeps only those past
        // seen[1].
        for (FormShowParameter p : view.getShownForms()) {
            forms.add(new JSONObject().fluentPut("formId", p.getFormId()).fluentPut("caption", p.getCaption())
                    .fluentPut("showType", p.getOpenStyle().getShowType()).fluentPut("params", p.getCustomParams()));
        }
        putNew(r, "forms", forms, seen[1]);
        putNew(r, "itemClicks", clicks, seen[2]);
        r.put("closed", view.isClosed() ? true : null);
        DynamicObject bill = view.getModel().getDataEntity();
        List<Object> attachments = new ArrayList<>();
        // An attachment belongs to the bill when its billid equals the bill's id.
        for (DynamicObject att : Host.records("bos_attachment")) {
            if (att.getLong("billid") == bill.getLong("id")) {
                attachments.add(att.getString("name"));
            }
        }
        changed(r, last, "bill", bill.toMap());
        changed(r, last, "attachments", attachments);
        // Copied into a new map so the value held in last is a snapshot rather than the view's own
        // map.
        changed(r, last, "enabled", new LinkedHashMap<>(view.getEnabled()));
        return r;
    }

    /**
     * Puts the entries from index seen onward, copied out of the live list; e.g. 5 tips with seen
     * 3 adds tips 3 and 4, and with nothing new the key is absent.
     */
    private static void putNew(Map<String, Object> r, String key, List<?> all, int seen) {
        if (all.size() > seen) {
            r.put(key, new ArrayList<>(all.subList(seen, all.size())));
        }
    }

    /**
     * Reports now and remembers it only when it differs by equals from the last report; last
     * starts empty for each phase, so the open step reports all three.
     */
    private static void changed(Map<String, Object> r, Map<String, Object> last, String key, Object now) {
        if (!now.equals(last.get(key))) {
            r.put(key, now);
            last.put(key, now);
        }
    }
}
