// Stand-in for the host platform: marks the view of a form opened on a mobile device.
package kd.bos.form;

public interface IMobileView extends IFormView {
}
