package elmero.uiframe.baseactivity;

public class TitleBarHolder {
}
