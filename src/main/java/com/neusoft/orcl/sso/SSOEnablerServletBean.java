/*
 * Loads the SSO cookie name and database settings from the "orcl" bundle and wires them into an
 * SSOEnablerBean with a pool of up to three connections. Each method delegates to that bean, and
 * getSSOUserInfo keeps only the lowercased user part of the decrypted cookie. Once the servlet is
 * done, destroy must be called so the bean closes its connection cache.
 */
package com.neusoft.orcl.sso;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.security.sso.enabler.SSOEnablerException;

public class SSOEnablerServletBean {
	
	/**
	 * These static fields are shared by all instances and rewritten by each constructor call.
	 */
	private static String m_cookieName = "";
	private static String m_dbHostName = "";
	private static int    m_dbPort = 1521;
	private static String m_dbSchemaName = "";
	private static String m_dbSchemaPasswd = "";
	private static String m_dbSID = "";
	/**
	 * The fixed port 1521 and pool limit 3 are used as they stand; no bundle key overrides them.
	 */
	private static int    m_dbPoolSize = 3;
	
	private SSOEnablerBean m_enablerBean = null;
	
	public SSOEnablerServletBean() {
		// A missing key makes getString throw, and the constructor stops before any bean exists.
		ResourceBundle rb = ResourceBundle.getBundle("orcl");		
		m_cookieName = rb.getString("M_cookieName");
		m_dbHostName = rb.getString("M_dbHostName");
		m_dbSchemaName = rb.getString("M_dbSchemaName");
		m_dbSchemaPasswd = rb.getString("M_dbSchemaPasswd");
		m_dbSID = rb.getString("M_dbSID");
		m_enablerBean = new SSOEnablerBean();
		m_enablerBean.setAppCookieInfo(m_cookieName);
		m_enablerBean.setDbConnectionInfo(m_dbSchemaName, m_dbSchemaPasswd, m_dbHostName, m_dbPort, m_dbSID, m_dbPoolSize);
	}
	
	public String getSSOUserInfo(HttpServletRequest p_request, HttpServletResponse p_response) throws  SSOEnablerException{
		String user_info = m_enablerBean.getSSOUserInfo(p_request, p_response);
		if(user_info != null){
			// Only the text before the first "/" is kept and lowercased, e.g. "ADMIN/CORP" gives
			// "admin"; null is returned untouched.
			String [] user = user_info.split("/");
			user_info = user[0];
			user_info = user_info.toLowerCase();
		}
		return user_info;
		
	}
	
	public void setPartnerAppCookie(HttpServletRequest p_request, HttpServletResponse p_response) throws SSOEnablerException{
		m_enablerBean.setPartnerAppCookie(p_request, p_response);
		
	}
	
	public void removeServletAppCookie(HttpServletResponse p_response) throws SSOEnablerException{
		m_enablerBean.removeAppCookie(p_response);
			
	}
	
	public String getSingleSignOffUrl(HttpServletRequest p_request) throws SSOEnablerException{
		
		return m_enablerBean.getSingleSignOffUrl(p_request);
	}
	public void destroy(){
		
		m_enablerBean.destroy();
	}
}
