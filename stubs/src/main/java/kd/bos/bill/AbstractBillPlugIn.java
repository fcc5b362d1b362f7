// Stand-in for the host platform: the base of a bill form plug-in (its view, model, controls and event methods).
package kd.bos.bill;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;

public abstract class AbstractBillPlugIn {
    private IFormView view;

    /** Set by the host when it attaches the plug-in to a view. */
    public void setView(IFormView view) { this.view = view; }
    public IFormView getView() { return view; }
    public IDataModel getModel() { return view.getModel(); }
    public <T extends Control> T getControl(String key) { return view.getControl(key); }
    public IPageCache getPageCache() { return view.getPageCache(); }
    public void addItemClickListeners(String... keys) { listen(keys); }
    public void addClickListeners(String... keys) { listen(keys); }

    private void listen(String... keys) {
        for (String key : keys) {
            Control c = view.getControl(key);
            if (c != null) {
                c.addListener(this);
            }
        }
    }

    public void registerListener(EventObject e) { }
    public void beforeBindData(EventObject e) { }
    public void beforeItemClick(BeforeItemClickEvent evt) { }
    public void itemClick(ItemClickEvent evt) { }
    public void beforeClick(BeforeClickEvent evt) { }
    public void propertyChanged(PropertyChangedArgs e) { }
    public void afterAddRow(AfterAddRowEventArgs e) { }
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) { }
    public void afterDeleteRow(AfterDeleteRowEventArgs e) { }
    public void beforeDeleteEntry(BeforeDeleteEntryEventArgs e) { }
    public void afterDeleteEntry(AfterDeleteEntryEventArgs e) { }
    public void beforeDoOperation(BeforeDoOperationEventArgs e) { }
    public void afterDoOperation(AfterDoOperationEventArgs e) { }
}
