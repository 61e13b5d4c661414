/*
 * Carries the parameters of one table request: source data name, target database and table, query
 * filter, a create-sync flag, an increment-mechanism flag and a zone code, all exposed through
 * plain getters and setters with no checks.
 */
package com.tornelor;

public class ExTableRequest {
    private String mDataName;
    private String mTargetDb;
    private String mTargetTable;
    private String mQueryFilter;
    private boolean bCreateSync;
    private boolean mbCreateIncrecementMechanism;
    private String mZoneCode;

    /**
     * The target table starts equal to the data name. Sync creation is off, the increment
     * mechanism is on, and the zone code is empty until set.
     */
    public ExTableRequest(String dataName, String targetDb, String queryFilter) {
        this.mDataName = dataName;
        this.mTargetDb = targetDb;
        this.mTargetTable = dataName;
        this.mQueryFilter = queryFilter;
        this.bCreateSync = false;
        this.mbCreateIncrecementMechanism = true;
        this.mZoneCode = "";
    }

    /**
     * Same as the short constructor except that the caller chooses the increment flag and zone
     * code. Sync creation still starts off and changes only through its setter.
     */
    public ExTableRequest(String dataName, String targetDb, String queryFilter, boolean createIncrecementMechanism, String zoneCode) {
        this.mDataName = dataName;
        this.mTargetDb = targetDb;
        this.mTargetTable = dataName;
        this.mQueryFilter = queryFilter;
        this.bCreateSync = false;
        this.mbCreateIncrecementMechanism = createIncrecementMechanism;
        this.mZoneCode = zoneCode;
    }

    public String getmDataName() {
        return mDataName;
    }

    public void setmDataName(String mDataName) {
        this.mDataName = mDataName;
    }

    public String getmTargetDb() {
        return mTargetDb;
    }

    public void setmTargetDb(String mTargetDb) {
        this.mTargetDb = mTargetDb;
    }

    public String getmTargetTable() {
        return mTargetTable;
    }

    public void setmTargetTable(String mTargetTable) {
        this.mTargetTable = mTargetTable;
    }

    public String getmQueryFilter() {
        return mQueryFilter;
    }

    public void setmQueryFilter(String mQueryFilter) {
        this.mQueryFilter = mQueryFilter;
    }

    public boolean isbCreateSync() {
        return bCreateSync;
    }

    public void setbCreateSync(boolean bCreateSync) {
        this.bCreateSync = bCreateSync;
    }

    public boolean isMbCreateIncrecementMechanism() {
        return mbCreateIncrecementMechanism;
    }

    public void setMbCreateIncrecementMechanism(boolean mbCreateIncrecementMechanism) {
        this.mbCreateIncrecementMechanism = mbCreateIncrecementMechanism;
    }

    public String getmZoneCode() {
        return mZoneCode;
    }

    public void setmZoneCode(String mZoneCode) {
        this.mZoneCode = mZoneCode;
    }
}
