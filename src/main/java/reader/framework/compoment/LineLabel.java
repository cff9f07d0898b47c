/*
 * Lays out, draws and hit-tests a block of text wrapped into lines. calSize splits mText with
 * Paint.breakText into inclusive {first, last} offset pairs in mLineTextIndexs, drops the lines
 * that exceed the height limit from the end or the start according to mCalType, and then fills in
 * any missing size. doDraw walks the same pairs to draw each line, an underline when a ListLink is
 * set, a selection rectangle and red label underlines. Local offsets into mText map to indices in
 * the wider text through mStartTextIndex. calSize must run before doDraw, getTouchPointIndex or
 * the position lookups, because it creates mLineTextIndexs.
 */
package reader.framework.compoment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;

import cn.zendarel.reader.datamodule.Label;
import cn.zendarel.reader.datamodule.ListLink;

import java.util.Iterator;
import java.util.Vector;

public class LineLabel extends Compoment {
    /**
     * Kept equal to mText's length and updated when calSize trims the text; zero makes doDraw
     * return early and blocks select mode.
     */
    private int textLength;
    public boolean isParagraphHead;
    private float lineSpacing;
    /**
     * One entry per wrapped line, each an inclusive {first, last} pair of offsets into mText;
     * rebuilt on every calSize call.
     */
    public Vector<int[]> mLineTextIndexs;
    /**
     * 0 keeps the leading lines when trimming to the height limit; any other value keeps the
     * trailing lines and rebases their offsets to start at 0.
     */
    public int mCalType;
    private boolean hasListLink;
    private ListLink listLink;
    /**
     * Offset of mText's first character in the wider text, added or subtracted by
     * getTextIndexByIndex and getIndexByTextIndex.
     */
    protected int mStartTextIndex;
    protected int mEndTextIndex;
    /**
     * Inclusive {start, end} local offsets, created lazily by either setter and clamped by both to
     * the range [0, textLength - 1].
     */
    private int[] selectedIndex;
    protected String mStrCharsetName = "UTF-8";

    private int pageOrder;
    /**
     * Number of characters that calSize cut from mText when it dropped lines.
     */
    private int leftTextLength;

    /**
     * Inclusive ranges in wider-text indices, not local offsets, so drawHightLight converts each
     * line's bounds before comparing.
     */
    protected Vector<int[]> mLabelTextIndexs;
    private Vector<Label> labels;

    public final static int START_SELECTMODE = 0;
    public final static int END_SELECTMODE = 1;
    public final static int ALL_SELECTMODE = 2;
    public final static int NONE_SELECTMODE = 3;

    protected String mText;
    protected Paint mPaint;

    public LineLabel(String text, int colour, float textSize, float lineSpacing) {
        this.mText = text;
        this.textLength = mText.length();
        // A paragraph head begins with two full-width spaces, and several methods skip these two
        // characters on the first line.
        this.isParagraphHead = text.startsWith("　　");
        this.lineSpacing = lineSpacing;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(colour);
        mPaint.setTextSize(textSize);
    }

    public void setCharsetName(String mCharsetName) {
        this.mStrCharsetName = mCharsetName;
    }

    public void setBold() {
        mPaint.setFakeBoldText(true);
    }

    public void setCalType(int type) {
        this.mCalType = type;
    }

    public void setTypeFace(Typeface tf) {
        mPaint.setTypeface(tf);
    }

    public void setTextIndex(int startTextIndex, int endTextIndex) {
        this.mStartTextIndex = startTextIndex;
        this.mEndTextIndex = endTextIndex;
    }


    public void setPageOrder(int order) {
        this.pageOrder = order;
    }

    public int getPageOrder() {
        return pageOrder;
    }

    public void setIsHightLight(boolean isHightLight) {

    }

    public void setListLink(ListLink listLink) {
        this.hasListLink = true;
        this.listLink = listLink;
    }

