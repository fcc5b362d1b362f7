// Stand-in for the host platform: the type of a main entity (a bill or a base-data record).
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private final LocaleString displayName;

    public MainEntityType(String name, String displayName) {
        super(name);
        this.displayName = new LocaleString(displayName == null ? name : displayName);
    }

    public LocaleString getDisplayName() {
        return displayName;
    }
}
