package elmero.uiframe.datafactory;

public abstract class AbstractJsonRecyclerDataFactory extends AbstractMemRecyclerDataFactory {
}
