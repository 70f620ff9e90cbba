// Stand-in for the app's central SQL Server: starts it (stubs/central-server/start.sh, run from
// the project root) and points the app at it through the system property qcop.sqlserver; lets
// tests put rows into the central database and read them back.
package centralserver;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public final class CentralServer {
    /** The database name comes from QCOP_CENTRAL_DB (default qcop), so that two checkouts can test at once. */
    public static final String DB = System.getenv().getOrDefault("QCOP_CENTRAL_DB", "qcop");
    public static final String URL = CentralServerDriver.PREFIX + "//127.0.0.1:54329/" + DB + "?user=postgres";

    private CentralServer() {
    }

    /** Starts the server if needed, loads a fresh schema and seed, sets qcop.sqlserver; returns the URL. */
    public static String start() {
        File script = new File("stubs/central-server/start.sh");
        try {
            Process p = new ProcessBuilder("sh", script.getAbsolutePath()).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            int rc = p.waitFor();
            if (rc != 0) throw new IllegalStateException(script + " failed (" + rc + "):\n" + out);
            Class.forName(CentralServerDriver.class.getName());
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
        System.setProperty("qcop.sqlserver", URL);
        return URL;
    }

    /** Runs one parameterised statement on the central database. */
    public static void execute(String sql, Object... params) {
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, params)) {
            ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs one parameterised query; each row maps column names (any case) to values. */
    public static List<Map<String, Object>> query(String sql, Object... params) {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, params);
             ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 1; i <= md.getColumnCount(); i++)
                    row.put(md.getColumnLabel(i),
                            md.getColumnType(i) == Types.OTHER ? rs.getString(i) : rs.getObject(i));
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    private static Connection connect() throws SQLException {
        return new CentralServerDriver().connect(URL, new Properties());
    }

    private static PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
        return ps;
    }
}
