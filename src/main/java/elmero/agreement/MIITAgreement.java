package elmero.agreement;

import android.content.Context;

import elmero.util.ReflectHelper;

/**
 * Whether the user has signed the service agreement that must come before any network use.
 * The app keeps the answer (cn.zendarel.miguhui.util.MittUtil, signed from the splash screen);
 * the framework asks it by name, as it does for the app's other hooks. Unsigned when the app
 * gives no answer.
 */
public final class MIITAgreement {
    private static final String APP_AGREEMENT_CLASS = "cn.zendarel.miguhui.util.MittUtil";

    private MIITAgreement() {
    }

    public static boolean checkSignedContract(Context context) {
        Object signed = ReflectHelper.callStaticMethod(APP_AGREEMENT_CLASS, "isContractSigned",
                new Class[] { Context.class }, new Object[] { context });
        return Boolean.TRUE.equals(signed);
    }
}
