package com.neusoft.orcl.sso.servlet;

import com.neusoft.orcl.sso.SSOEnablerServletBean;

import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SSOPartnerServlet extends HttpServlet {
    SSOEnablerServletBean m_ssobean = null;

    /**
     * Constructor of the object.
     */
    public SSOPartnerServlet() {
        super();
    }

    /**
     * Destruction of the servlet. <br>
     */
    public void destroy() {
        m_ssobean.destroy();
    }

    /**
     * The doGet method of the servlet. <br>
     *
     * This method is called when a form has its tag value method equals to
     * get.
     *
     * @param p_request the request send by the client to the server
     * @param p_response the response send by the server to the client
     * @throws ServletException in case of an error
     */
    public void doGet(HttpServletRequest p_request, HttpServletResponse p_response)
        throws ServletException {
        p_response.setContentType("text/html; charset=utf-8");

        if (p_request != null && p_response != null) {
            try {
                p_response.getWriter();
                String l_userInfo = m_ssobean.getSSOUserInfo(p_request, p_response);

                // Both branches do the same work, so the page at M_success_path is reached whether
                // or not user info was found, and sees a null l_userInfo when none was.
                if (l_userInfo != null) {
//                  create single signoff url
                	ResourceBundle rb = ResourceBundle.getBundle("orcl");  
                	String M_success_path=rb.getString("M_success_path");
                    String l_sso_logout_url=m_ssobean.getSingleSignOffUrl(p_request);
                    p_request.setAttribute("l_userInfo", l_userInfo);
                    // These attribute names are what the forwarded page reads.
                    p_request.setAttribute("l_sso_logout_url", l_sso_logout_url);  
                    p_request.getRequestDispatcher(M_success_path).forward(p_request, p_response);
                }
                else {
//              create single signoff url
                	ResourceBundle rb = ResourceBundle.getBundle("orcl");  
                	String M_success_path=rb.getString("M_success_path");
                    String l_sso_logout_url=m_ssobean.getSingleSignOffUrl(p_request);
                    p_request.setAttribute("l_userInfo", l_userInfo);
                    p_request.setAttribute("l_sso_logout_url", l_sso_logout_url);
                    p_request.getRequestDispatcher(M_success_path).forward(p_request, p_response);
                }
            } catch (Exception e) {
                try {
                    // Errors are written into the response body as text rather than rethrown; only
                    // a failure to write them becomes a ServletException.
                    p_response.getWriter().println("Error " + e.toString());
                } catch (Exception e2) {
                    throw new ServletException(e2.toString());
                }
            }
        } else {
            throw new ServletException("Http objects are null");
        }
    }

    /**
     * Initialization of the servlet. <br>
     *
     * @throws ServletException if an error occurs
     */
    public void init(ServletConfig p_config) throws ServletException {
        try {
            super.init(p_config);
            m_ssobean = new SSOEnablerServletBean();
        } catch (Exception e) {
            throw new ServletException("Could not create SSOEnablerServletBean object");
        }
    }

}
