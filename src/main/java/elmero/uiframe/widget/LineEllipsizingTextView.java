package elmero.uiframe.widget;

public class LineEllipsizingTextView extends android.widget.TextView {
}
