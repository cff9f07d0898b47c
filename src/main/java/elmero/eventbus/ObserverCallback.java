package elmero.eventbus;

public interface ObserverCallback {
}
