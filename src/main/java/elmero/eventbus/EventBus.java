package elmero.eventbus;

public class EventBus {
}
