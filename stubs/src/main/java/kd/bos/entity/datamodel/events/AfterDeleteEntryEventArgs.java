// Stand-in for the host platform: an entry has been cleared.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class AfterDeleteEntryEventArgs {
    private final IDataEntityProperty entryProp;

    public AfterDeleteEntryEventArgs(IDataEntityProperty entryProp) { this.entryProp = entryProp; }
    public IDataEntityProperty getEntryProp() { return entryProp; }
}