    public ListLink getListLink() {
        return listLink;
    }


    @Override
    public void doDraw(Canvas canvas) {
        // Empty text returns before anything is drawn, including the super draw.
        if (textLength == 0) {
            return;
        }
        super.doDraw(canvas);

        canvas.save();
        // After this translate, x and y in the loop are relative to the label, with padding as the
        // origin.
        canvas.translate(getAbsolutePositionX(), getAbsolutePositionY());

        float x = mPaddings[0];
        float y = mPaddings[1] ;
        for (int[] lineIndex : mLineTextIndexs) {
            // The stored end is inclusive, hence the + 1.
            String line = mText.substring(lineIndex[0], lineIndex[1] + 1);
            float descent = mPaint.getFontMetrics().ascent;
            // Ascent is negative, so subtracting it moves the baseline below y and puts the top of
            // the text near y.
            canvas.drawText(line, x, y-descent, mPaint);

            if (hasListLink) {
                float preLength = 0;
                // On the first line of a paragraph head the underline starts after the two indent
                // characters.
                if (isParagraphHead && mLineTextIndexs.indexOf(lineIndex) == 0) {
                    preLength = mPaint.measureText("　　");
                }
                float lineLength = preLength > 0 ? mPaint.measureText(line, 2, lineIndex[1] - lineIndex[0] + 1) : mPaint.measureText(line, 0, lineIndex[1] - lineIndex[0] + 1);
                // The underline sits 1 px below the bottom of the line box.
                canvas.drawLine(x + preLength, y + mPaint.getTextSize() + 1, x + preLength + lineLength, y + mPaint.getTextSize() + 1, mPaint);
            }
            if (mIsSelectMode) {
                int startPos = 0;
                int endPos = 0;
                // Four overlap cases: the line lies inside the selection, the selection lies
                // inside the line, the selection starts in the line, or it ends in the line;
                // otherwise -1 marks no overlap. Example: line {10, 19} and selection {15, 30}
                // fall to the third case, giving 15..19.
                if (lineIndex[0] >= selectedIndex[0] && lineIndex[1] <= selectedIndex[1]) {
                    startPos = lineIndex[0];
                    endPos = lineIndex[1];
                } else if (lineIndex[0] <= selectedIndex[0] && lineIndex[1] >= selectedIndex[1]) {
                    startPos = selectedIndex[0];
                    endPos = selectedIndex[1];
                } else if (selectedIndex[0] >= lineIndex[0] && selectedIndex[0] <= lineIndex[1]) {
                    startPos = selectedIndex[0];
                    endPos = lineIndex[1];
                } else if (selectedIndex[1] >= lineIndex[0] && selectedIndex[1] <= lineIndex[1]) {
                    startPos = lineIndex[0];
                    endPos = selectedIndex[1];
                } else {
                    startPos = -1;
                    endPos = -1;
                }
                if (x != -1 && endPos != -1) {

                    // Widths are measured from the start of the line, so startX stops before
                    // startPos, and endPos + 1 includes the last selected character.
                    float startX = x + mPaint.measureText(mText,
                            lineIndex[0], startPos);
                    float endX = x + mPaint.measureText(mText,
                            lineIndex[0], endPos + 1);
                    float startY = y;
                    float endY = y + mPaint.getTextSize();
                    Paint p = new Paint();
                    p.setColor(0x66CAE1FF);
                    canvas.drawRect(startX, startY, endX, endY, p);
                }
            }

            drawHightLight(canvas, x, y, lineIndex);

            // Each row advances by one text size plus the spacing, the same step that
            // getTouchPointIndex and getYByIndex use.
            y += mPaint.getTextSize() + lineSpacing;
        }

        canvas.restore();
    }

