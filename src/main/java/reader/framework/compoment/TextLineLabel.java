/*
 * A LineLabel whose overrides map between local offsets and wider-text indices using the same
 * mStartTextIndex shift as the base class.
 */
package reader.framework.compoment;

public class TextLineLabel extends LineLabel {

    public TextLineLabel(String text, int colour, float textSize,
                         float lineSpacing) {
        super(text, colour, textSize, lineSpacing);
    }

    @Override
    public int getTextIndexByIndex(int index) {
        return mStartTextIndex + index;
    }

    @Override
    public int getIndexByTextIndex(int textIndex) {
        return textIndex - mStartTextIndex;
    }

}
