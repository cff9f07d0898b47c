package elmero.uiframe.item;

public class BaseMenuItemData {
}
