// Stand-in for the host platform: the base of operation plug-ins (save, submit, audit...).
package kd.bos.entity.plugin;

import java.util.Map;

import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {
    /** The operation's metadata; "key" is the operation key. Set by the host. */
    protected Map<String, Object> operateMeta;

    public void setOperateMeta(Map<String, Object> operateMeta) { this.operateMeta = operateMeta; }
    public void onPreparePropertys(PreparePropertysEventArgs e) { }
    public void onAddValidators(AddValidatorsEventArgs e) { }
    public void beginOperationTransaction(BeginOperationTransactionArgs e) { }
}
