/*
 * Launches an activity for a result by path, either through ARouter or through a path-to-class map
 * filled by putActivity. A single shared instance holds that map and two flags. setUseARoute and
 * setDebugARoute must be called before init, because init reads both flags once and starts ARouter
 * only when routing through it is on. In map mode, a path must be registered with putActivity
 * before startActivityForResult can open it.
 */
package cn.dradavo.mapzone.bussiness;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.HashMap;

public class MzRoute {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static MzRoute instance = new MzRoute();

    /**
     * Keyed by the same path strings that ARouter mode passes to build; re-registering a path
     * replaces its class.
     */
    private HashMap<String,Class<?>> activityMap = new HashMap<>();
    private boolean isUseARoute = false;
    private boolean isDebugARoute = false;

    private MzRoute(){

    }


    public static MzRoute getInstance(){
        return instance;
    }

    public void setUseARoute(boolean useARoute){
        isUseARoute = useARoute;
    }

    public boolean isUseARoute(){
        return isUseARoute;
    }

    public void setDebugARoute(boolean useDebugARoute){
        isDebugARoute = useDebugARoute;
    }

    public void startActivityForResult(Activity activity, String path, Bundle bundle, int requestCode){
        if(isUseARoute){
            ARouter.getInstance()
                    .build(path)
                    .with(bundle)
                    .navigation(activity, requestCode);
        }else{
            // A path with no registered class yields null here, and the call then does nothing: no
            // activity starts and no error is raised.
            Class<?> aClass = getActivityClass(path);
            if(aClass != null){
                Intent intentLogin = new Intent(activity,aClass);
                intentLogin.putExtras(bundle);
                activity.startActivityForResult(intentLogin,requestCode);
            }
        }
    }

    private Class<?> getActivityClass(String path){
        return activityMap.get(path);
    }

    public void putActivity(String path,Class<?> aClass){
        activityMap.put(path,aClass);
    }

    public void init(Application application){
        if(isUseARoute){
            // Logging and debug mode are switched on before ARouter.init, so they apply from the
            // first navigation.
            if (isDebugARoute) {
                ARouter.openLog();
                ARouter.openDebug();
            }
            ARouter.init(application);
        }
    }




}
