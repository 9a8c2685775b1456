package com.neusoft.orcl.sso;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

import oracle.jdbc.pool.OracleConnectionCacheImpl;
import oracle.security.sso.enabler.SSOEnabler;
import oracle.security.sso.enabler.SSOEnablerConfig;
import oracle.security.sso.enabler.SSOEnablerConfigMgr;
import oracle.security.sso.enabler.SSOEnablerException;
import oracle.security.sso.enabler.SSOEnablerUtil;
import oracle.security.sso.enabler.SSOUserInfo;

/**
 * Wraps the SSO enabler for a partner application: the login cookie is set and read by name, and
 * the SSO data is reached through a pooled database connection.
 */
public class SSOEnablerBean {
	private String m_pappCookieName = null;
	private OracleConnectionCacheImpl m_connCache = null;
	
	public SSOEnablerBean() {
		
		
	}
	
	public void setAppCookieInfo(String p_name){
		m_pappCookieName = p_name;
		
	}
	
	/*
	 * Set database connection information for associated SSO server
	 */
	public void setDbConnectionInfo(String p_schema, String p_password, String p_hostname, int p_port, String p_sid, int p_dbPoolSize){

		
		// Any failure here is printed and leaves m_connCache null.
		try{
			m_connCache = new OracleConnectionCacheImpl();	
			Class.forName("oracle.jdbc.driver.OracleDriver");
			m_connCache.setURL("jdbc:oracle:thin:@"+p_hostname+":"+p_port+":"+p_sid);
			m_connCache.setUser(p_schema);
			m_connCache.setPassword(p_password);
			// Caps the number of pooled connections at the caller's pool size.
			m_connCache.setMaxLimit(p_dbPoolSize);
			
				
			}catch(Exception e){
				e.printStackTrace();
				m_connCache = null;
			}
	}
	public String getSSOUserInfo(HttpServletRequest p_request, HttpServletResponse p_response) throws SSOEnablerException{

		String l_userName = null;

	    if(p_request==null || p_response==null){
			//Http Objects are null
			throw new SSOEnablerException("Http objects are null");
		}
		
		 Connection l_db_con = null;
		 
		    try{
		     l_db_con = m_connCache.getConnection();
	      
			 SSOEnabler l_ssoEnabler = new SSOEnabler(l_db_con);
	
			l_userName = getUserInfo(p_request);

			String l_listener_token = getListenerToken(p_request);
			 // With no application cookie the browser is redirected to the SSO server and null is
			 // returned, so the caller must not write its own response.
			 if(l_userName == null){
			    
				String l_requested_url =  getRequestedUrl(p_request);
			    String l_cancel_url = getCancelUrl(p_request);
				
				String l_redirectUrl = l_ssoEnabler.generateRedirect(l_listener_token, l_requested_url, l_cancel_url, false);
				p_response.sendRedirect(l_redirectUrl);
	
				l_userName = null;
			}
			else{
				/* 
				 * Decrypt and return UserInfo from Cookie 
	     		*/			
				l_userName = l_ssoEnabler.decryptCookie(l_listener_token, l_userName);
			}
	
		}catch(Exception e){
			throw new SSOEnablerException(e.toString()+" >> "+ getListenerToken(p_request));
			// Error fetching SSOUserInfo			
		}finally{
			// Returns the connection to the cache whether or not the lookup succeeded.
			try{if(l_db_con != null) l_db_con.close();}catch(SQLException e){e.printStackTrace();};
		}
		return l_userName;
	}	

	
	
