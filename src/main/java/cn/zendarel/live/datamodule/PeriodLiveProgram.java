/*
 * A named period with its programs; the constructor sets the list to an empty one.
 */
package cn.zendarel.live.datamodule;

import java.util.ArrayList;

public class PeriodLiveProgram {

	public String periodname;
	public ArrayList<ProgramItem> programs;

	public PeriodLiveProgram() {
		programs = new ArrayList<ProgramItem>();
	}

}
