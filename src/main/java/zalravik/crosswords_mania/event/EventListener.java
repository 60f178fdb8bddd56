package zalravik.crosswords_mania.event;

/**
 * Прослушивание событий
 */

public interface EventListener {
    /**
     * действие при наступлении события
     * @param event событие
      */
    void onEvent(Event event);
}