    public void drawHightLight(Canvas canvas, float x, float y, int[] lineIndex) {
        // Working on a copy keeps the indent skip below from changing the stored line entry.
        int[] index = new int[]{lineIndex[0], lineIndex[1]};
        if (mLabelTextIndexs == null) {
            return;
        }

        if (isParagraphHead && mLineTextIndexs.indexOf(lineIndex) == 0) {
            index[0] += 2;
        }


        int startIndex = -1;
        int endIndex = -1;
        // Line bounds become wider-text indices so they can be compared with mLabelTextIndexs.
        int startHightLight = getTextIndexByIndex(index[0]);
        int endHightLight = getTextIndexByIndex(index[1]);

        for (int[] textIndex : mLabelTextIndexs) {
            if (startHightLight >= textIndex[0] && endHightLight <= textIndex[1]) {
                startIndex = startHightLight;
                endIndex = endHightLight;
            }else if( startHightLight <= textIndex[0] && endHightLight >= textIndex[1]){
                startIndex = textIndex[0];
                endIndex = textIndex[1];
            }else if (textIndex[0] >= startHightLight && textIndex[0] <= endHightLight) {
                startIndex = textIndex[0];
                endIndex = endHightLight;
            } else if (textIndex[1] >= startHightLight && textIndex[1] <= endHightLight) {
                startIndex = startHightLight;
                endIndex = textIndex[1];
            }
            if (startIndex != -1 && endIndex != -1) {
                // The indices are converted back to local offsets so the width can be measured
                // from the start of the line.
                float startX = x + mPaint.measureText(mText,
                        lineIndex[0], getIndexByTextIndex(startIndex));
                float endX = x + mPaint.measureText(mText,
                        lineIndex[0], getIndexByTextIndex(endIndex) + 1);
                float startY = y + mPaint.getTextSize();
                float endY = startY;

                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setColor(Color.RED);
                p.setStrokeWidth(5);

                canvas.drawLine(startX, 2 + startY, endX, 2 + endY, p);
            }
        }
    }

    /**
     * 计算大小后把超过区域的文字清除
     */
    @Override
    public void calSize(float maxWidth, float maxHeight) {
        super.calSize(maxWidth, maxHeight);

        mLineTextIndexs = new Vector<int[]>();

        int start = 0;
        float realMaxWidth = 0;
        while (start < textLength) {

            int breakLength;
            if (mMaxWidth != 0) {
                // breakText returns how many characters from start fit in the content width. It is
                // forced up to 1 so that a glyph wider than the width still advances start and the
                // loop ends.
                breakLength = mPaint.breakText(mText, start, textLength, true, mMaxWidth - getHorizonPadding(), null);
                if (breakLength == 0) {
                    breakLength = 1;
                }
            } else {
                // A zero max width means no wrapping, so the whole text becomes one line.
                breakLength = textLength;
            }
            // Example: start 0 with breakLength 12 gives {0, 11}, and the next line starts at 12.
            int[] index = {start, start + breakLength - 1};

            float width = mPaint.measureText(mText, index[0], index[1] + 1);
            realMaxWidth = width > realMaxWidth ? width : realMaxWidth;

            mLineTextIndexs.add(index);
            start += breakLength;
        }
        int deleteSize = 0;
        // Finds the largest line count i whose height i*size + (i-1)*spacing fits the height
        // limit. With size 20, spacing 10, a limit of 100 and 5 lines, i=4 needs 110 and i=3 needs
        // 80, so deleteSize is 2.
        if (mMaxHeight != 0) {

           for (int i = mLineTextIndexs.size(); i >= 0; i--) {
                float height = mPaint.getTextSize() * i + lineSpacing * (i - 1);
                if (height <= mMaxHeight - getVerticalPadding()) {
                    deleteSize = mLineTextIndexs.size() - i;
                    break;
                }
            }
        }


        if (mCalType == 0) {
            for (int j = deleteSize; j > 0; j--) {
                mLineTextIndexs.remove(mLineTextIndexs.size() - 1);
            }
        } else {
            for (int j = deleteSize; j > 0; j--) {
                mLineTextIndexs.remove(0);
            }
        }
        int textIndexStart = 0 ;
        // The text is cut only when lines were dropped. isParagraphHead is checked again because
        // the kept text may no longer start with the indent.
        if (mLineTextIndexs.size() > 0 && deleteSize > 0) {
            textIndexStart = mLineTextIndexs.get(0)[0];
            int textIndexEnd = mLineTextIndexs.get(mLineTextIndexs.size() - 1)[1];
            mText = new String(mText.substring(textIndexStart, textIndexEnd + 1));
            isParagraphHead = mText.startsWith("　　");
            int temp = textLength ;
            textLength = mText.length();
            leftTextLength = temp-textLength;
            // When mCalType is 0 the first kept line starts at 0, so no shift is needed. Otherwise
            // kept lines {30, 44} and {45, 59} become {0, 14} and {15, 29}.
            if(mCalType != 0){
                // 把上一页显示内容自动游标减到0
                Iterator<int[]> iterator = mLineTextIndexs.iterator();
                while(iterator.hasNext()){
                    int[] next = iterator.next();
                    next[0] = next[0]-textIndexStart;
                    next[1] = next[1]-textIndexStart;
                }
            }
        }

        // When every line is dropped, the text is emptied so that doDraw and setIsSelectMode treat
        // the label as empty.
        if (mLineTextIndexs.size() == 0) {
            mText = "";
            textLength = 0;
        }

        // Only dimensions that are still zero are filled in. With no lines the height still
        // includes one lineSpacing.
        if (mHeight == 0) {
            float textHeight = mPaint.getTextSize() * mLineTextIndexs.size();
            float linespace;
            if (mLineTextIndexs.size() > 0) {
                linespace = (mLineTextIndexs.size() - 1) * lineSpacing;
            } else {
                linespace = lineSpacing;
            }
            mHeight = textHeight + linespace + getVerticalPadding();
        }
        if (mWidth == 0) {
            // realMaxWidth was measured over all lines before trimming.
            mWidth = realMaxWidth + getHorizonPadding();
        }

    }

