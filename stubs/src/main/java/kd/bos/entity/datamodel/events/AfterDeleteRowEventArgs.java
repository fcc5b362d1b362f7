// Stand-in for the host platform: rows of an entry have been deleted.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class AfterDeleteRowEventArgs {
    private final IDataEntityProperty entryProp;

    public AfterDeleteRowEventArgs(IDataEntityProperty entryProp) { this.entryProp = entryProp; }
    public IDataEntityProperty getEntryProp() { return entryProp; }
}
