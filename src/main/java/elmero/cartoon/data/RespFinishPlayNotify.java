/*
 * Response to a finish-play notification; it carries only the base result fields.
 */
package elmero.cartoon.data;

public class RespFinishPlayNotify extends RespBase{
	public RespFinishPlayNotify() {
		
	}
}
