package elmero.util;

public class NotificationIDCreator {
}
