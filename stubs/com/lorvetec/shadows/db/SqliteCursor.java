// Stand-in for a native sqlite3_stmt stepped by the GIS library's cursors.
package com.lorvetec.shadows.db;

import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * A prepared statement being stepped; a statement that returns no rows has no columns. Its rows
 * are read when it starts and the statement is then closed: the driver ends every statement of a
 * connection in auto-commit mode with a BEGIN and COMMIT, and a statement of another thread left
 * half-stepped (e.g. PRAGMA JOURNAL_MODE) made that COMMIT fail and kept the connection in a
 * transaction that locked the file for good.
 */
public class SqliteCursor {

    private final String[] names;
    private final List<String[]> texts = new ArrayList<>();
    private final List<Object[]> values = new ArrayList<>();
    private int position = -1;

    private SqliteCursor(ResultSet rows) throws SQLException {
        int n = rows == null ? 0 : rows.getMetaData().getColumnCount();
        names = new String[n];
        for (int i = 0; i < n; i++) {
            names[i] = rows.getMetaData().getColumnName(i + 1);
        }
        while (rows != null && rows.next()) {
            String[] text = new String[n];
            Object[] value = new Object[n];
            for (int i = 0; i < n; i++) {
                // the value first: reading a blob as text converts it
                value[i] = rows.getObject(i + 1);
                text[i] = value[i] instanceof byte[] ? new String((byte[]) value[i], StandardCharsets.UTF_8) : rows.getString(i + 1);
            }
            texts.add(text);
            values.add(value);
        }
    }

    /** Prepares and runs sql, or returns null with the error kept by db (the native 0 handle). */
    public static SqliteCursor query(SqliteDb db, String sql) {
        // the connection's lock, which the driver takes before its database's when it runs a
        // statement: no other thread's statement runs on the connection meanwhile
        synchronized (db.conn) {
            try (Statement st = db.conn.createStatement()) {
                boolean hasRows = st.execute(sql);
                return new SqliteCursor(hasRows ? st.getResultSet() : null);
            } catch (SQLException e) {
                db.fail(e);
                return null;
            }
        }
    }

    public int columnCount() {
        return names.length;
    }

    public String columnName(int index) {
        return index >= 0 && index < names.length ? names[index] : null;
    }

    /** sqlite3_step: SQLITE_ROW or SQLITE_DONE. */
    public int step() {
        if (position < texts.size()) {
            position++;
        }
        return position < texts.size() ? SqliteDb.SQLITE_ROW : SqliteDb.SQLITE_DONE;
    }

    /** sqlite3_column_text: the value as text, null for SQL NULL. */
    public String text(int index) {
        return position >= 0 && position < texts.size() && index >= 0 && index < names.length ? texts.get(position)[index] : null;
    }

    public Object value(int index) {
        return position >= 0 && position < values.size() && index >= 0 && index < names.length ? values.get(position)[index] : null;
    }

    public void close() {
    }
}
