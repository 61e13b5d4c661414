// Stand-in for the natives of mzDataSource: a .zdb's layers and transactions on SQLite.
package com.lorvetec.shadows.db;

import com.lorvetec.shadows.NativeHandles;

import java.io.File;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lorvetec.api.spatialdatabase.mzDataSource")
public class ShadowMzDataSource {

    @Implementation
    protected void mzDataSource_Destory(long handle) {
        ZdbObjects.DataSource ds = NativeHandles.get(handle);
        if (ds != null) {
            ds.db.close();
            NativeHandles.release(ds.dbHandle);
            NativeHandles.release(handle);
        }
    }

    @Implementation
    protected int mzDataSource_Create(long handle) {
        ZdbObjects.DataSource ds = NativeHandles.get(handle);
        return ds != null && Zdb.createSystemTables(ds.db) ? 1 : 0;
    }

    @Implementation
    protected int mzDataSource_DropDataSource(long handle) {
        ZdbObjects.DataSource ds = NativeHandles.get(handle);
        if (ds == null) {
            return 0;
        }
        ds.db.close();
        return new File(ds.db.path).delete() ? 1 : 0;
    }

    @Implementation
    protected int mzDataSource_GetDatasetCount(long handle) {
        ZdbObjects.DataSource ds = NativeHandles.get(handle);
        return ds == null ? 0 : Zdb.datasetNames(ds.db).size();
    }

    @Implementation
    protected long mzDataSource_GetDatasetByIndex(long handle, int nIndex) {
        ZdbObjects.DataSource ds = NativeHandles.get(handle);
        if (ds == null) {
            return 0;
        }
        List<String> names = Zdb.datasetNames(ds.db);
        if (nIndex < 0 || nIndex >= names.size()) {
            return 0;
        }
        ZdbObjects.Dataset dataset = ds.dataset(names.get(nIndex));
        return dataset == null ? 0 : dataset.handle();
    }

    @Implementation
    protected long mzDataSource_GetDatasetByName(long handle, String strDatasetName) {
        ZdbObjects.DataSource ds = NativeHandles.get(handle);
        ZdbObjects.Dataset dataset = ds == null || strDatasetName == null ? null : ds.dataset(strDatasetName);
        return dataset == null ? 0 : dataset.handle();
    }

    @Implementation
    protected void mzDataSource_BeginTrans(long handle) {
        ZdbObjects.DataSource ds = NativeHandles.get(handle);
        if (ds != null && !ds.inTransaction && ds.db.exec("BEGIN") == SqliteDb.SQLITE_OK) {
            ds.inTransaction = true;
        }
    }

    @Implementation
    protected void mzDataSource_CommitTrans(long handle) {
        ZdbObjects.DataSource ds = NativeHandles.get(handle);
        if (ds != null && ds.inTransaction) {
            ds.db.exec("COMMIT");
            ds.inTransaction = false;
        }
    }

    @Implementation
    protected void mzDataSource_RollbackTrans(long handle) {
        ZdbObjects.DataSource ds = NativeHandles.get(handle);
        if (ds != null && ds.inTransaction) {
            ds.db.exec("ROLLBACK");
            ds.inTransaction = false;
        }
    }

    @Implementation
    protected int mzDataSource_IsTransBegined(long handle) {
        ZdbObjects.DataSource ds = NativeHandles.get(handle);
        return ds != null && ds.inTransaction ? 1 : 0;
    }

    @Implementation
    protected int mzDataSource_InitialDatasetVector(long handle, long pDataset) {
        ZdbObjects.Dataset dataset = NativeHandles.get(pDataset);
        if (dataset == null) {
            return 0;
        }
        dataset.refresh();
        Zdb.recalcBounds(dataset.source.db, dataset.def);
        return 1;
    }

    @Implementation
    protected void mzDataSource_ReloadDatasets(long handle) {
        ZdbObjects.DataSource ds = NativeHandles.get(handle);
        if (ds != null) {
            for (String name : Zdb.datasetNames(ds.db)) {
                ds.dataset(name);
            }
        }
    }

    @Implementation
    protected long mzDataSource_CreateDatasetVector(long handle, long pFieldinfos, String strName, int nType, int nSrid,
            int nDimension, int nIndexType) {
        ZdbObjects.DataSource ds = NativeHandles.get(handle);
        ZdbObjects.FieldInfos fields = NativeHandles.get(pFieldinfos);
        if (ds == null || fields == null
                || !Zdb.createDataset(ds.db, fields.fields, strName, strName, nType, nSrid, nDimension, nIndexType)) {
            return 0;
        }
        ZdbObjects.Dataset dataset = ds.dataset(strName);
        if (dataset == null) {
            return 0;
        }
        dataset.open = true;
        return dataset.handle();
    }

    @Implementation
    protected long mzDataSource_GetDataSourceInnerPtr(long handle) {
        ZdbObjects.DataSource ds = NativeHandles.get(handle);
        return ds == null ? 0 : ds.dbHandle;
    }
}
