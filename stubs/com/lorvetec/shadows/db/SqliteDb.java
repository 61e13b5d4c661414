// Stand-in for the native sqlite3 connection of the GIS library: one sqlite-jdbc connection per handle.
package com.lorvetec.shadows.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.sqlite.SQLiteConnection;
import org.sqlite.SQLiteException;

/** An open SQLite database file, as the native sqlite3* handle stood for it. */
public class SqliteDb {

    public static final int SQLITE_OK = 0;
    public static final int SQLITE_ERROR = 1;
    public static final int SQLITE_ROW = 100;
    public static final int SQLITE_DONE = 101;

    public final String path;
    public final Connection conn;
    private String lastError = "not an error";

    public SqliteDb(String path) throws SQLException {
        this.path = path;
        this.conn = DriverManager.getConnection("jdbc:sqlite:" + path);
    }

    /** Opens a database or returns null (the native open returned 0). */
    public static SqliteDb open(String path) {
        try {
            return new SqliteDb(path);
        } catch (SQLException e) {
            return null;
        }
    }

    public String lastError() {
        return lastError;
    }

    /** Runs one or more statements as sqlite3_exec did; returns the SQLite result code. */
    public int exec(String sql) {
        try (Statement st = conn.createStatement()) {
            st.executeUpdate(sql);
            lastError = "not an error";
            return SQLITE_OK;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    /** Runs one statement with its values as parameters; returns the SQLite result code. */
    public int exec(String sql, Object... args) {
        try (PreparedStatement st = prepare(sql, args)) {
            st.execute();
            lastError = "not an error";
            return SQLITE_OK;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    /** The rows of a query as lists of column values (null where SQL NULL). */
    public List<Object[]> rows(String sql, Object... args) {
        List<Object[]> rows = new ArrayList<>();
        // read whole under the connection's lock, as SqliteCursor.query is
        synchronized (conn) {
            try (PreparedStatement st = prepare(sql, args); ResultSet rs = st.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
                lastError = "not an error";
            } catch (SQLException e) {
                fail(e);
            }
        }
        return rows;
    }

    /** First column of the first row, or null. */
    public Object scalar(String sql, Object... args) {
        List<Object[]> rows = rows(sql, args);
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    public long lastInsertRowid() {
        Object id = scalar("SELECT last_insert_rowid()");
        return id == null ? 0 : ((Number) id).longValue();
    }

    public PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement st = conn.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            st.setObject(i + 1, args[i]);
        }
        return st;
    }

    public int fail(SQLException e) {
        lastError = e.getMessage();
        if (e instanceof SQLiteException) {
            return ((SQLiteException) e).getResultCode().code & 0xff;
        }
        return SQLITE_ERROR;
    }

    public int busyTimeout(int ms) {
        try {
            ((SQLiteConnection) conn).setBusyTimeout(ms);
            return SQLITE_OK;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    /** Copies the whole database at sourcePath into this one (sqlite3_backup of "main"). */
    public int restoreFrom(String sourcePath) {
        try {
            ((SQLiteConnection) conn).getDatabase().restore("main", sourcePath, null);
            return SQLITE_DONE;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    public void close() {
        try {
            conn.close();
        } catch (SQLException e) {
            lastError = e.getMessage();
        }
    }
}
