package elmero.uiframe.baseactivity;

public class LocalActivityManagerBugFixed extends android.app.LocalActivityManager {
}
