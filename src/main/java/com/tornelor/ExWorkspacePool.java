/*
 * Keeps ExWorkspaceRestore objects keyed by database name. It can create spatial indexes and
 * increment mechanisms on all of them, and it closes them all before emptying the map.
 */
package com.tornelor;

import java.util.HashMap;
import java.util.Map;

public class ExWorkspacePool {
    private Map<String, ExWorkspaceRestore> dictionary;

    public ExWorkspacePool() {
        dictionary = new HashMap<>();
    }

    public boolean Contain(String dbName) {
        return dictionary.containsKey(dbName);
    }

    public ExWorkspaceRestore GetExWorkspace(String dbName){
        ExWorkspaceRestore workspaceRestore = null;
        if (Contain(dbName))
            workspaceRestore = dictionary.get(dbName);
        return workspaceRestore;
    }

    public void Put(String dbName, ExWorkspaceRestore workspaceRestore) {
        // The first workspace stored under a name wins, and later puts for that name are ignored.
        if (!Contain(dbName)) {
            dictionary.put(dbName, workspaceRestore);
        }
    }

    public void CreateSpaitalIndexAndIncrecementMechanism() {
        // Iteration follows HashMap order, not insertion order. For each workspace, the spatial
        // index is created before the increment mechanism.
        for (String strKey: dictionary.keySet()) {
            dictionary.get(strKey).CreateSpatialIndex();
            dictionary.get(strKey).CreateIncrecementMechanism();
        }
    }

    public void CloseAndClear(){
        for (String strKey: dictionary.keySet()) {
            dictionary.get(strKey).close();
        }

        // Once cleared, the pool is empty and can be filled again.
        dictionary.clear();
    }
}
