/*
 * Simple event that also carries an interval and a count. The constructor accepts any type, so
 * callers must pass TYPE themselves to reach listeners registered under it.
 */
package zalravik.crosswords_mania.event;

public class TimerEvent extends SimpleEvent {
    public static final String TYPE = "timer";

    private long interval;
    private int count;

    public TimerEvent(String type, long interval, int count) {
        super(type);
        this.interval = interval;
        this.count = count;
    }

    public long getInterval() {
        return interval;
    }

    public void setCount(int v) {
        this.count = v;
    }
    public void setInterval(long v) {
        this.interval = v;
    }

    public int getCount() {
        return count;
    }

}
