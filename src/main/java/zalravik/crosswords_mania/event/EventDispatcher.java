package zalravik.crosswords_mania.event;

import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Рассылальщик событий
 */

public class EventDispatcher implements EventBus {

    private static final String TAG = EventDispatcher.class.getSimpleName();

    /**
     * Set as the source of every dispatched event; null after clear() or when built with the
     * no-argument constructor.
     */
    private EventBus source;
    /**
     * Copy-on-write lists let listeners be added or removed during a dispatch without breaking the
     * loop over the list.
     */
    private HashMap<String, CopyOnWriteArrayList<EventListener>> listeners;

    /**
     * Создаем диспатчер
      */
    public EventDispatcher() {
        this(null);
    }

    /**
     * Constructs a new EventDispatcher object.
     */
    public EventDispatcher(EventBus src) {
        listeners = new HashMap<String, CopyOnWriteArrayList<EventListener>>();
        this.source = src;
    }

    /**
     * Clears this EventDispatcher object of all listeners
     */
    public void clear() {
        // Only the map is locked; dispatch reads lists outside the lock, so a dispatch already
        // running still finishes with its snapshot.
        synchronized (listeners) {
            listeners.clear();
        }
        source = null;
    }

    /**
     * Отправляем события
     */
    @Override
    public void dispatch(Event e) {
        if (e == null) {
            Log.e(TAG, "can not dispatch null event");
            return;
        }

        String type = e.getType();
        e.setSource(source);

        CopyOnWriteArrayList<EventListener> list;

        // The lock covers only the lookup, so onEvent runs unlocked and a listener may call
        // addListener or removeListener without deadlock.
        synchronized (listeners) {
            list = listeners.get(type);
        }

        if (list != null) {
            // Listeners run in registration order on the caller's thread; an exception from one
            // stops the rest.
            for (EventListener el : list) {
                el.onEvent(e);
            }
        }
    }

    /**
     * Dispatches a Event object with the given type, using the source
     * of this dispatcher as the event source.
     *
     * @param type the type for the Event object to dispatch
     */
    public void dispatchByType(String type) {
        dispatch(new SimpleEvent(type));
    }

    /**
     * Регистрация слушателя
     */
    @Override
    public void addListener(String evtType, EventListener evtListener) {
        synchronized (listeners) {
            CopyOnWriteArrayList<EventListener> list = listeners.get(evtType);
            if (list == null) {
                list = new CopyOnWriteArrayList<EventListener>();
                listeners.put(evtType, list);
            }
            // Adding the same listener twice registers it twice, and it is then called twice per
            // event.
            list.add(evtListener);
        }
    }

    /**
     * Проверяет наличие слушателя
     */
    @Override
    public boolean hasListener(String evtType, EventListener evtListener) {
        synchronized (listeners) {
            CopyOnWriteArrayList<EventListener> list = listeners.get(evtType);
            return list == null ? false : list.contains(evtListener);
        }
    }

    /**
     * Удаление слушателя
     */
    @Override
    public void removeListener(String evtType, EventListener evtListener) {
        synchronized (listeners) {
            CopyOnWriteArrayList<EventListener> list = listeners.get(evtType);
            if (list != null) {
                // Removes one occurrence only, so a listener added twice stays registered once.
                list.remove(evtListener);
                // если пустой удаляем весь список
                if (list.size() == 0) {
                    listeners.remove(evtType);
                }
            }
        }
    }


}
