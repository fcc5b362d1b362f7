// Stand-in for the host platform: an open bill form (the view) with its plug-ins and controls; it records what it shows.
package kd.bos.host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

/**
 * How the host drives a form: {@code new FormHost(bill)}, {@link #addControl} for each control on the
 * layout, {@link #addPlugIn} for each plug-in, {@link #open}, then {@link #selectRows}, {@link #clickItem},
 * {@link #click}, {@link #doOperation}, {@link #clickHyperLink} or calls on {@link #getModel()}.
 * Afterwards the getters below {@link #getTips} tell what the view showed.
 */
public class FormHost implements IFormView {
    private static final AtomicLong PAGES = new AtomicLong();
    private final String pageId = "page" + PAGES.incrementAndGet();
    private final DynamicObject bill;
    private final List<AbstractBillPlugIn> plugIns = new ArrayList<>();
    private final FormModel model;
    private final FormShowParameter showParameter = new FormShowParameter();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    /** Control key -> last visibility set: the project hides controls on mobile views only, which no job opens, so no job prints it. */
    private final Map<String, Boolean> visibility = new LinkedHashMap<>();
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private final List<String> updatedViews = new ArrayList<>();
    private boolean closed;

    public FormHost(DynamicObject bill) {
        this.bill = bill;
        this.model = new FormModel(bill, plugIns);
        showParameter.setFormId(getEntityId());
    }

    // ---- the host's part: build and drive the form ----

    public FormHost addControl(Control control) {
        controls.put(control.getKey(), control);
        return this;
    }

    public FormHost addPlugIn(AbstractBillPlugIn plugIn) {
        plugIn.setView(this);
        plugIns.add(plugIn);
        return this;
    }

    /** Opens the form: registerListener, then beforeBindData, on every plug-in. */
    public void open() {
        EventObject e = new EventObject(this);
        for (AbstractBillPlugIn p : plugIns) {
            p.registerListener(e);
        }
        for (AbstractBillPlugIn p : plugIns) {
            p.beforeBindData(e);
        }
    }

    /** Selects rows in an entry grid; the first one becomes the entry's current row. */
    public void selectRows(String gridKey, int... rows) {
        EntryGrid grid = declared(gridKey);
        grid.setSelectRows(rows);
        if (rows.length > 0) {
            model.setEntryCurrentRowIndex(gridKey, rows[0]);
        }
    }

    /** Clicks a toolbar item: beforeItemClick on the toolbar's listeners, then itemClick unless cancelled. */
    public boolean clickItem(String toolbarKey, String itemKey) {
        Toolbar toolbar = declared(toolbarKey);
        BeforeItemClickEvent evt = new BeforeItemClickEvent(toolbar, itemKey);
        for (AbstractBillPlugIn p : toolbar.getListeners()) {
            p.beforeItemClick(evt);
        }
        if (evt.isCancel()) {
            return false;
        }
        toolbar.itemClick(itemKey, "");
        return true;
    }

    /** Clicks a button: beforeClick on its listeners; false when one cancelled it. */
    public boolean click(String key) {
        Control control = declared(key);
        BeforeClickEvent evt = new BeforeClickEvent(control);
        for (AbstractBillPlugIn p : control.getListeners()) {
            p.beforeClick(evt);
        }
        return !evt.isCancel();
    }

    /** Runs an operation: beforeDoOperation, the operation itself (true = success), afterDoOperation with its result. */
    public boolean doOperation(String opKey, BooleanSupplier operation) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs();
        for (AbstractBillPlugIn p : plugIns) {
            p.beforeDoOperation(before);
        }
        OperationResult result = new OperationResult();
        result.setSuccess(operation.getAsBoolean());
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(opKey, result);
        for (AbstractBillPlugIn p : plugIns) {
            p.afterDoOperation(after);
        }
        return result.isSuccess();
    }

    /** Clicks a hyperlink field in a row of an entry grid. */
    public void clickHyperLink(String gridKey, String fieldName, int row) {
        EntryGrid grid = declared(gridKey);
        HyperLinkClickEvent evt = new HyperLinkClickEvent(grid, fieldName, row);
        for (HyperLinkClickListener l : grid.getHyperListeners()) {
            l.hyperLinkClick(evt);
        }
    }

    private <T extends Control> T declared(String key) {
        T control = getControl(key);
        if (control == null) {
            throw new IllegalArgumentException("No control " + key + " on the form");
        }
        return control;
    }

    // ---- what the view showed ----

    public List<String> getTips() { return tips; }
    public List<String> getMessages() { return messages; }
    public List<FormShowParameter> getShownForms() { return shownForms; }

    /** Field or control key -> last enable state set (false = locked). */
    public Map<String, Boolean> getEnabled() { return enabled; }

    /** Keys refreshed by updateView(key); "*" for a whole-view refresh. */
    public List<String> getUpdatedViews() { return updatedViews; }
    public boolean isClosed() { return closed; }

    // ---- IFormView ----

    @Override
    public IBillModel getModel() { return model; }

    @Override
    public String getEntityId() { return bill.getDataEntityType().getName(); }

    @Override
    public String getPageId() { return pageId; }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public void put(String key, String value) { pageCache.put(key, value); }

            @Override
            public String get(String key) { return pageCache.get(key); }
        };
    }

    @Override
    public FormShowParameter getFormShowParameter() { return showParameter; }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) { return (T) controls.get(key); }

    @Override
    public void updateView() { updatedViews.add("*"); }

    @Override
    public void updateView(String key) { updatedViews.add(key); }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            visibility.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void showMessage(String message) { messages.add(message); }

    @Override
    public void showTipNotification(String message) { tips.add(message); }

    @Override
    public void showForm(FormShowParameter parameter) { shownForms.add(parameter); }

    @Override
    public void close() { closed = true; }
}
