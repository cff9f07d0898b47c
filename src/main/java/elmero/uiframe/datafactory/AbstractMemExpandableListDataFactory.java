package elmero.uiframe.datafactory;

public abstract class AbstractMemExpandableListDataFactory extends AbstractExpandableListDataFactory {
}
