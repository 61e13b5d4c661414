/*
 * Wraps a data provider obtained from DataManager to run SQL against the table named by
 * Constants.TABLE_NAME. Construction creates that table if it is absent. Every later operation
 * first calls isOpen, which fetches the provider again and stores it in the shared dataProvider
 * field, so each call uses whatever provider DataManager returns at that moment. Insert, delete
 * and update build full statements by joining caller-supplied SQL fragments, while query either
 * passes column, selection, ordering and limit strings to the provider or runs raw SQL.
 */
package main.java.com.mz_map_adjunct;

import android.util.Log;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.provider.IDataProvider;

public class AjunctDBHelper {
    private final String TAG="AjunctDBHelper";

    /**
     * Set by isOpen on each call; the other methods read it only after isOpen has returned true.
     */
    private IDataProvider dataProvider;

    public AjunctDBHelper() {
        // Table creation runs here, so a helper built while no provider is available leaves the
        // table uncreated, and execSQL only prints that failure.
        openExternalDB();
    }

    private void createTable() {
        // IF NOT EXISTS lets every new helper run this statement without failing on a table that
        // is already there; an existing table is left unchanged.
        String createTableSql = "CREATE TABLE IF NOT EXISTS " + Constants.TABLE_NAME
                + " (" + Constants.PK_UID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Constants.ADJUNCT_TYPE + " INTEGER,"
                + Constants.MZGUID + " varchar(200),"
                + Constants.PROJECT_ID + " varchar(200),"
                + Constants.PROJECT_NAME + " varchar(200),"
                + Constants.MAIN_BODY_TABLE_ID + " varchar(200),"
                + Constants.MAIN_BODY_GUID + " varchar(200),"
                + Constants.ADJUNCT_PATH + " varchar(200),"
                + Constants.ADJUNCT_NAME_FORMAT + " varchar(200),"
                + Constants.ADJUNCT_NAME + " varchar(200),"
                + Constants.ADJUNCT_LON + " double,"
                + Constants.ADJUNCT_LAT + " double,"
                + Constants.ADJUNCT_TIME + " long,"
                + Constants.ADJUNCT_UPLOAD_TIME + " varchar(200),"
                + Constants.ADJUNCT_ORDER + " INTEGER,"
                + Constants.ADJUNCT_INFO + " varchar(200),"
                + Constants.ADJUNCT_AUTH + " varchar(200))";

        execSQL(createTableSql);
    }
    /**
     * 外置db 默认开启
     * @return true 判断数据库是否open
     */
    private boolean openExternalDB(){
        // Returns true whatever createTable achieved, because the result of execSQL is not
        // examined.
        createTable();
        return true;
    }

    private IDataProvider getDataProvider(){
        IDataProvider dataProvider;
        dataProvider= DataManager.getInstance().getZDBDataProvider();
        return dataProvider;
    }

    /**
     * 判断数据库是否open
     * @return true为open
     */
    public boolean isOpen(){
        // Fetching again here lets a provider that becomes available later be picked up without
        // building a new helper.
        dataProvider=getDataProvider();
        if(dataProvider!=null){
            return true;
        }
          return false;
    }

    /**
     * 执行sql语句
     * @param sql
     * @return 0 为已执行 -1为失败
     */
    public int execSQL(String sql) {
        // Starts at -1, so a false result from the provider, a missing provider or any exception
        // all give -1; only a true result sets 0.
        int flag=-1;
        try {
            if (!isOpen()){
                // Thrown only to reach the catch below, which turns it into the -1 return.
                throw new IllegalStateException("db is null");
            }
            if (dataProvider.execSql(sql)) {
                flag=0;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     *
     * @param columns 要查询的字段
     * @param selection 查询条件
     * @param sortOrder 排序规则
     * @param limit 限制条数
     * @return :数据集
     */
    public RecordSet query(String columns, String selection,
                                  String sortOrder, String limit) {
        // Unlike execSQL, insert and delete, the two query methods and update let this exception
        // reach the caller.
        if(!isOpen()){
            throw new IllegalStateException("db is null");
        }
        return  dataProvider.query(Constants.TABLE_NAME,columns,selection,sortOrder,limit);
    }
    public RecordSet query(String sql) {
        if(!isOpen()){
            throw new IllegalStateException("db is null");
        }
        return  dataProvider.rawQuery(sql);
    }

    /**
     * 执行insert操作
     * @param fields:字段
     * @param values:字段值
     * @return true 为成功 false为失败
     */
    public boolean insert(String fields,String values) {
        boolean result = false;
        try {
            if(!isOpen()){
                throw new IllegalStateException("db is null");
            }
            // Example: fields "ADJUNCT_TYPE,ADJUNCT_NAME" and values "1,'a.jpg'" give insert into
            // FS_DOCUMENT(ADJUNCT_TYPE,ADJUNCT_NAME) values(1,'a.jpg'), so string values must
            // already carry their SQL quotes.
            String sql = "insert into "+ Constants.TABLE_NAME+"("+fields+") values(" + values + ")";
            result = dataProvider.execSql(sql);
        } catch (Exception e) {
            Log.e(TAG, "Exception:"+e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 执行删除操作
     * @param where :删除的条件（无需加where）
     * @return true 成功 false为失败
     */
    public boolean delete(String where) {
        boolean result = false;
        try {
            if(!isOpen()){
                throw new IllegalStateException("db is null");
            }
            // The caller passes the condition without the WHERE keyword, which is added here.
            StringBuffer sql = new StringBuffer("delete from "+ Constants.TABLE_NAME+" WHERE "+where);
            result = dataProvider.execSql(sql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     *  执行修改数据操作
     * @param set 修改的值(无需加set)
     * @param whereNumber where条件(无需加where)
     * @return true 为成功  false为失败
     */
    public boolean update(String set,String whereNumber) {
        if(!isOpen()){
            throw new IllegalStateException("db is null");
        }
        // Both arguments go in as given: set "ADJUNCT_ORDER=2" with whereNumber "PK_UID=5" gives
        // update FS_DOCUMENT set ADJUNCT_ORDER=2 where PK_UID=5.
        String sql = "update " + Constants.TABLE_NAME+ " set " + set + " where " + whereNumber;
        return dataProvider.execSql(sql);
    }
}
