/*
 * Supplies a field value that is a fresh random UUID string on each call, ignoring both arguments.
 */
package kd.fi.er.business.trip.v2.plugin;

import java.util.Map;
import java.util.UUID;

import kd.fi.er.business.trip.exception.TripSyncLogParam;

public class OtherFieldCommonPlugin {
    public Object getRandom(Map<String, Object> jsonMap, TripSyncLogParam tripSyncLogParam) {
        return UUID.randomUUID().toString();
    }
}
