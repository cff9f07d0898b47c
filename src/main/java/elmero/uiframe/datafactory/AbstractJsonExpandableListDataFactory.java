package elmero.uiframe.datafactory;

public abstract class AbstractJsonExpandableListDataFactory extends AbstractMemExpandableListDataFactory {
}
