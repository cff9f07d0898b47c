package elmero.widget.slidingmenu;

public class SlidingMenu {
}
