-- Stand-in for the SSO server's partner registration, loaded by the stand-in Oracle driver
-- (oracle/jdbc/driver/OracleDriver.java) into the in-memory database on first use. One partner:
-- the Jetty run on localhost:8080 (mvn jetty:run), signing in through the SSO server stand-in
-- (ssoserver/SSOServerStubServlet.java). site_key is the partner's AES key in hex.
CREATE TABLE sso_partner (
	listener_token VARCHAR(255) PRIMARY KEY,
	site_token VARCHAR(64) NOT NULL UNIQUE,
	site_key VARCHAR(64) NOT NULL,
	login_url VARCHAR(255) NOT NULL,
	single_signoff_url VARCHAR(255) NOT NULL,
	success_url VARCHAR(255) NOT NULL,
	logout_url VARCHAR(255) NOT NULL
);
INSERT INTO sso_partner VALUES ('localhost:8080', 'partner1', 'fcdb7bce1502f22920f7742ab4351cc9',
	'http://localhost:8080/sso/login', 'http://localhost:8080/sso/logout',
	'http://localhost:8080/signon', 'http://localhost:8080/logout');
