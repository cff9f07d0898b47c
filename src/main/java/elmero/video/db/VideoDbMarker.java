package elmero.video.db;

/**
 * Declares no members, so it can only serve as a type to implement or refer to.
 */
public interface VideoDbMarker {
}
