package elmero.uiframe.baseactivity;

public class ExpandableListFrameActivity extends AbstractBrowserActivity {
}
