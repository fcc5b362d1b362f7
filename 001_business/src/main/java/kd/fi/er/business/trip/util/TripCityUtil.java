package kd.fi.er.business.trip.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The cities a trip goes to, from the city records {@code er_trip_city} (the trip entry's from/to):
 * {@code number} (the city code sent to suppliers), {@code name}, {@code areacode}.
 */
public class TripCityUtil {
    private static final String CITY = "er_trip_city";

    /** The ids, as text, of those cities that exist. */
    public static Set<String> getCityIds(Set<Long> cityIds) {
        return getCityCodeAndIds(cityIds).get(1);
    }

    /** Index 0: the city codes; index 1: the ids as text; of those cities that exist. */
    public static List<Set<String>> getCityCodeAndIds(Set<Long> cityIds) {
        Set<String> codes = new LinkedHashSet<>();
        Set<String> ids = new LinkedHashSet<>();
        if (cityIds != null && !cityIds.isEmpty()) {
            for (DynamicObject city : QueryServiceHelper.query(CITY, "id,number", new QFilter[]{new QFilter("id", "in", cityIds)})) {
                codes.add(city.getString("number"));
                ids.add(city.getString("id"));
            }
        }
        List<Set<String>> out = new ArrayList<>(2);
        out.add(codes);
        out.add(ids);
        return out;
    }
}