	/*
	 * Get SSOUserInfo from the validation server, create application cookie
	 * Send redirect to original URL
	 */
	public void setPartnerAppCookie(HttpServletRequest p_request, HttpServletResponse p_response) throws SSOEnablerException{
	  
	  //Check for authentication from Single Sign On server
		
		if(p_request==null || p_response==null){
			//Http Objects are null
			throw new SSOEnablerException("Http objects are null");
		}
		
		if(m_pappCookieName == null){
			//Application cookie information is not available.
			throw new SSOEnablerException("Application cookie information is not available");
		}
		
		SSOUserInfo l_ssoUserInfo = null;
		
		 Connection l_db_con = null;
	    
		try{
			
		      // The SSO server posts back the user data in "urlc". If the parameter is absent, the
		      // lookup throws and the catch below turns it into SSOEnablerException.
		      String l_urlParam = ( p_request.getParameterValues("urlc"))[0];
		      if(l_urlParam==null){
		            //Sso Server returned null userinfo
		    	  throw new SSOEnablerException("SSO server returned null user information");
		      }
			
		      l_db_con = m_connCache.getConnection();
		      
		      SSOEnabler l_ssoEnabler = new SSOEnabler(l_db_con);
		
		      String l_listener_token = getListenerToken(p_request);
		
		      InetAddress l_clientIp = InetAddress.getByName(p_request.getRemoteAddr());
		
		
		      
			  //might want to store ssoUserInfo in cookie to save server side caching
		      l_ssoUserInfo = l_ssoEnabler.getSSOUserInfo(l_listener_token, l_urlParam, l_clientIp);
		
		      //might want to use SSOEnabler instead after caching userinfo in cookie.
		
			  String l_cookie_info =l_ssoUserInfo.getSSOUserName()+"/"+ l_ssoUserInfo.getSubscriberName();
		      String l_bakedAppCookie = l_ssoEnabler.encryptCookie(l_listener_token , l_cookie_info);
		
		      Cookie l_AppCookie = new Cookie(m_pappCookieName, l_bakedAppCookie);
		      // A negative max age makes this a session cookie that the browser drops when it
		      // closes.
		      l_AppCookie.setMaxAge(-1);
		
		      p_response.addCookie(l_AppCookie);
		
		//	-- Return the page originally requested 
		      p_response.sendRedirect(l_ssoUserInfo.getUrlRequested());
		      
			}catch(Exception e){
				//There is an error setting application cookie
				throw new SSOEnablerException(e.toString());
			}finally{
				try{if(l_db_con != null) l_db_con.close();}catch(SQLException e){e.printStackTrace();};
			}
	}
	


	
	/*
	 * Remove user cookie for receiver/partner application
	 */
	public void removeAppCookie(HttpServletResponse p_response) throws SSOEnablerException{
	
		if(p_response==null){
			//Http Objects are null
			throw new SSOEnablerException("HttpServletResponse is null");
		}
		
		if(m_pappCookieName == null){
			//Application cookie information is not available.
			throw new SSOEnablerException("Application cookie information is not available");
		}
		
	    ServletOutputStream l_sos  = null;
	    
	    try{
			//	  Remove App Cookie
			      Cookie l_AppCookie = new Cookie(m_pappCookieName,"");
			      // A max age of 0 tells the browser to delete the cookie. The name must match the
			      // one set in setPartnerAppCookie.
			      l_AppCookie.setMaxAge(0);
			      p_response.addCookie(l_AppCookie);
			
			//	  Render the logout image with no-cache headers
			
			      p_response.setContentType("image/gif");
			      // These headers keep the logout image from being cached, so every logout request
			      // reaches this method and clears the cookie.
			      p_response.setHeader("Expires","Thu, 29 Oct 2000 17:04:19 GMT");
			      p_response.setHeader("Pragma","no-cache");
			      p_response.setHeader("Cache-Control", "no-cache");
			
			      l_sos = p_response.getOutputStream();
			      l_sos.write(SSOEnablerUtil.getLogoutImage());
			      l_sos.flush();
	    }catch(Exception e){
	    	//There is problem removing Application cookie
			throw new SSOEnablerException(e.toString());
		    
	    }
	
	}
	
	
	private String getRequestedUrl(HttpServletRequest p_request)
	{
		return HttpUtils.getRequestURL(p_request).toString();
	}
	
	private String getCancelUrl(HttpServletRequest p_request)
	{
		// Cancel URI to which the user would be redirected when request is canceled at the auth. page
	    String l_server_name = p_request.getServerName(); 
	    int l_port = p_request.getServerPort(); 
	    String l_scheme = p_request.getScheme(); 
	    String l_cancel_url = null;
	    
	    if ((l_port == 80) || (l_port ==443))
	    {
	      l_cancel_url = l_scheme + "://" + l_server_name ;
	    }
	    else
	    {
	      l_cancel_url = l_scheme + "://" + l_server_name + ":" +l_port;
	    }
	    
	    return l_cancel_url;
	}
	
	private String getListenerToken(HttpServletRequest p_request)
	{
	    String l_server_name = p_request.getServerName(); 
	    int l_port = p_request.getServerPort(); 
	    // The port is dropped for 80 and 443 whatever the scheme. Server "app" on 8080 gives
	    // "app:8080"; on 443 it gives just "app".
	    if ((l_port == 80) || (l_port ==443))
	    {
	      return l_server_name ;
	    }
	    else
	    {
	      return (l_server_name + ":" +l_port);
	    }
	}	
	
	private String getUserInfo(HttpServletRequest p_request) throws SSOEnablerException
	{
	  String l_userInfo=null;
	  Cookie l_pappCookie;

	  if(m_pappCookieName==null) {
		  //Cookie name is null
		  throw new SSOEnablerException("Cookie name is null");
	  }
	  
	  try{
		
	   // getCookies returns null when the request has no cookies. The loop then throws, and the
	   // catch reports "no cookie".
	   Cookie[] l_cookies = p_request.getCookies();
	
	   for(int i = 0; i<l_cookies.length ;i++){
		 l_pappCookie = l_cookies[i];
	     if(l_pappCookie.getName().equals(m_pappCookieName)){
		   l_userInfo = l_pappCookie.getValue();
		   break;
	     }
	   }//for
	  }catch(Exception e){
		  return null;
	  }

	  // An empty value counts as no cookie, which matches the empty cookie written by
	  // removeAppCookie.
	  if(l_userInfo==null || l_userInfo.length()<=0) {
		  return null;
	  }else{
		  return l_userInfo;
	  }
	}

	/*
	 * Close db connections to auth. server
	 */
	public void destroy(){
		try{
		  // Exceptions are ignored, so a repeat call does nothing visible.
		  m_connCache.close();
		  m_connCache = null;
		}catch(Exception e){}
		
	}
	

	public String getSingleSignOffUrl(HttpServletRequest p_request) throws SSOEnablerException{
		 Connection l_db_con = null;
				try{
					
				      l_db_con = m_connCache.getConnection();
				      SSOEnablerConfigMgr l_cfgMgr = new SSOEnablerConfigMgr(l_db_con);
				  
				      // The enabler configuration, including the logout URL, is looked up by
				      // listener token.
				      SSOEnablerConfig l_cfg= l_cfgMgr.getEnablerConfig(getListenerToken(p_request));
				      l_db_con.close();
				      return l_cfg.getLogoutUrl();
				     

					}catch(Exception e){
				    //There is error getting logout Url.
						throw new SSOEnablerException(e.toString());
					}finally{
						try{if(l_db_con != null) l_db_con.close();}catch(SQLException e){e.printStackTrace();};
					}
	}
	
	
}
