package com.zendarel.uem.statistics.page.bean;

/**
 * One visited page: its class name, alias, when it was entered and left, and when the page after
 * it was entered.
 */
public class Page {
    private String name;
    private String aliasName;
    private long startTime;
    private long endTime;
    private long nextPageEnterTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getNextPageEnterTime() {
        return nextPageEnterTime;
    }

    public void setNextPageEnterTime(long nextPageEnterTime) {
        this.nextPageEnterTime = nextPageEnterTime;
    }
}
