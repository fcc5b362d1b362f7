// Stand-in for the host platform: the outcome of an upgrade service.
package kd.bos.service.upgrade;

public class UpgradeResult {
    private String el;
    private String log;

    public String getEl() { return el; }
    public void setEl(String el) { this.el = el; }
    public String getLog() { return log; }
    public void setLog(String log) { this.log = log; }
}
