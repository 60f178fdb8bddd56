/*
 * Event with a mutable type and source; EventDispatcher overwrites the source through setSource on
 * every dispatch.
 */
package zalravik.crosswords_mania.event;

/**
 * Простое событие
 */

public class SimpleEvent implements Event {

    protected Object source;
    private String type;

    public SimpleEvent(String type) {
        this.type = type;
    }

    @Override
    public Object getSource() {
        return source;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setSource(Object src) {
        this.source = src;
    }

    public void setType(String v) {
        this.type = v;
    }

}
