/*
 * Maps character positions in a line to byte offsets in the source text, encoded with
 * mStrCharsetName, and back again; for a paragraph head, the first two characters count for no
 * bytes. For example, with a start of 100, the text "ab中" in UTF-8 and no head, index 2 gives
 * 100+5-1=104, and 104 maps back to 2.
 */
package reader.framework.compoment;

import java.io.UnsupportedEncodingException;

public class ByteLineLabel extends LineLabel {

	public ByteLineLabel(String text, int startTextIndex,float width,float height) {
		super(text, startTextIndex,width,height);
	}

	public int getTextIndexByIndex(int index) {
		String subText = isParagraphHead ? (new String(mText.substring(2, index+1))) : (new String(mText.substring(0,index+1))) ;
		int result = mStartTextIndex;
		try {
			result = mStartTextIndex + subText.getBytes(mStrCharsetName).length -1 ;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public int getIndexByTextIndex(int textIndex) {
		int index = 0;
		try {
			String tmpStr = isParagraphHead ? (new String(mText.substring(2))) : (new String(mText.substring(0)));
			byte[] tmp = tmpStr.getBytes(mStrCharsetName);
			byte[] temp = new byte[textIndex - mStartTextIndex + 1];
			System.arraycopy(tmp, 0, temp, 0, temp.length);
			String subStr = new String(temp, mStrCharsetName);
			index = subStr.length() -1;
			if(isParagraphHead){
				index += 2;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return index;
	}

}
