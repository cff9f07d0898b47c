/*
 * Feeds the email suggestion list under the login name field, in one of two modes. Built from the
 * activity alone, it lists the built-in domain suffixes and narrows them with filterSuggestions.
 * Each row then shows the typed text up to the '@' followed by a suffix. Built from a caller's
 * list, it shows those entries as given, with a delete icon on each row. A tap on a row's text
 * goes to EmailSuggestClickListener and a tap on its icon goes to EmailSuggestDeleteListener,
 * which edits suggestions directly and calls notifyDataSetChanged.
 */
package app.auth;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.migusso.sdk.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱地址自动补全
 */
public final class EmailSuggestAdapter extends BaseAdapter {
    final LoginActivity activity;
    /**
     * True only when built by the list-taking constructor; it decides how getView fills a row.
     */
    private boolean hasSourceList;
    private String[] domains;
    /**
     * Public because EmailSuggestDeleteListener removes rows from it directly. In list mode this
     * is the caller's own list object, assigned by reference, so changes made here also appear in
     * the caller's list.
     */
    public List<String> suggestions;

    public EmailSuggestAdapter(LoginActivity activity) {
        this.activity = activity;
        domains = new String[]{"126.com", "139.com", "163.com", "hotmail.com", "qq.com", "vip.sina.com", "sina.com", "sohu.com", "gmail.com", "yahoo.cn"};
        this.suggestions = new ArrayList();
        hasSourceList = false;

        for (int i = 0; i < domains.length; ++i) {
            suggestions.add(domains[i]);
        }
    }

    public EmailSuggestAdapter(LoginActivity activity, List suggestions) {
        this.activity = activity;
        domains = new String[]{"126.com", "139.com", "163.com", "hotmail.com", "qq.com", "vip.sina.com", "sina.com", "sohu.com", "gmail.com", "yahoo.cn"};
        this.suggestions = new ArrayList();
        hasSourceList = false;
        hasSourceList = true;
        this.suggestions = suggestions;
    }

    /**
     * 重设邮箱后缀
     */
    public final void resetSuggestions() {
        // Refills with all ten built-in suffixes in array order, in either mode.
        this.suggestions.clear();
        for (int i = 0; i < domains.length; ++i) {
            suggestions.add(domains[i]);
        }
        this.notifyDataSetChanged();
    }

    /**
     * 刷新邮箱后缀
     *
     * @param input 当前输入
     */
    public final void filterSuggestions(String input) {
        if (suggestions != null) {
            suggestions.clear();
        }
        String[] allDomains = domains;
        int count = allDomains.length;

        for (int i = 0; i < count; ++i) {
            String domain = allDomains[i];
            // This is a substring match, not a prefix match. An empty input keeps all ten
            // suffixes, and an input found in none of them empties the list so no rows show.
            if (domain.contains(input)) {
                suggestions.add(domain);
            }
        }
        this.notifyDataSetChanged();
    }

    public final int getCount() {
        return suggestions.size();
    }

    public final Object getItem(int position) {
        return suggestions.get(position);
    }

    public final long getItemId(int position) {
        return (long) position;
    }

    public final View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = LayoutInflater.from(activity.context).inflate(SsoUtils.getLayoutId(activity.context, "sso_listview_mail_item"), null);
            holder.textView = (TextView) convertView.findViewById(SsoUtils.getIdResId(activity.context, "sso_login_listviewTv"));
            holder.imageView = (ImageView) convertView.findViewById(SsoUtils.getIdResId(activity.context, "sso_login_listviewImg"));
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        if (hasSourceList) { //传入列表, 直接显示
            holder.textView.setText(suggestions.get(position).toString().trim());
            holder.imageView.setVisibility(View.VISIBLE);
        } else { //使用内置内容补全
            //前缀@ + 邮箱源
            String emailSuffix = LoginActivity.getUsernameEdit(activity).getText().toString().trim();
            // The prefix is everything up to and including the first '@', so 'ab@x' with suffix S
            // shows 'ab@S'. With no '@', indexOf gives -1 and the prefix is empty.
            int pos = LoginActivity.getUsernameEdit(activity).getText().toString().trim().indexOf("@");
            String emailPrefix = emailSuffix.substring(0, pos + 1);
            String list = emailPrefix + suggestions.get(position).toString();
            holder.textView.setText(list);
            holder.imageView.setVisibility(View.GONE);
        }
        holder.textView.setOnClickListener(new EmailSuggestClickListener(this));
        // The row position is captured here at bind time; the delete listener later removes that
        // index.
        holder.imageView.setOnClickListener(new EmailSuggestDeleteListener(this, position));
        return convertView;
    }
}
