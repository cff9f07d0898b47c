package elmero.widget;

public class SlideMenu {
}
