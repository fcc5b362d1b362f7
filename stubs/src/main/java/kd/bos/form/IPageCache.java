// Stand-in for the host platform: the text cache of one open page.
package kd.bos.form;

public interface IPageCache {
    void put(String key, String value);
    String get(String key);
}
