package elmero.uiframe.widget;

public interface OnDragViewScrollListener {
}
