package elmero.uiframe.baseactivity;

public class ListFrameActivity extends AbstractBrowserActivity {
}
