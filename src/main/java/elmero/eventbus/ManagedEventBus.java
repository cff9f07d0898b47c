package elmero.eventbus;

public class ManagedEventBus {
}
