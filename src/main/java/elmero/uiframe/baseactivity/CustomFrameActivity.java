package elmero.uiframe.baseactivity;

public class CustomFrameActivity extends FrameActivity {
}
