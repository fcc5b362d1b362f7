// Stand-in for the host platform: an entry is about to be cleared.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BeforeDeleteEntryEventArgs {
    private final IDataEntityProperty entryProp;

    public BeforeDeleteEntryEventArgs(IDataEntityProperty entryProp) { this.entryProp = entryProp; }
    public IDataEntityProperty getEntryProp() { return entryProp; }
}
