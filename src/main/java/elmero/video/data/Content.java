/*
 * Describes one content item under a node and defines equality by contentId and nodeId only, so
 * name, logo, description, nodeName and liveType never affect equals.
 */
package elmero.video.data;

import android.text.TextUtils;

import elmero.proguard.IProguard;

public class Content implements IProguard.ProtectMembers{
	public String name;
	public String logo;
	public String description;
	public String contentId;
    public String nodeId;
    public String nodeName;
    public int liveType;
	
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Content) || (o == null)) {
            return false;
        }
        
        boolean cIsEqual = false;
        boolean pIsEqual = false;
        
        final Content other = (Content) o;
        
        // Null and empty count as the same: a null contentId matches an empty "" one, while a
        // non-empty ID needs an exact String.equals match; nodeId below follows the same rule.
        if (TextUtils.isEmpty(contentId)) {
            cIsEqual = TextUtils.isEmpty(other.contentId);
        }
        else if (contentId.equals(other.contentId)) {
            cIsEqual = true;
        }
        
        if (TextUtils.isEmpty(nodeId)) {
            pIsEqual = TextUtils.isEmpty(other.nodeId);
        }
        else if (nodeId.equals(other.nodeId)) {
            pIsEqual = true;
        }
        
        return cIsEqual && pIsEqual;
    }
}
