// Stand-in for a native sqlite3_stmt stepped by the GIS library's cursors.
package com.lorvetec.shadows.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** A prepared statement being stepped; a statement that returns no rows has no columns. */
public class SqliteCursor {

    private final Statement statement;
    private final ResultSet rows;

    SqliteCursor(Statement statement, ResultSet rows) {
        this.statement = statement;
        this.rows = rows;
    }

    /** Prepares and starts sql, or returns null with the error kept by db (the native 0 handle). */
    public static SqliteCursor query(SqliteDb db, String sql) {
        try {
            Statement st = db.conn.createStatement();
            try {
                boolean hasRows = st.execute(sql);
                return new SqliteCursor(st, hasRows ? st.getResultSet() : null);
            } catch (SQLException e) {
                st.close();
                throw e;
            }
        } catch (SQLException e) {
            db.fail(e);
            return null;
        }
    }

    public int columnCount() {
        try {
            return rows == null ? 0 : rows.getMetaData().getColumnCount();
        } catch (SQLException e) {
            return 0;
        }
    }

    public String columnName(int index) {
        try {
            return rows.getMetaData().getColumnName(index + 1);
        } catch (SQLException e) {
            return null;
        }
    }

    /** sqlite3_step: SQLITE_ROW or SQLITE_DONE. */
    public int step() {
        try {
            return rows != null && rows.next() ? SqliteDb.SQLITE_ROW : SqliteDb.SQLITE_DONE;
        } catch (SQLException e) {
            return SqliteDb.SQLITE_ERROR;
        }
    }

    /** sqlite3_column_text: the value as text, null for SQL NULL. */
    public String text(int index) {
        try {
            return rows.getString(index + 1);
        } catch (SQLException e) {
            return null;
        }
    }

    public Object value(int index) {
        try {
            return rows.getObject(index + 1);
        } catch (SQLException e) {
            return null;
        }
    }

    public void close() {
        try {
            statement.close();
        } catch (SQLException e) {
            // already closed
        }
    }
}
