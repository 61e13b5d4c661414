/*
 * Keeps lists of objects keyed by a uri string in one static map, shared by every instance
 * including the lazily built default. putObject creates a key's list on first use and then appends
 * to it. lockObject returns the first entry without removing it, so repeated calls yield the same
 * object.
 */
package main.cn.dradavo.mapzone.map_controls.assist.pool;

import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseObjectPool {
	private static BaseObjectPool defaultBaseConntionPool;
	private final static int DEFAULT_QUEUE_SIZE = 1;
	private static Map<String,List<Object>> baseObjectPoolMap = new HashMap<String,List<Object>>();

	
	public BaseObjectPool() {
	}
	
	public static int getDefaultQueueSize(){
		return DEFAULT_QUEUE_SIZE;
	}
	
	public static synchronized BaseObjectPool getDefault(){
		if(defaultBaseConntionPool == null){
			defaultBaseConntionPool = new BaseObjectPool();
		}
		return defaultBaseConntionPool;
	}

	
	public synchronized void putObject(final String uri,final Object object) {
		if(baseObjectPoolMap.containsKey(uri) == false){
			baseObjectPoolMap.put(uri, new ArrayList<Object>());
		}
		try {
			baseObjectPoolMap.get(uri).add(object);
		} catch (Exception e) {
			throw new RuntimeException(this.getClass().getSimpleName() + ":" + "putObject()," + e.getMessage());
		}
		
	}
	
	/**
	 * An unknown uri gives a null list, and an empty list has no index 0; either way the exception
	 * is rethrown as a RuntimeException naming this method.
	 */
	public synchronized Object lockObject(final String uri){
		List<Object> list = baseObjectPoolMap.get(uri);
		try{
			return  list.get(0);
		} catch (Exception e) {
			throw new RuntimeException(this.getClass().getSimpleName() + ":" + "lockObject()," + e.getMessage());
		}

		
	}
	
	public synchronized void unlockObject(final String uri, final Object object) {

		List<Object> list = baseObjectPoolMap.get(uri);
	}
	
	public synchronized void clear() {
		MZLog.MZStabilityLog("");
		baseObjectPoolMap.clear();
	}
	
}
