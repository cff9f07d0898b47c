package com.zendarel.uem.comm;

/**
 * The UEM SDK's settings: whether collecting is on (after AgentEngine.start), the app's agent key,
 * and where reports go (the content stand-in server on this machine unless the system property
 * "uem.report" names another address).
 */
public class UemConfig {
    private static final UemConfig INSTANCE = new UemConfig();

    private volatile boolean enabled;
    private volatile String agentKey;
    private volatile String reportUrl = System.getProperty("uem.report",
            "http://127.0.0.1:18080/t.do?requestid=uemreport");

    public static UemConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getAgentKey() {
        return agentKey;
    }

    public void setAgentKey(String agentKey) {
        this.agentKey = agentKey;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }
}
