/*
 * Deletes one saved login name when its row's delete icon is tapped. It removes every stored copy
 * of that name and saves at most the first three remaining names back as a JSON array. It then
 * drops the row from the history adapter and hides the history popup once the list is empty.
 * Nothing happens when the activity has no history adapter, as after PopupDismissListener clears
 * it.
 */
package app.auth;

import android.content.Context;
import android.view.View;

import com.cmcc.migusso.sdk.activity.LoginActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

final class EmailSuggestDeleteListener implements View.OnClickListener {
    private EmailSuggestAdapter adapter;
    private int position;


    EmailSuggestDeleteListener(EmailSuggestAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public final void onClick(View view) {
        if (LoginActivity.getHistoryAdapter(adapter.activity) != null) {
            Context context = adapter.activity.context;
            // The name is read from the history adapter, not from the adapter this listener was
            // built with.
            String username = (String) LoginActivity.getHistoryAdapter(adapter.activity).getItem(position);
            ArrayList<String> userList = SsoUtils.getSsoHistoryUsers(context);
            if (userList != null && !userList.isEmpty()) {
                JSONArray array = new JSONArray();
                try {

                    //删除列表中记录
                    Iterator<String> iter = userList.iterator();

                    while (iter.hasNext()) {
                        String user = iter.next();
                        if (user.equals(username)) {
                            iter.remove();
                        }
                    }

                    // Only indexes 0 to 2 are kept: stored [a, b, c, d, e] with b deleted becomes
                    // [a, c, d, e] and is saved as [a, c, d].
                    for (int i = 0; i < userList.size(); i++) {
                        if (i < 3) {
                            array.put(i, userList.get(i));
                        } else {
                            break;
                        }
                    }
                    SsoUtils.saveSsoHistoryUser(context, array.toString());
                } catch (Exception e) {
                    SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
                }
            }
            EmailSuggestAdapter historyAdapter = LoginActivity.getHistoryAdapter(adapter.activity);
            int position = this.position;

            if(historyAdapter.suggestions!=null&&historyAdapter.suggestions.size()>position){
                historyAdapter.suggestions.remove(position);
                historyAdapter.notifyDataSetChanged();
                if(historyAdapter.suggestions!=null&&historyAdapter.suggestions.isEmpty()&&LoginActivity.getHistoryPopup(historyAdapter.activity)!=null)
                {
                    LoginActivity.hideHistoryPopup(historyAdapter.activity);
                }
            }
        }

    }

}
