package elmero.uiframe.widget;

public interface ViewPagerDecor {
}
