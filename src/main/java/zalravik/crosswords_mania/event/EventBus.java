package zalravik.crosswords_mania.event;

/**
 * События
 */

public interface EventBus {
    /**
     *  Диспатчим сообщение
     * @param e событие
     */
    void dispatch(Event e);

    /**
     * Добавляем слушателя
     * @param evtType TYPE сообщения
     * @param evtListender  Слушатель
     */
    void addListener(String evtType, EventListener evtListender);

    /**
     * Проверяем слушатель на наличие
     * @param evtType TYPE сообщения
     * @param evtListener Слушатель
     * @return true если слушатель присоединен к событию с заданным типом
     */
    boolean hasListener(String evtType, EventListener evtListener);

    /**
     * Удаляем слушателя
     * @param evtType TYPE сообщения
     * @param evtListener Слушатель
     */
    void removeListener(String evtType, EventListener evtListener);

}
