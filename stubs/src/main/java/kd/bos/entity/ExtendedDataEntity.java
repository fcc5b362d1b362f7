// Stand-in for the host platform: a bill as a validator sees it.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {
    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) { this.dataEntity = dataEntity; }
    public DynamicObject getDataEntity() { return dataEntity; }
}
