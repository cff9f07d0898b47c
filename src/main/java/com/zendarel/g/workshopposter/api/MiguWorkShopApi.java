/*
 * Drives a workshop library that is loaded at run time and called through reflection. init
 * restores the default library, registers a callback and starts loading through GameLibAssist,
 * handing over sHandler. A what == 1 message carrying the Activity then triggers initInternal.
 * initInternal, goTotPosterActivity and destory look up a method by name and exact parameter types
 * on GameLibAssist.sKlassMain and invoke it, so they do nothing while that class is null. Any
 * failure makes them call GameLibAssist.recoverySdkLib with the same handler and Activity.
 */
package com.zendarel.g.workshopposter.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/****************** static　API ***********************************/
public class MiguWorkShopApi{

    /**
     * Created without a Looper, so handleMessage runs on the Looper of the thread that first
     * initializes this class.
     */
    private static Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1: 加载完成
            if(msg.what == 1
                    && msg.obj instanceof Activity) {

                // Only what == 1 with an Activity payload starts initialization. Any other message
                // is ignored.
                initInternal((Activity)msg.obj);
            }
        }
    };

    private static void init(Activity con){
        // An IllegalArgumentException from any step is only logged, and the steps after it do not
        // run.
        try {
            // 恢复旧的设置
            GameLibAssist.setDefaultLib(con);
            GameLibAssist.registerCallback(con);
            // 去加载
            GameLibAssist.loadingThread(sHandler, con);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private static void initInternal(Activity con){
        // With no loaded class there is nothing to call, so the method returns quietly. The same
        // guard opens the other reflective methods.
        if (con == null  || GameLibAssist.sKlassMain == null) return;

        try {
            Method method = GameLibAssist.sKlassMain.getDeclaredMethod("initializeApp", Activity.class);
            // Passing the Class object as receiver only suits a static initializeApp, because
            // Method.invoke ignores the receiver for static methods.
            method.invoke(GameLibAssist.sKlassMain, con);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            // 加载库的方法没有找到,进行恢复SDK
            GameLibAssist.recoverySdkLib(sHandler, con);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // 加载库的方法没有访问的权限,进行恢复SDK
            GameLibAssist.recoverySdkLib(sHandler, con);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // 加载库的方法参数错误,进行恢复SDK
            GameLibAssist.recoverySdkLib(sHandler, con);
        }catch(InvocationTargetException e) {
            e.printStackTrace();
            // 加载库的方法调用目标发生错误,进行恢复SDK
            GameLibAssist. recoverySdkLib(sHandler, con);
        }catch(Exception e){
            // Covers anything not caught above, such as a SecurityException from
            // getDeclaredMethod, and recovers the same way.
            e.printStackTrace();
            GameLibAssist. recoverySdkLib(sHandler, con);
        }
    }

    private static void goTotPosterActivity(Activity con, String modelId,
                                            String msisdn, String isShow,
                                            WorkShopCallback cb){
        if (con == null || GameLibAssist.sKlassMain == null) return;

        try {
            // getDeclaredMethod matches only methods declared on that class with exactly these
            // types, including this package's WorkShopCallback. Anything else raises
            // NoSuchMethodException.
            Method method = GameLibAssist.sKlassMain.getDeclaredMethod("goTotPosterActivity", Activity.class
                    , String.class
                    , String.class
                    , String.class
                    , WorkShopCallback.class);

            method.invoke(GameLibAssist.sKlassMain, con, modelId, msisdn, isShow, cb);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            // 加载库的方法没有找到,进行恢复SDK
            GameLibAssist.recoverySdkLib(sHandler, con);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // 加载库的方法没有访问的权限,进行恢复SDK
            GameLibAssist.recoverySdkLib(sHandler, con);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // 加载库的方法参数错误,进行恢复SDK
            GameLibAssist.recoverySdkLib(sHandler, con);
        }catch(InvocationTargetException e) {
            e.printStackTrace();
            // 加载库的方法调用目标发生错误,进行恢复SDK
            GameLibAssist. recoverySdkLib(sHandler, con);
        }catch(Exception e){
            e.printStackTrace();
            GameLibAssist.recoverySdkLib(sHandler, con);
        }
    }

    private static void destory(Activity con){
        if (con == null || GameLibAssist.sKlassMain == null) return;

        try {

            // 在解除所有的绑定前,先做一个处理
            GameLibAssist.unRegisterCallback(con);
            // These two steps run before the library's own destory is looked up. If they throw,
            // the catches below also trigger recovery.
            GameLibAssist.clearDexpathList(con);

            Method method = GameLibAssist.sKlassMain.getDeclaredMethod("destory", Activity.class);

            method.invoke(GameLibAssist.sKlassMain, con);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            // 加载库的方法没有找到,进行恢复SDK
            GameLibAssist.recoverySdkLib(sHandler,con);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // 加载库的方法没有访问的权限,进行恢复SDK
            GameLibAssist.recoverySdkLib(sHandler,con);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // 加载库的方法参数错误,进行恢复SDK
            GameLibAssist.recoverySdkLib(sHandler,con);
        }catch(InvocationTargetException e) {
            e.printStackTrace();
            // 加载库的方法调用目标发生错误,进行恢复SDK
            GameLibAssist.recoverySdkLib(sHandler,con);
        }catch(Exception e){
            e.printStackTrace();
            GameLibAssist.recoverySdkLib(sHandler,con);
        }
    }
}
