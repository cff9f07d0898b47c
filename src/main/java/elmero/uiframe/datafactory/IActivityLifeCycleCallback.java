package elmero.uiframe.datafactory;

public interface IActivityLifeCycleCallback {
}
