// Stand-in for the host platform: entity metadata, from the host data's declared types.
package kd.bos.entity;

import kd.bos.host.Host;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entity) {
        return Host.type(entity);
    }
}
