package elmero.uiframe.datafactory;

public abstract class AsyncListDataLoader {
}
