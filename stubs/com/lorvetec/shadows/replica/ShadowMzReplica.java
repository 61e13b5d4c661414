// Stand-in for the natives of mzReplica: a replica's id, carrier, state, name and the changes it took.
package com.lorvetec.shadows.replica;

import com.lorvetec.shadows.NativeHandles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps each replica's fields in a Replica behind a NativeHandles handle; a handle without one
 * reads defaults and loses writes.
 */
@Implements(className = "com.lorvetec.api.replica.mzReplica")
public class ShadowMzReplica {

    /** A replica description. */
    public static final class Replica {
        int id;
        int carrierId;
        int state;
        String name = "";
        short uploadTimes;
        short dataSources;
    }

    private static Replica r(long ptr) {
        Object o = NativeHandles.get(ptr);
        return o instanceof Replica ? (Replica) o : new Replica();
    }

    @Implementation
    protected void IMZReplica_Destory(long ptr) {
        NativeHandles.release(ptr);
    }

    @Implementation
    protected int IMZReplica_GetReplicaID(long ptr) {
        return r(ptr).id;
    }

    @Implementation
    protected void IMZReplica_SetCarrierID(long ptr, int nId) {
        r(ptr).carrierId = nId;
    }

    @Implementation
    protected int IMZReplica_GetCarrierID(long ptr) {
        return r(ptr).carrierId;
    }

    @Implementation
    protected void IMZReplica_SetReplicaState(long ptr, int nState) {
        r(ptr).state = nState;
    }

    @Implementation
    protected int IMZReplica_GetReplicaState(long ptr) {
        return r(ptr).state;
    }

    @Implementation
    protected String IMZReplica_GetReplicaName(long ptr) {
        return r(ptr).name;
    }

    @Implementation
    protected void IMZReplica_SetReplicaName(long ptr, String szName) {
        r(ptr).name = szName;
    }

    @Implementation
    protected short IMZReplica_GetUploadTimes(long ptr) {
        return r(ptr).uploadTimes;
    }

    @Implementation
    protected void IMZReplica_AddUploadTimes(long ptr) {
        r(ptr).uploadTimes++;
    }

    @Implementation
    protected short IMZReplica_GetDataSourceNum(long ptr) {
        return r(ptr).dataSources;
    }
}
