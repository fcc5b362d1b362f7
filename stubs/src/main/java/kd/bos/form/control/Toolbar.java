// Stand-in for the host platform: a toolbar; a click on one of its items reaches the listening plug-ins.
package kd.bos.form.control;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.control.events.ItemClickEvent;

public class Toolbar extends Control {
    public Toolbar(String key) { super(key); }

    /** Fires itemClick on the plug-ins listening to this toolbar; the operation key runs no operation here. */
    public void itemClick(String itemKey, String opKey) {
        ItemClickEvent evt = new ItemClickEvent(this, itemKey);
        for (AbstractBillPlugIn p : getListeners()) {
            p.itemClick(evt);
        }
    }
}
