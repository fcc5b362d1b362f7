// Stand-in for the host platform: SQL on an H2 database (JDBC URL from the setting kd.db.url).
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import kd.bos.host.Host;

public class DB {
    public static Connection connection() throws SQLException {
        return DriverManager.getConnection(System.getProperty("kd.db.url", "jdbc:h2:mem:er;DB_CLOSE_DELAY=-1"), "sa", "");
    }

    /**
     * The route argument is ignored in this stub, and every call goes to the one H2 database. The
     * platform's DB uses the route to choose the database.
     */
    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        try (Connection c = connection(); PreparedStatement st = c.prepareStatement(sql); ResultSet rs = st.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, new Object[0]);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try (Connection c = connection(); PreparedStatement st = bind(c.prepareStatement(sql), params)) {
            st.execute();
            return true;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        try (Connection c = connection(); PreparedStatement st = c.prepareStatement(sql)) {
            for (Object[] p : params) {
                bind(st, p).addBatch();
            }
            return st.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Runs a script of statements separated by ";" (a schema file). */
    public static void executeScript(String script) {
        for (String sql : script.split(";")) {
            if (!sql.trim().isEmpty()) {
                execute(null, sql);
            }
        }
    }

    /**
     * The table name is ignored here; ids come from Host.nextId in call order, whatever the table.
     */
    public static long[] genLongIds(String table, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Host.nextId();
        }
        return ids;
    }

    private static PreparedStatement bind(PreparedStatement st, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object p = params[i];
            st.setObject(i + 1, p instanceof java.util.Date && !(p instanceof java.sql.Timestamp) ? new java.sql.Timestamp(((java.util.Date) p).getTime()) : p);
        }
        return st;
    }
}
