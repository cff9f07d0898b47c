package app.auth;

/**
 * State of the operator's pay SDK for the pay type screen: initialised once (InitCallback), and
 * whether the user cancelled its payment.
 */
public final class SdkInitState {
    private static final SdkInitState INSTANCE = new SdkInitState();

    public boolean initialized;
    public boolean cancelFlag;

    public static SdkInitState getInstance() {
        return INSTANCE;
    }
}
