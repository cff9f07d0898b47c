/*
 * Describes one live program on a node with string start and end times, and compares two programs
 * by programid, nodeid, starttime and endtime, ignoring livename.
 */
package elmero.video.data;

import android.text.TextUtils;

import elmero.proguard.IProguard;

public class Live implements IProguard.ProtectMembers{
    public String livename;
    public String programid;
	public String nodeid;
	public String starttime;
	public String endtime;
    
	@Override
	public boolean equals(Object o) {
	    if (this == o) {
	        return true;
	    }
	    if (!(o instanceof Live) || (o == null)) {
            return false;
        }
	    
	    boolean programIdIsEqual = false;
	    boolean nodeIdIsEqual = false;
	    boolean startTImeIsEqual = false;
	    boolean endTimeIsEqual = false;
	    
	    final Live other = (Live) o;
	    
	    // Each of the four fields is compared alike: null or empty here matches only null or empty
	    // there, otherwise String.equals decides; for example programid "" and null are equal, "7"
	    // and null are not.
	    if (TextUtils.isEmpty(programid)) {
	        programIdIsEqual = TextUtils.isEmpty(other.programid);
	    }
	    else if (programid.equals(other.programid)) {
	        programIdIsEqual = true;
	    }
	    
	    if (TextUtils.isEmpty(nodeid)) {
            nodeIdIsEqual = TextUtils.isEmpty(other.nodeid);
        }
        else if (nodeid.equals(other.nodeid)) {
            nodeIdIsEqual = true;
        }
	    
	    if (TextUtils.isEmpty(starttime)) {
	        startTImeIsEqual = TextUtils.isEmpty(other.starttime);
        }
        else if (starttime.equals(other.starttime)) {
            startTImeIsEqual= true;
        }
	    
	    if (TextUtils.isEmpty(endtime)) {
            endTimeIsEqual = TextUtils.isEmpty(other.endtime);
        }
        else if (endtime.equals(other.endtime)) {
            endTimeIsEqual= true;
        }
	    
	    // All four must match; the times are compared as raw strings, so the same time written in
	    // two formats counts as different.
	    return programIdIsEqual && nodeIdIsEqual && startTImeIsEqual && endTimeIsEqual;
	}
}
