package elmero.uiframe.baseactivity;

public interface ITitleBar {
}
