/*
 * Supplies each item's two mark texts, two mark colours and two titles for display.
 */
package cn.zendarel.miguhui.information.view;

public interface AutoScrollData<T> {

    String getMarkText(T item);
    String getMarkText1(T item);

    String getMarkColor(T item);
    String getMarkColor1(T item);

    String getTextTitle(T item);
    String getTextTitle1(T item);
}
