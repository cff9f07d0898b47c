package elmero.uiframe.activity;

public class DefaultDeniedPermissionHandler {
}
