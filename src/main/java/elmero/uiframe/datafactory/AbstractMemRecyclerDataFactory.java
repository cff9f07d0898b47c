package elmero.uiframe.datafactory;

public abstract class AbstractMemRecyclerDataFactory extends AbstractRecyclerDataFactory {
}
