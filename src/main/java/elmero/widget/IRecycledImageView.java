package elmero.widget;

/**
 * Marks an image view that counts the references of the bitmaps it shows (see
 * elmero.imageloader.BitmapReference), so that a bitmap is recycled only when no view shows it.
 */
public interface IRecycledImageView {
}
