package elmero.uiframe.widget;

public interface IDragView {
}
