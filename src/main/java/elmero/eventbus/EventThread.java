package elmero.eventbus;

public enum EventThread {
}
