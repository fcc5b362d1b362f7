// Stand-in for the host platform: entity metadata service.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.host.Host;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entity) {
        return Host.type(entity);
    }
}
