/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package elmero.music.param;

public class MusicCommandManager {

}
