/*
 * Shared base for screens. Each instance is pushed onto ActivityStack when created and removed
 * when destroyed, page resume and pause are reported to PageAgent under getPageName, and every
 * resource lookup forces a default configuration. Subclasses supply initData, createContentView
 * and initView, which onCreate calls in that order, plus getPageName for onResume. appId and
 * appKey survive recreation through the saved-state bundle.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.zendarel.uem.statistics.page.PageAgent;

import app.auth.ActivityStack;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected Context context;

    private View contentView;

    protected abstract void initData();

    protected abstract View createContentView();

    protected abstract void initView();

    protected abstract String getPageName();

    @SuppressWarnings("unused")
    private final String TAG = BaseActivity.class.getSimpleName();

    private String appId;
    private String appKey;

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();

        // A default Configuration resets the font scale to 1.0 on every call, so the system font
        // size setting does not resize the layout.
        Configuration conf = new Configuration();
        conf.setToDefaults();
        resources.updateConfiguration(conf, resources.getDisplayMetrics());

        return resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme and window feature are set before setContentView, because requestWindowFeature
        // throws AndroidRuntimeException once content has been added.
        setTheme(android.R.style.Theme_Light);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ActivityStack.getInstance().push(this);

        // initData runs before context is assigned, so the context field is still null while
        // initData runs.
        initData();
        context = this;

        contentView = createContentView();
        setContentView(contentView);
        initView();

        // appId and appKey are restored only when one of them is missing and the bundle holds
        // both; a half-filled bundle is ignored.
        if (null != savedInstanceState) {
            // 设置app的客户端Id和Key
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                String extra_app_id = savedInstanceState
                        .getString("appid");
                String extra_app_key = savedInstanceState
                        .getString("appkey");
                if (!TextUtils.isEmpty(extra_app_id)
                        && !TextUtils.isEmpty(extra_app_key)) {
                    appId = extra_app_id;
                    appKey = extra_app_key;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageAgent.onResume(this,getPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved only when both values are non-empty, matching the rule used to restore them.
        if (null != outState && !TextUtils.isEmpty(appId)
                && !TextUtils.isEmpty(appKey)) {
            outState.putString("appid", appId);
            outState.putString("appkey", appKey);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            // 获取app的客户端id
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                // Same rule as in onCreate. Because onCreate has already run, this fills the
                // values only if they are still empty.
                String extra_app_id = savedInstanceState
                        .getString("appid");
                String extra_app_key = savedInstanceState
                        .getString("appkey");
                if (!TextUtils.isEmpty(extra_app_id)
                        && !TextUtils.isEmpty(extra_app_key)) {
                    appId = extra_app_id;
                    appKey = extra_app_key;
                }
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

}
