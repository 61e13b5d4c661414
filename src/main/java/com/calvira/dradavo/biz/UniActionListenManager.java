/*
 * Keeps one UniActionListen per action string in a map owned by an eagerly created singleton.
 * Registering an action again replaces its earlier listener, removing an unknown action changes
 * nothing, and looking one up returns null when none is registered.
 */
package com.calvira.dradavo.biz;

import java.util.HashMap;

public class UniActionListenManager {
    /**
     * Built at class load, so getInstance never returns null.
     */
    private static UniActionListenManager instance = new UniActionListenManager();
    
    private HashMap<String, UniActionListen> actionListenMap = new HashMap<String, UniActionListen>();
    
    private UniActionListenManager() {
        
    }
    
    public static UniActionListenManager getInstance(){
        return instance;
    }
    /**
     * 
      * @Description:注册拦截Action事件
      * @param action
      * @param actionListen
     */
    public void registerActionList(String action, UniActionListen actionListen){
        actionListenMap.put(action, actionListen);
    }
    
    public void unRegisterActionList(String action){
        actionListenMap.remove(action);
    }
    
    /**
     * 
      * @Description: 根据action获取该action的拦截类
      * @param action
      * @return
     */
    public UniActionListen getActionListen(String action){
        return actionListenMap.get(action);
    }
}
