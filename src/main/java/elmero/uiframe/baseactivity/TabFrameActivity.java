package elmero.uiframe.baseactivity;

public class TabFrameActivity extends AbstractBrowserActivity {
}
