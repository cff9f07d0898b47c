package elmero.uiframe.widget;

public class NoTitleBar {
}
