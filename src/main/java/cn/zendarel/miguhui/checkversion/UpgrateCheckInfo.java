package cn.zendarel.miguhui.checkversion;

/**
 * What CheckVersionTime keeps of the last upgrade prompt: when it was shown and for which version.
 */
public class UpgrateCheckInfo {
    private long opentime;
    private String version = "";

    public long getOpentime() {
        return opentime;
    }

    public void setOpentime(long opentime) {
        this.opentime = opentime;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
