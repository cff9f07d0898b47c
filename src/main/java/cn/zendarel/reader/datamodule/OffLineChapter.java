/*
 * Holds an offline book's navigation tree in navMap and searches it depth-first. Each lookup walks
 * one level in order, tests a node before going into its children, and returns the first match.
 * saveChapterInfo flattens the tree into reading order, links each node to its neighbours, and
 * writes each node's bytes to its own file, named by id or by playOrder depending on setType.
 * navMap must be set before any public method runs.
 */
package cn.zendarel.reader.datamodule;

import android.text.TextUtils;

import java.util.Vector;

import elmero.proguard.IProguard;
import elmero.util.AspLog;
import elmero.util.Utils;

/**
 * 
 * 处理离线图书阅读的章节信息
 */
public class OffLineChapter implements IProguard.ProtectMembers {

    private static final String TAG = "OffLineChapter";
    
    /**
     * 离线阅读
     */
    public static final int sOfflineType = 0;
    
    /**
     * epub文件离线
     */
    public static final int sEpubType = 1;
    
    /**
     * Top-level entries of the tree. Every search iterates over it, so a null value throws.
     */
    public Vector<NavPoint> navMap;
    
    public String rootpath;
    
    public String docTitle;
    
    public String docAuthor;
    
    /**
     * Chooses how saveChapterInfo names the chapter files.
     */
    private int mType = sOfflineType;
    
    public void setType(int type) {
        mType = type;
    }
    
    public String getFirstChapterId() {
        return getFirstChapterId(navMap);
    }

    /**
     * Returns the id of the first node, in pre-order, that has content. A node with content wins
     * over its children. Returns null when no node has content.
     */
    private String getFirstChapterId(Vector<NavPoint> middleNavMap) {
        String rid = null;
        for (NavPoint point : middleNavMap) {
            if (point.content.size() > 0) {
                return point.id;
            } else if (point.navPoint.size() > 0) {
                rid = getFirstChapterId(point.navPoint);
                if (rid != null) {
                    return rid;
                }
            }
        }
        return rid;
    }

    public NavPoint getChapterInfoByChapterPath(String chapterPath) {
        return getChapterInfoByChapterPath(chapterPath, navMap);
    }

    /**
     * Matches by suffix: a src of "Text/ch1.html" matches "ch1.html". Entries with an empty src
     * are skipped, and a node's own spans are checked before its children.
     */
    private NavPoint getChapterInfoByChapterPath(String chapterPath, Vector<NavPoint> middleNavMap) {
        NavPoint rpoint = null;
        for (NavPoint point : middleNavMap) {
            for (Content c : point.content) {
                if (TextUtils.isEmpty(c.src)) {
                    continue;
                }
                if (c.src.endsWith(chapterPath)) {
                    return point;
                }
            }
            if (point.navPoint.size() > 0) {
                rpoint = getChapterInfoByChapterPath(chapterPath, point.navPoint);
                if (rpoint != null) {
                    return rpoint;
                }
            }
        }
        return rpoint;
    }

    public int getFirstChapterOrder() {
        return getFirstChapterOrder(navMap);
    }
    
    /**
     * Same walk as getFirstChapterId, but returns playOrder, or -1 when no node has content.
     */
    private int getFirstChapterOrder(Vector<NavPoint> middleNavMap) {
        int rorder = -1;
        for (NavPoint point : middleNavMap) {
            if (point.content.size() > 0) {
                return point.playOrder;
            } else if (point.navPoint.size() > 0) {
                rorder = getFirstChapterOrder(point.navPoint);
                if (rorder != -1) {
                    return rorder;
                }
            }
        }
        return rorder;
    }

    public NavPoint getChapterInfoByChapterOrder(int chapterOrder) {
        return getChapterInfoByChapterOrder(chapterOrder, navMap);
    }

    /**
     * Returns the first node in pre-order whose playOrder matches, even if that node has no
     * content of its own.
     */
    private NavPoint getChapterInfoByChapterOrder(int chapterOrder, Vector<NavPoint> middleNavMap) {
        NavPoint rpoint = null;
        for (NavPoint point : middleNavMap) {
            if (point.playOrder == chapterOrder) {
                return point;
            }
            if (point.navPoint.size() > 0) {
                rpoint = getChapterInfoByChapterOrder(chapterOrder, point.navPoint);
                if (rpoint != null) {
                    return rpoint;
                }
            }
        }
        return rpoint;
    }

    public NavPoint getChapterInfoByChapterId(String chapterId) {
        return getChapterInfoByChapterId(chapterId, navMap);
    }

    private NavPoint getChapterInfoByChapterId(String chapterId, Vector<NavPoint> middleNavMap) {
        NavPoint rpoint = null;
        for (NavPoint point : middleNavMap) {
            // The comparison ignores case; a null chapterId matches nothing, so the search returns
            // null.
            if (point.id.equalsIgnoreCase(chapterId)) {
                return point;
            }
            if (point.navPoint.size() > 0) {
                rpoint = getChapterInfoByChapterId(chapterId, point.navPoint);
                if (rpoint != null) {
                    return rpoint;
                }
            }
        }
        return rpoint;
    }

    /**
     * True when the first top-level entry has children; an empty navMap makes get(0) throw.
     */
    private boolean haveVolumn() {
        if (navMap.get(0).navPoint.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Flattens the tree into reading order. Leaves are always added; a parent is added before its
     * children only if it has content of its own. For example, a volume with no content holding A
     * and B, followed by a leaf C, gives [A, B, C].
     */
    private void getPoint(Vector<NavPoint> points, Vector<NavPoint> curpoints) {
        for (NavPoint p : curpoints) {
            if (p.navPoint.size() > 0) {
                if (p.content.size() > 0) {
                    points.add(p);
                }
                getPoint(points, p.navPoint);
                continue;
            }
            points.add(p);
        }
    }

    /**
     * 
     * @param basepath 入库保存路径
     */
    public void saveChapterInfo(String basepath) {
        AspLog.d(TAG, "saveChapterInfo, basepath = " + basepath);
        Vector<NavPoint> points = new Vector<NavPoint>();
        getPoint(points, navMap);
        int size = points.size();
        for (int i = 0; i < size; i++) {
            NavPoint curpoint = points.get(i);
            // The first point gets no prePoint and the last gets no nextPoint; those fields keep
            // whatever they already held.
            if (i > 0) {
                curpoint.prePoint = points.get(i - 1);
            }
            
            if (i < size - 1) {
                curpoint.nextPoint = points.get(i + 1);
            }
            // 保存到本地的章节文件
            String filepath = basepath + "/" + (mType == sOfflineType ? curpoint.id : curpoint.playOrder);
            AspLog.d(TAG, "saveChapterInfo writeFile, basepath = " + basepath + ", curpoint = " + curpoint.toBytes().toString() + ", filepath = " + filepath);
            Utils.writeFile(curpoint.toBytes(), filepath);
        }
        
    }
}