    public void setStartIndex(int index) {
        if (selectedIndex == null) {
            selectedIndex = new int[2];
        }
        // Example: with textLength 50, an index of 70 is stored as 49 and -3 is stored as 0.
        if (index < 0) {
            selectedIndex[0] = 0;
        } else if (index > textLength - 1) {
            selectedIndex[0] = textLength - 1;
        } else {
            selectedIndex[0] = index;
        }
    }

    public void setEndIndex(int index) {
        if (selectedIndex == null) {
            selectedIndex = new int[2];
        }
        if (index < 0) {
            selectedIndex[1] = 0;
        } else if (index > textLength - 1) {
            selectedIndex[1] = textLength - 1;
        } else {
            selectedIndex[1] = index;
        }
    }

    public String getText() {
        return mText;
    }

    public int getLength() {
        return textLength;
    }

    // 获取点击点所指向的文字下标
    public int getTouchPointIndex(float x, float y) {
        int lineSize = mLineTextIndexs.size();
        float startY = getAbsolutePositionY() + mPaddings[1];
        float startX = getAbsolutePositionX() + mPaddings[0];

        int lineIndex = 0;
        for (int i = 0; i < lineSize; i++) {
            if (startY + i * mPaint.getTextSize() + i * lineSpacing <= y && y < startY + (i + 1) * mPaint.getTextSize() + (i + 1) * lineSpacing) {
                lineIndex = i;
                break;
            }
        }

        int[] lineTextIndex = mLineTextIndexs.get(lineIndex);
        // The first line of a paragraph head starts after the two indent characters.
        int textIndex = lineIndex == 0 && isParagraphHead ? lineTextIndex[0] + 2 : lineTextIndex[0];
        // 判断行结束位置
        if (x > startX + mPaint.measureText(mText, lineTextIndex[0], lineTextIndex[1] + 1)) {
            textIndex = lineTextIndex[1];
        } else {
            int index = textIndex;

            // Looks for the character whose horizontal span strictly contains x. If x lands
            // exactly on a boundary or left of the first character, textIndex keeps the line's
            // starting value.
            while (index <= lineTextIndex[1]) {
                float nextTextX = startX + mPaint.measureText(mText, lineTextIndex[0], index+1);
                float pre = startX + mPaint.measureText(mText, lineTextIndex[0], index);
                if (x > pre && x < nextTextX) {
                    textIndex = index;
                    break;
                }
                index++;
            }
        }
        return textIndex;
    }

