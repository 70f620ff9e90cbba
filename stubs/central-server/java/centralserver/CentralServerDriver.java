// Stand-in for the app's central SQL Server (jTDS): a JDBC driver for URLs
// jdbc:qcopcentral:<PostgreSQL URL tail>, e.g. jdbc:qcopcentral://127.0.0.1:54329/qcop?user=postgres.
// It hands on to PostgreSQL's driver (with stringtype=unspecified) and turns the T-SQL batch
// "Declare @X int = N" + newline + query, which the graph screens send, into the query with @X
// replaced by N.
package centralserver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself with DriverManager when the class loads, then opens a PostgreSQL connection for
 * each URL it accepts and wraps it in a proxy. SQL given to prepareStatement, or to any execute
 * method of a statement from createStatement, goes through rewrite first. Only a leading Declare
 * of one int variable is rewritten, and any other T-SQL reaches PostgreSQL as written.
 */
public class CentralServerDriver implements Driver {
    public static final String PREFIX = "jdbc:qcopcentral:";

    private static final Driver POSTGRES = new org.postgresql.Driver();
    private static final Pattern DECLARE =
            Pattern.compile("^\\s*declare\\s+@(\\w+)\\s+int\\s*=\\s*(-?\\d+)[ \\t]*\\r?\\n(.*)",
                    Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    static {
        try {
            DriverManager.registerDriver(new CentralServerDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static String rewrite(String sql) {
        Matcher m = sql == null ? null : DECLARE.matcher(sql);
        if (m == null || !m.find()) return sql;
        // Replaces the name case-insensitively at word ends: "Declare @Pid int = 5" then "select *
        // from t where id = @pid" gives "select * from t where id = 5".
        return Pattern.compile("@" + Pattern.quote(m.group(1)) + "\\b", Pattern.CASE_INSENSITIVE)
                .matcher(m.group(3)).replaceAll(m.group(2));
    }

    private static String postgresUrl(String url) {
        String tail = url.substring(PREFIX.length());
        return "jdbc:postgresql:" + tail + (tail.contains("?") ? "&" : "?") + "stringtype=unspecified";
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        Connection con = POSTGRES.connect(postgresUrl(url), info);
        return (Connection) Proxy.newProxyInstance(CentralServerDriver.class.getClassLoader(),
                new Class<?>[] {Connection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("prepareStatement") && args[0] instanceof String)
                        args[0] = rewrite((String) args[0]);
                    Object result = invoke(con, method, args);
                    return result instanceof Statement && method.getName().equals("createStatement")
                            ? wrap((Statement) result) : result;
                });
    }

    private static Statement wrap(Statement st) {
        return (Statement) Proxy.newProxyInstance(CentralServerDriver.class.getClassLoader(),
                new Class<?>[] {Statement.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("execute") && args != null && args[0] instanceof String)
                        args[0] = rewrite((String) args[0]);
                    return invoke(st, method, args);
                });
    }

    private static Object invoke(Object target, java.lang.reflect.Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return POSTGRES.getPropertyInfo(postgresUrl(url), info);
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
