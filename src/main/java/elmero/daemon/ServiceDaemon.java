package elmero.daemon;

public class ServiceDaemon {
}
