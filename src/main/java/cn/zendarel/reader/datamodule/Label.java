/*
 * Label data is kept as comma-separated lists read in parallel, so one mark can span several
 * pages. Entry i of pageOrder gives the page, and entry i of starTextIndex and endTextIndex give
 * the start and end text indexes on that page.
 */
package cn.zendarel.reader.datamodule;

import elmero.proguard.IProguard;

import reader.framework.compoment.LineLabel;

/**
 * 书签实体类
 */
public class Label implements IProguard.ProtectMembers {

    public String booklabel;
    public String chapterId;
    public String contentId;
    public String starTextIndex;
    public String endTextIndex;
    public String pageOrder;

    /**
     * 判断给定的文本索引是否落在某一段标记范围内
     */
    public boolean isTheLabel(int starttextindex) {

	// Checks every start/end pair with inclusive bounds. For starts "10,50" and ends "20,60",
	// index 55 matches the second pair, but 30 matches neither.
	boolean islabel = false;

	String[] starttextindexs = starTextIndex.split(",");
	String[] endtextindexs = endTextIndex.split(",");
	for (int ii = 0; ii < starttextindexs.length; ii++) {
	    int startindex = Integer.parseInt(starttextindexs[ii]);
	    int endtindex = Integer.parseInt(endtextindexs[ii]);
	    if ((starttextindex >= startindex) && (starttextindex <= endtindex)) {
		islabel = true;
		break;
	    }
	}

	return islabel;
    }

    public void setLabel(LineLabel line) {
	

	String[] pageOrders = pageOrder.split(",");
	int pageIndex = -1;
	for (int ii = 0; ii < pageOrders.length; ii++) {
	    int order = Integer.parseInt(pageOrders[ii]);
	    if (order == line.getPageOrder()) {
		pageIndex = ii;
		break;
	    }
	}

	if (pageIndex != -1) {
	    String[] starttextindexs = starTextIndex.split(",");
	    String[] endtextindexs = endTextIndex.split(",");

	    int startindex = Integer.parseInt(starttextindexs[pageIndex]);
	    int endtindex = Integer.parseInt(endtextindexs[pageIndex]);

	  // A pair is attached when its start or its end falls inside the line, or when it covers the
	  // whole line; for example, range 5..40 covers a line spanning 10..20.
	  if ((startindex >= line.getStartTextIndex()
			&& startindex <= line.getEndTextIndex())
			|| (endtindex >= line.getStartTextIndex()
				&& endtindex <= line.getEndTextIndex())
			|| (startindex < line.getStartTextIndex() && endtindex > line
				.getEndTextIndex())) {

		int[] index = new int[2];
		index[0] = startindex;
		index[1] = endtindex;
		line.addLabelTextIndex(index);
		line.addLabel(this); 

	    } 

	}

    }
}
