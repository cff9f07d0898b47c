package elmero.eventbus;

/** Receives the events an observer subscribed to. */
public interface ObserverCallback {
    /**
     * @param observer the object that subscribed
     * @param event    the posted event
     */
    void handleBusEvent(Object observer, Object event);
}
