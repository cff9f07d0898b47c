package elmero.uiframe.baseactivity;

public interface IActivityObserver {
}
