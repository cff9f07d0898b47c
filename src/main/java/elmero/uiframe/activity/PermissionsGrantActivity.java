package elmero.uiframe.activity;

public class PermissionsGrantActivity extends android.app.Activity {
}
