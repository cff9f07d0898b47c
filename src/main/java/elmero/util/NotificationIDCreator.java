package elmero.util;

/**
 * Notification ids that do not clash between the kinds of notification: the kind in the high
 * bits, the number within the kind in the low 24 bits.
 */
public final class NotificationIDCreator {
    public static final int NTCLS_GENERAL = 1;
    public static final int NTCLS_SERVICE = 2;
    public static final int NTCLS_DOWNLOAD = 3;
    public static final int NTCLS_UPGRADE = 4;
    public static final int NTCLS_RECOMMEND = 5;

    private NotificationIDCreator() {
    }

    public static int generateNotificationID(int notificationClass, long number) {
        return (notificationClass << 24) | (int) (number & 0xFFFFFF);
    }
}
