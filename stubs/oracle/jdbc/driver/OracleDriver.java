package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Stand-in for Oracle's thin JDBC driver, whose database can't run here: it accepts
 * jdbc:oracle:thin:@HOST:PORT:SID and hands on to H2's in-memory database named SID, kept while
 * the JVM runs. The first connection creates it with the user and password given and loads the
 * SSO registration from sso_registration.sql (stubs/).
 */
public class OracleDriver implements Driver {
	private static final String PREFIX = "jdbc:oracle:thin:@";
	private static final Set<String> m_loaded = new HashSet<String>();

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String p_url) {
		return p_url != null && p_url.startsWith(PREFIX) && p_url.substring(PREFIX.length()).split(":").length == 3;
	}

	public Connection connect(String p_url, Properties p_info) throws SQLException {
		if (!acceptsURL(p_url)) {
			return null;
		}
		String l_sid = p_url.substring(PREFIX.length()).split(":")[2];
		synchronized (m_loaded) {
			Connection l_conn = org.h2.Driver.load().connect("jdbc:h2:mem:" + l_sid + ";DB_CLOSE_DELAY=-1", p_info);
			if (!m_loaded.contains(l_sid)) {
				try (Statement l_stmt = l_conn.createStatement()) {
					l_stmt.execute("RUNSCRIPT FROM 'classpath:/sso_registration.sql'");
				}
				m_loaded.add(l_sid);
			}
			return l_conn;
		}
	}

	public DriverPropertyInfo[] getPropertyInfo(String p_url, Properties p_info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
