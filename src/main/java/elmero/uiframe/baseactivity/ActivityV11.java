/*
 * Lets an activity hosted inside another activity route action-mode callbacks to the topmost
 * activity. In onCreate, a child activity on API 11 or later wraps its Window.Callback in a
 * dynamic proxy. findCallbackOverrideMethods first maps three action-mode callback methods to this
 * class's call* methods. CallbackProxyHandler then sends those calls to the activity and every
 * other call to the original callback. The ActionMode types are looked up by name through
 * reflection, and getResources can reset the font configuration from app meta-data.
 */
package elmero.uiframe.baseactivity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import elmero.uiframe.proto.UniComponentInfo;
import elmero.util.AspLog;
import elmero.util.ReflectHelper;
import elmero.util.Utils;

public class ActivityV11 extends Activity
{
    static final String LOGTAG = "ActivityV11";
    
    /**
     * Maps each intercepted Window.Callback method to its replacement on this class. It stays null
     * when the ActionMode classes cannot be loaded, and the proxy then forwards every call
     * unchanged.
     */
    Map<Method, Method> mOverrideMethods;
    
    protected UniComponentInfo __uni_component_info = new UniComponentInfo();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Only activities embedded in a parent get the wrapper; a top-level activity keeps its own
        // callback.
        if (this.isChild())
            registerV11Callback();
    }
    
    @TargetApi(11)
    void registerV11Callback()
    {
        // Register the callback so ActionBar callbacks respect this impl
        if (Integer.parseInt(Build.VERSION.SDK) >= 11)
        {
            Window.Callback callback = getWindow().getCallback();
            if (callback == null)
            {
                return;
            }
            // Must run before the handler is built, because CallbackProxyHandler copies
            // mOverrideMethods in its constructor.
            findCallbackOverrideMethods(callback);
            
            Window.Callback wrapper = (Window.Callback) Proxy.newProxyInstance(getClassLoader(),
                            new Class[] {
                                Window.Callback.class
                            }, new CallbackProxyHandler(this, callback));
            // From here on the window talks to the proxy, which delegates anything not in the map
            // to the previous callback.
            getWindow().setCallback(wrapper);
        }
    }
    
    void findCallbackOverrideMethods(Window.Callback callback)
    {
        Class<?> actionModeCallbackInterface = classForName("android.view.ActionMode$Callback");
        Class<?> actionModeClass = classForName("android.view.ActionMode");
        // Without these classes no map is created.
        if (actionModeCallbackInterface == null || actionModeClass == null)
            return;
        
        mOverrideMethods = new HashMap<Method, Method>();
        
        Method m = null;
        Method om = null;
        
        // onWindowStartingActionMode | callOnWindowStartingActionMode
        m = methodForName(Window.Callback.class, "onWindowStartingActionMode",
                        new Class[] {
                            actionModeCallbackInterface
                        });
        // Each pair is added only when both the interface method and its replacement are found.
        // The replacements take Object, so they can be declared without naming ActionMode types.
        if (m != null)
        {
            om = methodForName(ActivityV11.class, "callOnWindowStartingActionMode",
                            new Class[] {
                                Object.class
                            });
            if (om != null)
                mOverrideMethods.put(m, om);
        }
        
        // onActionModeStarted | callOnActionModeStarted
        m = methodForName(Window.Callback.class, "onActionModeStarted", new Class[] {
            actionModeClass
        });
        if (m != null)
        {
            om = methodForName(ActivityV11.class, "callOnActionModeStarted",
                            new Class[] {
                                Object.class
                            });
            if (om != null)
                mOverrideMethods.put(m, om);
        }
        
        // onActionModeFinished | callOnActionModeFinished
        m = methodForName(Window.Callback.class, "onActionModeFinished", new Class[] {
            actionModeClass
        });
        if (m != null)
        {
            om = methodForName(ActivityV11.class, "callOnActionModeFinished",
                            new Class[] {
                                Object.class
                            });
            if (om != null)
                mOverrideMethods.put(m, om);
        }
    }
    
    /**
     * Starts an action mode through Activity.startActionMode by reflection, on the root activity
     * when this one is a child.
     */
    public Object callStartActionMode(Object callback)
    {
        Class<?> acModeCallbackClass = ActivityV11.classForName("android.view.ActionMode$Callback");
        if (!isChild())
            return ReflectHelper.callDeclaredMethod(this, "android.app.Activity", "startActionMode",
                            new Class[] {
                                acModeCallbackClass
                            },
                            new Object[] {
                                callback
                            });
        else
        {
            Activity rootActivity = getRootActivity(this);
            return ReflectHelper.callDeclaredMethod(rootActivity, "android.app.Activity", "startActionMode",
                            new Class[] {
                                acModeCallbackClass
                            },
                            new Object[] {
                                callback
                            });
        }
    }
    
    public Object callOnWindowStartingActionMode(Object callback)
    {
        Object v = null;
        
        Class<?> acModeCallbackClass = classForName("android.view.ActionMode$Callback");
        Method m = methodForName(Window.Callback.class, "onWindowStartingActionMode",
                        new Class[] {
                            acModeCallbackClass
                        });
        if (m != null)
        {
            try
            {
                // A top-level activity invokes onWindowStartingActionMode on itself. Any failure
                // is logged and null is returned.
                if (!isChild())
                    v = m.invoke(this, callback);
                else
                    // child activities start the action mode on the root activity
                    v = callStartActionMode(callback);
            }
            catch (Exception e)
            {
                AspLog.e(LOGTAG, "callOnWindowStartingActionMode reason=" + e);
            }
        }
        
        return v;
    }
    
    public void callOnActionModeStarted(Object mode)
    {
        Class<?> acModeCallbackClass = classForName("android.view.ActionMode");
        Method m = methodForName(Window.Callback.class, "onActionModeStarted",
                        new Class[] {
                            acModeCallbackClass
                        });
        if (m != null)
        {
            try
            {
                // For a child, the notification is invoked on the root activity instead of on this
                // one.
                if (!isChild())
                    m.invoke(this, mode);
                else
                {
                    Activity rootActivity = getRootActivity(this);
                    m.invoke(rootActivity, mode);
                }
            }
            catch (Exception e)
            {
                AspLog.e(LOGTAG, "callOnActionModeStarted reason=" + e);
            }
        }
    }
    
    public void callOnActionModeFinished(Object mode)
    {
        Class<?> acModeCallbackClass = classForName("android.view.ActionMode");
        Method m = methodForName(Window.Callback.class, "onActionModeFinished",
                        new Class[] {
                            acModeCallbackClass
                        });
        if (m != null)
        {
            try
            {
                if (!isChild())
                    m.invoke(this, mode);
                else
                {
                    Activity rootActivity = getRootActivity(this);
                    m.invoke(rootActivity, mode);
                }
            }
            catch (Exception e)
            {
                AspLog.e(LOGTAG, "callOnActionModeFinished reason=" + e);
            }
        }
    }
    
    /**
     * Follows getParent until it reaches an activity with no parent. A top-level activity returns
     * itself, and null returns null.
     */
    static Activity getRootActivity(Activity activity)
    {
        Activity rootActivity = activity;
        while (rootActivity != null && rootActivity.getParent() != null)
        {
            rootActivity = rootActivity.getParent();
        }
        
        return rootActivity;
    }
    
    /**
     * Returns null instead of throwing when the class cannot be found.
     */
    static Class<?> classForName(String className)
    {
        Class<?> c = null;
        try
        {
            c = Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
        }
        return c;
    }
    
    /**
     * getDeclaredMethod finds only methods declared on clazz itself, not inherited ones. A failed
     * lookup returns null instead of throwing.
     */
    static Method methodForName(Class<?> clazz, String method, Class<?>[] parameters)
    {
        Method m = null;
        try
        {
            
            m = clazz.getDeclaredMethod(method, parameters);
        }
        catch (NoSuchMethodException e)
        {
        }
        
        return m;
    }
    
    static final class CallbackProxyHandler implements InvocationHandler
    {
        private ActivityV11 activity;
        
        private Window.Callback callback;
        
        private Map<Method, Method> overrideMethods;
        
        CallbackProxyHandler(ActivityV11 activity, Window.Callback callback)
        {
            this.activity = activity;
            this.callback = callback;
            overrideMethods = activity.mOverrideMethods;
        }
        
        /**
         * The proxy receives Method objects declared on Window.Callback, which equal the keys
         * taken from Window.Callback.class, so the map lookup matches. An override runs on the
         * activity with the same arguments. An exception from either target comes out wrapped in
         * InvocationTargetException.
         */
        public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            Object v = null;
            Method override = null;
            if (overrideMethods != null)
            {
                override = overrideMethods.get(method);
            }
            
            if (override == null)
                v = method.invoke(callback, args);
            else
                v = override.invoke(activity, args);
            
            return v;
        }
    }
    
    /**
     * Read on every call. If the app meta-data bundle is missing, or it sets
     * app.fontsize.follow.system to false, the resources are updated with a default Configuration,
     * whose font scale is 1, ignoring the system font size. A bundle without that key follows the
     * system setting.
     */
    @Override
    public Resources getResources()
    {
        Bundle metaData = Utils.getMetaData(this.getApplicationContext());
        
        // 允许应用设置默认字体
        boolean bUseDefaultFontSize = metaData != null ? !metaData.getBoolean("app.fontsize.follow.system", true) : true;
        
        Resources res = super.getResources();
        if (bUseDefaultFontSize)
        {
            Configuration config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        
        return res;
    }
    
    /**
     * Replaces the default instance created when the activity was constructed.
     */
    public void setUniComponentInfo(UniComponentInfo info)
    {
        __uni_component_info = info;
    }
    
    public UniComponentInfo getUniComponentInfo()
    {
        return __uni_component_info;
    }
}
