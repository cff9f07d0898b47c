package elmero.widget;

public interface IRecycledImageView {
}
