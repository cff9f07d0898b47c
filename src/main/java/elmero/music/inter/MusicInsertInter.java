/*
 * Declares a one-method, argument-free callback for reporting a successful insert.
 */
package elmero.music.inter;

public interface MusicInsertInter {
	void insertSuccess();
}
