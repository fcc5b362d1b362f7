// Stand-in for the host platform: a text per language.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> {
    private static final String ZH_CN = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String text) {
        put(ZH_CN, text);
    }

    @Override
    public String toString() {
        return get(ZH_CN);
    }
}
