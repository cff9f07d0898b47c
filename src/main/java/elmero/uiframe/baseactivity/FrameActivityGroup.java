package elmero.uiframe.baseactivity;

public class FrameActivityGroup extends FrameActivity {
}
