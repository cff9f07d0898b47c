package cn.zendarel.miguhui.feedback.activity.itemdata;

import java.io.Serializable;

/**
 * One option of a questionnaire: its id and the text shown beside its tick.
 */
public class FeedBackOptionsItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String optionDesc;
}
