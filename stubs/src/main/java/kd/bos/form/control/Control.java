// Stand-in for the host platform: a control of a form, found by key, with the plug-ins listening to it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;

public class Control {
    private final String key;
    private final List<AbstractBillPlugIn> listeners = new ArrayList<>();

    public Control(String key) { this.key = key; }
    public String getKey() { return key; }

    /** Called by addClickListeners/addItemClickListeners of a plug-in. */
    public void addListener(AbstractBillPlugIn plugIn) {
        if (!listeners.contains(plugIn)) {
            listeners.add(plugIn);
        }
    }

    public List<AbstractBillPlugIn> getListeners() { return listeners; }
}
