/*
 * Process-wide registry that maps action names to Action callbacks, so code can call an action by
 * name without holding a reference to it.
 */
package cn.dradavo.mapzone.query;

import java.util.HashMap;

public class MessageHelper {
	
	/**
	 * An action whose type is ACTION_TYPE_ONE_TIME is removed from the registry on its first
	 * dispatch.
	 */
	public static interface Action {
		public static final int ACTION_TYPE_ONE_TIME = 0x01;
		public Param doAction(Param param);
		public int getActionType();
	}
	
	public static class Param {
		public boolean bool;
		public int i;
		public String str;
		public Object obj;
	}

	private static MessageHelper instance = new MessageHelper();
	
	private MessageHelper() { }
	
	public static MessageHelper getInstance() { return instance; }
	
	/**
	 * Registering a name again replaces the earlier action.
	 */
	private HashMap<String, Action> actions = new HashMap<String, Action>();

	/**
	* 注册Action
	* @param actionName
	* @param action
	*/
	public void registerAction(String actionName, Action action) {
		actions.put(actionName, action);
	}
	
	public Action unRegisterAction(String actionName) {
		return actions.remove(actionName);
	}
	
	/**
	 * Returns the action's result, or null when no action is registered under the name.
	 */
	public Param sendMessage(String actionName, Param param) {
		Action ac = actions.get(actionName);
		if (ac != null) {
			if (ac.getActionType() == Action.ACTION_TYPE_ONE_TIME) {
				// Removed before doAction runs, so the action may register itself again during the
				// call.
				ac = actions.remove(actionName);
				return ac.doAction(param);
			} 
			return ac.doAction(param);
		}
		return null;
	}

	
}
