/*
 * Plain holder for one ring download record. Each field is a string that starts null and is
 * assigned from the element named in its comment, with sample values shown there.
 */
package elmero.music.datamodel;

import elmero.proguard.IProguard;

public class CmdDownloadRingQtInfo implements IProguard.ProtectMembers
{
	// <prompt>删除彩印图片</prompt>
		public String prompt = null; 

		// <price>1.00</price>
		public String price = null;

		// <filesize>399844</filesize>
		public String filesize = null;

		// <durl>/mfs4/sns_song/4/4/86959432</durl>
		public String durl = null;
		
		// <des>Shakin' It Up</des>
		public String des = null;
		
		public String singer = null;
 
		// <province>bj</province>
		public String province = null;
				
		public String copyright = null;
				
		public String validate = null;
				
		public String demoUrl = null;
}
