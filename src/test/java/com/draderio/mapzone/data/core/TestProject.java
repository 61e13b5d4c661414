/*
 * Builds a fresh project database under the app's files directory and opens it through
 * DataManager. create writes the system tables the data core reads and registers xb and d_sz with
 * their field metadata. It also adds three xb rows and one height rule. open(context) creates and
 * opens in one step, while open(context, zdb) lets a test change the file between the two.
 */
package com.draderio.mapzone.data.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;

/**
 * Test helper: writes a small project database (.zdb, a SQLite file) with the system tables the data core reads,
 * a sub-compartment table "xb" with a dictionary field, a date field and a number field, the
 * tree-species dictionary "d_sz", and one check rule (tree height at most 50), then opens it.
 */
public class TestProject {

    public static final String TABLE = "xb";

    public static File create(Context context) {
        // The directory is fixed and emptied on each call, so every test rebuilds the same
        // test.zdb path.
        File dir = new File(context.getFilesDir(), "project");
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        File zdb = new File(dir, "test.zdb");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(zdb, null);
        db.execSQL("CREATE TABLE FL_SYS_TABLE (s_tableid TEXT, i_tabletype INTEGER, s_treetablefield TEXT, s_codetablefield TEXT)");
        db.execSQL("CREATE TABLE FL_SYS_DATAREG (s_tableid TEXT, s_tablename TEXT, s_tablealiasname TEXT, i_groupname TEXT, s_connectionid TEXT)");
        db.execSQL("CREATE TABLE FL_SYS_GEODATASET (s_table_name TEXT, l_type TEXT)");
        db.execSQL("CREATE TABLE FL_SYS_TABLERELATION (S_PTABLEID TEXT, S_CTABLEID TEXT, S_FOREIGNKEY TEXT, I_RELATIONTYPE INTEGER, I_RELATIONSTRENGTH INTEGER)");
        db.execSQL("CREATE TABLE FL_SYS_TABLEMETADATA (I_FIELDID INTEGER, s_tableid TEXT, s_fieldname TEXT, s_fieldaliasname TEXT, s_datatype TEXT, s_codetablepk TEXT, s_codetablewhere TEXT, i_maxlen INTEGER, i_decimaldigits INTEGER, s_relationgroup TEXT, i_relationindex INTEGER, s_canshow TEXT, s_iskey TEXT)");
        db.execSQL("CREATE TABLE FS_DATACHECK_ITEM (OBJECTID INTEGER, C_DATACHECTITEMNAME TEXT, I_DATACHECTITEMID TEXT, B_DATACHECKPARAMETER TEXT)");

        // T_SZ carries a tree-field string naming d_sz's id, pid, jb and bh columns and the code
        // fields code,name. T_XB leaves both empty.
        db.execSQL("INSERT INTO FL_SYS_TABLE VALUES ('T_XB', 0, '', ''), ('T_SZ', 0, 'id,pid,,,jb,,,bh', 'code,name')");
        // Maps table ids to real names, T_XB to xb and T_SZ to d_sz, each with an alias.
        db.execSQL("INSERT INTO FL_SYS_DATAREG VALUES ('T_XB', 'xb', '小班', '', ''), ('T_SZ', 'd_sz', '树种', '', '')");
        // Each row gives name, alias, type, dictionary, maximum length and decimal digits. Only sz
        // names a dictionary, and sg keeps one decimal.
        String[][] fields = {
                {"pk_uid", "序号", "INT32", "", "10", "0"},
                {"mzguid", "标识", "STRING", "", "40", "0"},
                {"xbh", "小班号", "STRING", "", "10", "0"},
                {"sz", "树种", "STRING", "d_sz", "10", "0"},
                {"sg", "树高", "DOUBLE", "", "8", "1"},
                {"dcrq", "调查日期", "DATE", "", "20", "0"}};
        for (int i = 0; i < fields.length; i++) {
            String[] f = fields[i];
            // Field ids run from 1 to 6 by array position.
            db.execSQL("INSERT INTO FL_SYS_TABLEMETADATA VALUES (?, 'T_XB', ?, ?, ?, ?, '', ?, ?, '', 0, '', '')",
                    new Object[]{i + 1, f[0], f[1], f[2], f[3], f[4], f[5]});
        }
        db.execSQL("INSERT INTO FL_SYS_TABLEMETADATA VALUES (1, 'T_SZ', 'code', '代码', 'STRING', '', '', 10, 0, '', 0, '', ''), (2, 'T_SZ', 'name', '名称', 'STRING', '', '', 20, 0, '', 0, '', '')");

        // These columns match the ones T_SZ registers.
        db.execSQL("CREATE TABLE d_sz (pk_uid INTEGER PRIMARY KEY, id INTEGER, pid INTEGER, jb INTEGER, bh INTEGER, code TEXT, name TEXT)");
        db.execSQL("INSERT INTO d_sz (id, pid, jb, bh, code, name) VALUES (1, 0, 1, 1, '01', '马尾松'), (2, 0, 1, 2, '02', '杉木'), (3, 0, 1, 3, '03', '樟树')");
        db.execSQL("CREATE TABLE xb (pk_uid INTEGER PRIMARY KEY, mzguid TEXT, xbh TEXT, sz TEXT, sg DOUBLE, dcrq TEXT)");
        // The heights are 12.5, 80 and 25, so only 002 (mzguid g2) breaks the built-in sg <= 50
        // rule.
        db.execSQL("INSERT INTO xb (mzguid, xbh, sz, sg, dcrq) VALUES ('g1', '001', '01', 12.5, '2024-05-01'), ('g2', '002', '02', 80, '2024-05-02'), ('g3', '003', '01', 25, '2024-05-03')");

        // Rule id 1 has an empty condition, so every row is checked. Other tests add rules from id
        // 2 and ignore rows under id 1.
        db.execSQL("INSERT INTO FS_DATACHECK_ITEM VALUES (1, '树高不超过50米', 'LogicRelationCheckItem', ?)",
                new Object[]{"{\"MetadataDataSource\":\"xb\",\"LogicCondition\":\"\",\"LogicResult\":\"sg <= 50\",\"MetadataFields\":\"sg\",\"Type\":\"\",\"RealDataSource\":\"\"}"});
        // The file is closed before DataManager opens it.
        db.close();
        return zdb;
    }

    /** Creates the project and opens it the way the app does after its start has set up the configuration. */
    public static File open(Context context) {
        return open(context, create(context));
    }

    /** Opens a project database written by create, after a test has added to it. */
    public static File open(Context context, File zdb) {
        // Engine choice and configuration are set before init and initProject, because tests call
        // open again after changing the file.
        DataManager.getInstance().setDbEngine(DataManager.DBEngineType.DBEngineNative);
        MapzoneConfig.getInstance(context);
        DataManager.getInstance().init(context);
        // A false result from initProject becomes an exception, so a broken fixture fails at the
        // opening step.
        if (!DataManager.getInstance().initProject(context, zdb.getAbsolutePath())) {
            throw new IllegalStateException("project did not open");
        }
        return zdb;
    }
}
