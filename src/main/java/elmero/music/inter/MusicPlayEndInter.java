/*
 * Two-callback listener: an argument-free end signal, and a notification taking an id and an int.
 */
package elmero.music.inter;

public interface MusicPlayEndInter {
	public void playMusicEnd();
	public void musicNotiChange(String aid,int play);
}
