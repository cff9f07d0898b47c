package cn.zendarel.miguhui.feedback.activity.itemdata;

import java.io.Serializable;

/**
 * One questionnaire: its id and the options the user can tick.
 */
public class FeedBackItemData implements Serializable {
    private static final long serialVersionUID = 1L;

    public int qid;
    public FeedBackOptionsItem[] options;
}
