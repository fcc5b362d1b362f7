// Stand-in for the host platform: the view of an open form, as plug-ins and helpers see it.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();
    String getEntityId();
    String getPageId();
    IPageCache getPageCache();
    FormShowParameter getFormShowParameter();
    <T extends Control> T getControl(String key);
    void updateView();
    void updateView(String key);
    void setVisible(Boolean visible, String... keys);
    void setEnable(Boolean enable, String... keys);
    void showMessage(String message);
    void showTipNotification(String message);
    void showForm(FormShowParameter parameter);
    void close();
}
