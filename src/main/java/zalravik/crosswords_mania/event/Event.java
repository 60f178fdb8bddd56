/*
 * Contract for events that are routed to listeners by their type string.
 */
package zalravik.crosswords_mania.event;

/**
 * События
 */

public interface Event {
    Object getSource();

    String getType();

    void setSource(Object src);
}
