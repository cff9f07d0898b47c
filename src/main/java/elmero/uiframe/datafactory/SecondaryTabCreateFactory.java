package elmero.uiframe.datafactory;

public abstract class SecondaryTabCreateFactory extends AbstractTabCreateFactory {
}
