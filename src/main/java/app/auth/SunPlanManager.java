package app.auth;

/**
 * Whether the operator's pay plan is on for this run (ConfirmPay asks its policy before the pay
 * type screen, and exits it with the app). Off unless the host turns it on.
 */
public final class SunPlanManager {
    private static final SunPlanManager INSTANCE = new SunPlanManager();

    public boolean sunPlanEnabled;

    public static SunPlanManager getInstance() {
        return INSTANCE;
    }
}
