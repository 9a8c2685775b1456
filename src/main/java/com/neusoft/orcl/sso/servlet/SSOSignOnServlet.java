package com.neusoft.orcl.sso.servlet;

import com.neusoft.orcl.sso.SSOEnablerServletBean;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * GET and POST are handled alike: both set the partner application cookie through the bean.
 */
public class SSOSignOnServlet extends HttpServlet {
    SSOEnablerServletBean m_ssobean = null;

    /**
     * Constructor of the object.
     */
    public SSOSignOnServlet() {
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
       // Delegating keeps one code path, so a GET sets the cookie exactly as a POST does.
       doPost(p_request,p_response);
    }

    /**
     * The doPost method of the servlet. <br>
     *
     * This method is called when a form has its tag value method equals to post.
     *
     * @param p_request the request send by the client to the server
     * @param p_response the response send by the server to the client
     * @throws ServletException in case of an error
     */
    public void doPost(HttpServletRequest p_request, HttpServletResponse p_response)
        throws ServletException {
        p_response.setContentType("text/html; charset=utf-8");

        if (p_request != null && p_response != null) {
            try {
                m_ssobean.setPartnerAppCookie(p_request, p_response);
            } catch (Exception e) {
                try {
                    // A failure setting the cookie is reported as plain text in the response body;
                    // only a failure to write that text becomes a ServletException.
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
            // One bean per servlet instance, used by every request and released in destroy.
            m_ssobean = new SSOEnablerServletBean();
        } catch (Exception e) {
            throw new ServletException("Could not create SSOEnablerServletBean object");
        }
    }

}
