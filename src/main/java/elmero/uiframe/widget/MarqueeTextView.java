package elmero.uiframe.widget;

public class MarqueeTextView extends android.widget.TextView {
}
