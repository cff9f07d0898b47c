package elmero.uiframe.datafactory;

public abstract class AbstractXMLExpandableListDataFactory extends AbstractMemExpandableListDataFactory {
}
