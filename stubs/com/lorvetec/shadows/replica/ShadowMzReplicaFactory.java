// Stand-in for the natives of mzReplicaFactory: new replica objects behind handles.
package com.lorvetec.shadows.replica;

import com.lorvetec.shadows.NativeHandles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each call stores a fresh object in NativeHandles and returns its handle.
 */
@Implements(className = "com.lorvetec.api.replica.mzReplicaFactory")
public class ShadowMzReplicaFactory {

    @Implementation
    protected static long mzReplicaFactory_CreateReplica() {
        return NativeHandles.put(new ShadowMzReplica.Replica());
    }

    @Implementation
    protected static long mzReplicaFactory_CreateReplicaCollection() {
        return NativeHandles.put(new java.util.ArrayList<Long>());
    }

    @Implementation
    protected static long mzReplicaFactory_CreateMCDBDataManager() {
        return NativeHandles.put(new ShadowMzMCDBDataManager.Manager());
    }

    @Implementation
    protected static long mzReplicaFactory_CreateReplicaManager() {
        return NativeHandles.put(new ShadowMzMCDBDataManager.Manager());
    }
}
