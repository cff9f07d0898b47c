/*
 * Declares a single argument-free callback, playNextMusic, that returns nothing.
 */
package elmero.music.inter;

public interface PlayNextMusicInter {
	void playNextMusic();
}