    public float getXByIndex(int index) {
        float startX = getAbsolutePositionX();
        float paddingLeft = startX + mPaddings[0];

        float x = 0;
        for (int[] textIndex : mLineTextIndexs) {
            // Accepting end + 1 allows a position after the last character. An offset that begins
            // a wrapped line therefore matches the end of the previous line first. The result is 0
            // when no line matches.
            if (textIndex[0] <= index && index <= textIndex[1] + 1) {
                x = paddingLeft + mPaint.measureText(mText, textIndex[0], index);
                break;
            }
        }
        return x;
    }

    public float getYByIndex(int index) {
        float startY = getAbsolutePositionY();
        float paddingTop = startY + mPaddings[1];

        float y = 0;
        for (int[] textIndex : mLineTextIndexs) {
            // Only the inclusive range counts here. The result is the top of that row, or 0 when
            // no line holds the offset.
            if (textIndex[0] <= index && index <= textIndex[1]) {
                int lineNo = mLineTextIndexs.indexOf(textIndex);
                y = paddingTop + lineNo * mPaint.getTextSize() + lineNo * lineSpacing;
                break;
            }
        }
        return y;
    }

    public int getTextIndexByIndex(int index) {
        return mStartTextIndex + index;
    }

    @Override
    public void release() {
        mText = null;
    }

    @Override
    public String getSelectedText() {
        if (selectedIndex != null) {
            // The end is inclusive, hence the + 1.
            return new String(mText.substring(selectedIndex[0], selectedIndex[1] + 1));
        } else {
            return super.getSelectedText();
        }
    }

    public int getStartTextIndex() {
        return mStartTextIndex;
    }

    public int getEndTextIndex() {
        return mEndTextIndex;
    }

    public int getStartIndex() {
        // First local offset past the paragraph indent.
        return isParagraphHead ? 2 : 0;
    }

    public void addLabelTextIndex(int[] labelTextIndex) {
        if (mLabelTextIndexs == null) {
            mLabelTextIndexs = new Vector<int[]>();
        }
        mLabelTextIndexs.add(labelTextIndex);
    }

    public void addLabel(Label label) {
        if (labels == null) {
            labels = new Vector<Label>();
        }
        labels.add(label);
    }

    public int[] getSelectedIndex() {
        return selectedIndex;
    }


    public int getLeftTextLength() {
        return leftTextLength;
    }

    public Label getLabel(PointF currentPointF) {
        if (labels != null) {
            // Touch point to local offset to wider-text index. Labels are searched newest first,
            // so a later-added label wins where ranges overlap.
            int mTextIndex = getTextIndexByIndex(getTouchPointIndex(currentPointF.x, currentPointF.y));
            int size = labels.size();
            for (int i = size-1 ;i>=0 ;i--  ) {
                Label label = labels.get(i);
                if (label.isTheLabel(mTextIndex))
                    return label;
            }
        }
        return null;
    }

    public int getIndexByTextIndex(int textIndex) {
        return textIndex - mStartTextIndex;
    }

    @Override
    public void setIsSelectMode(boolean isSelectMode) {
        super.setIsSelectMode(isSelectMode);
        // An empty label cannot enter select mode, whatever the caller asked for.
        if(textLength==0){
            mIsSelectMode = false ;
        }
    }
}
