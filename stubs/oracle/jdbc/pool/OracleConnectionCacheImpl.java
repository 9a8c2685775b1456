package oracle.jdbc.pool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for Oracle's JDBC connection cache, which no registry serves: connections are opened
 * through DriverManager with the URL, user and password set, and closing one that the cache
 * handed out puts it back while fewer than MaxLimit are idle.
 */
public class OracleConnectionCacheImpl {
	private String m_url = null;
	private String m_user = null;
	private String m_password = null;
	private int m_maxLimit = 1;
	private final Deque<Connection> m_idle = new ArrayDeque<Connection>();

	public void setURL(String p_url) {
		m_url = p_url;
	}

	public void setUser(String p_user) {
		m_user = p_user;
	}

	public void setPassword(String p_password) {
		m_password = p_password;
	}

	public void setMaxLimit(int p_maxLimit) {
		m_maxLimit = p_maxLimit;
	}

	public Connection getConnection() throws SQLException {
		Connection l_physical;
		synchronized (m_idle) {
			l_physical = m_idle.poll();
		}
		if (l_physical == null) {
			l_physical = DriverManager.getConnection(m_url, m_user, m_password);
		}
		final Connection l_conn = l_physical;
		final boolean[] l_closed = { false };
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				(p_proxy, p_method, p_args) -> {
					if (p_method.getName().equals("close")) {
						if (!l_closed[0]) {
							l_closed[0] = true;
							release(l_conn);
						}
						return null;
					}
					try {
						return p_method.invoke(l_conn, p_args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	private void release(Connection p_conn) throws SQLException {
		synchronized (m_idle) {
			if (m_idle.size() < m_maxLimit && !p_conn.isClosed()) {
				m_idle.push(p_conn);
				return;
			}
		}
		p_conn.close();
	}

	public void close() throws SQLException {
		synchronized (m_idle) {
			while (!m_idle.isEmpty()) {
				m_idle.pop().close();
			}
		}
	}
}
