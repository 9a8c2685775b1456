package com.neusoft.orcl.sso.servlet;

import com.neusoft.orcl.sso.SSOEnablerServletBean;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Clears the partner application cookie through the bean, on GET only.
 */
public class SSOPartnerLogoutServlet extends HttpServlet {
    SSOEnablerServletBean m_ssobean = null;

    /**
     * Constructor of the object.
     */
    public SSOPartnerLogoutServlet() {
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
        try {
            m_ssobean.removeServletAppCookie(p_response);
        } catch (Exception e) {
            // A bean failure is rethrown as a ServletException carrying only the cause's text, so
            // the container's error handling takes over.
            throw new ServletException(e.toString());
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
            // One bean per servlet instance; every request this instance serves uses it, and
            // destroy releases it.
            m_ssobean = new SSOEnablerServletBean();
        } catch (Exception e) {
            throw new ServletException("Could not create SSOEnablerServletBean object");
        }
    }

}
