package com.zendarel.uem.statistics.page.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One activity page in the page link (a doubly linked list), with the fragment pages shown in it.
 * A node that showed fragments is reported by its fragment pages.
 */
public class Node {
    private Page curPage;
    private Node prePage;
    private Node nextPage;
    private int index;
    private final FragmentStts fragmentStts = new FragmentStts();

    public Page getCurPage() {
        return curPage;
    }

    public void setCurPage(Page curPage) {
        this.curPage = curPage;
    }

    public Node getPrePage() {
        return prePage;
    }

    public void setPrePage(Node prePage) {
        this.prePage = prePage;
    }

    public Node getNextPage() {
        return nextPage;
    }

    public void setNextPage(Node nextPage) {
        this.nextPage = nextPage;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isFragmentPage() {
        return !fragmentStts.pages.isEmpty();
    }

    public List<Page> getFragmentPageList() {
        return fragmentStts.pages;
    }

    public FragmentStts getFragmentStts() {
        return fragmentStts;
    }

    /** The fragment pages of a node: started and ended by the fragment's key (its toString). */
    public static class FragmentStts {
        final List<Page> pages = new ArrayList<Page>();
        private final Map<String, Page> open = new LinkedHashMap<String, Page>();

        public synchronized void fragmentStart(String key, String className, String alias) {
            long now = System.currentTimeMillis();
            Page prev = pages.isEmpty() ? null : pages.get(pages.size() - 1);
            if (prev != null && prev.getNextPageEnterTime() == 0) {
                prev.setNextPageEnterTime(now);
            }
            Page p = new Page();
            p.setName(className);
            p.setAliasName(alias == null ? className : alias);
            p.setStartTime(now);
            pages.add(p);
            open.put(key, p);
        }

        public synchronized void fragmentEnd(String key) {
            Page p = open.remove(key);
            if (p != null && p.getEndTime() == 0) {
                p.setEndTime(System.currentTimeMillis());
            }
        }

        public synchronized void finishAll() {
            for (String key : new ArrayList<String>(open.keySet())) {
                fragmentEnd(key);
            }
        }
    }
}
