package kd.fi.er.common;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

/** Addresses of outside interfaces. */
public class ExternalConstants {
    /**
     * The DiDi interfaces by key ("tokenKey", "billConfirmKey"), under the supplier address of the
     * setting er.trip.didi.url, read at each look-up.
     */
    public static final Map<String, String> DIDIURLMAP = new AbstractMap<String, String>() {
        @Override
        public Set<Entry<String, String>> entrySet() {
            String base = TripCommonUtil.supplierUrl(Supplier.DIDI.name());
            Map<String, String> urls = new LinkedHashMap<>();
            urls.put("tokenKey", base + "/auth/token");
            urls.put("billConfirmKey", base + "/bill/confirm");
            return urls.entrySet();
        }
    };
}
