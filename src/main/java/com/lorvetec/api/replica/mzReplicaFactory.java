/*
 * Each static method asks the native library for a new object and wraps its handle with bDispose
 * true, so the returned wrapper owns it and the caller must call dispose to free it. A zero handle
 * from the native side becomes null instead of a wrapper, so callers must check the result for
 * null before use.
 */
package com.lorvetec.api.replica;

/**MCReplica类库工厂类*/
public class mzReplicaFactory {
    //创建数据分发对象
    private static native long mzReplicaFactory_CreateReplica();
    //创建分发数据集对象
    private static native long mzReplicaFactory_CreateReplicaCollection();
    //创建组合数据转换器对象
    private static native long mzReplicaFactory_CreateMCDBDataManager();
    //创建分发数据管理器对象
    private static native long mzReplicaFactory_CreateReplicaManager();
    
    //创建数据分发对象
    public static mzReplica CreateReplica()
    {
    	long handle = mzReplicaFactory_CreateReplica();
    	return handle==0 ? null : new mzReplica(handle,true);
    }
    
    //创建分发数据集对象
    public static mzReplicaCollection CreateReplicaCollection()
    {
    	long handle = mzReplicaFactory_CreateReplicaCollection();
    	return handle==0 ? null : new mzReplicaCollection(handle,true);
    }
    
    //创建组合数据转换器对象
    public static mzMCDBDataManager CreateMCDBDataManager()
    {
    	long handle = mzReplicaFactory_CreateMCDBDataManager();
    	return handle==0 ? null : new mzMCDBDataManager(handle,true);
    }
    
    //创建分发数据管理器对象
    public static mzReplicaManager CreateReplicaManager()
    {
    	long handle = mzReplicaFactory_CreateReplicaManager();
    	return handle==0 ? null : new mzReplicaManager(handle,true);
    }
}
