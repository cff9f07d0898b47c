package elmero.uiframe.datafactory;

public abstract class AbstractMemListDataFactory extends AbstractListDataFactory {
}
