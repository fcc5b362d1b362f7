// Stand-in for the host platform: a toolbar item is about to be clicked; a listener may cancel it.
package kd.bos.form.control.events;

public class BeforeItemClickEvent extends BeforeClickEvent {
    private final String itemKey;

    public BeforeItemClickEvent(Object source, String itemKey) {
        super(source);
        this.itemKey = itemKey;
    }

    public String getItemKey() { return itemKey; }
}
