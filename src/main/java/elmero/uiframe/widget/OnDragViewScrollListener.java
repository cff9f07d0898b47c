package elmero.uiframe.widget;

public interface OnDragViewScrollListener {
    void onScoll(int scrollY);

    void onLayout(int height);
}
