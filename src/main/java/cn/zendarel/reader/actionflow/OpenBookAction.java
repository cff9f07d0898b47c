/*
 * The step that opens the reader. It takes the chapter from the ActionData, or builds one from the
 * content id and book file name, marks it as downloaded and launches the reader from the root
 * activity. It reports 1400 to the parent on success and 1401 if anything in the try throws.
 */
package cn.zendarel.reader.actionflow;

import android.app.Activity;

import cn.zendarel.reader.LaunchActivityManager;
import cn.zendarel.reader.datamodule.ReadChapter;

import elmero.util.Utils;

public class OpenBookAction extends Action {

    @Override
    public void execute(Action lastAction, ActionData data) {
        super.execute(lastAction, data);

        String contentId = (String) data.get(ActionData.CONTENTID_KEY);

        // The context must be an Activity. Because this cast is outside the try, a failed cast
        // throws without reporting 1401.
        Activity activity = (Activity) mContext;
        try {
            ReadChapter currentRC = (ReadChapter) mActionData.get(ActionData.CHARPTER_KEY);
            if (null != currentRC) {
                currentRC = currentRC.clone();
            }
            if (null == currentRC) {
                currentRC = new ReadChapter();
                currentRC.mContentId = contentId;
                // Example: bookfilename "novel.meb" gives "novel". replace removes every
                // occurrence of ".meb", not only a trailing one.
                currentRC.mBookName = mBookAuthCodeInfo.bookfilename.replace(".meb", "");
            }

            currentRC.isDownLoad = true;

            Activity rootActivity = Utils.getRootActivity(activity);

            LaunchActivityManager.launchReadPlugin(rootActivity, currentRC);

        } catch (Exception e) {
            mActionData.put(ActionData.RETURNMSG_KEY, 1401);
            response(mActionData);
            return;
        }

        mActionData.put(ActionData.RETURNMSG_KEY, 1400);
        response(mActionData);
    }

    public void response(ActionData data) {
        // Unlike the other steps, this does not check for a parent, so it needs a step before it
        // in the flow.
        mParentAction.response(data);
    }
}
