package elmero.util.drawable;

public class RecycledAnimationDrawable {
}
