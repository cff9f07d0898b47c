package cn.zendarel.miguhui.feedback.activity.itemdata;

import java.io.Serializable;

/**
 * The feedback server's answer: the questionnaires offered (queryForApp) and the status of a
 * sent form (resultsForApp, "0" when accepted). Kept serialized as the cache of the questionnaire.
 */
public class FeedBackData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String status;
    public FeedBackItemData[] qinfos;
}
