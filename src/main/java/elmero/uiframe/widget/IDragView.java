package elmero.uiframe.widget;

/**
 * A container whose top part drags away over a list inside it (ScrollViewGroup,
 * DragTabPagerHost); DragListView asks it how far it may scroll.
 */
public interface IDragView {
    int getScrollHeight();

    int getReversedHeight();

    int getHeaderHeight();
}
