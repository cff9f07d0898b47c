/*
 * A LineLabel for titles whose isCommonLine always returns false, whatever height it is given.
 */
package reader.framework.compoment;

public class TitleLabel extends LineLabel {

	public TitleLabel(String text, int colour, float textSize, float lineSpacing) {
		super(text, colour, textSize, lineSpacing);
	}
	
	@Override
	public boolean isCommonLine(float height) {
		return false;
	}
}
