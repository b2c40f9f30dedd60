/*
 * The Action for the empty path name; it only logs and returns the search form JSP path, which the
 * servlet then forwards to.
 */
package no.prinetix.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class InitialViewAction extends Action {
    static Logger logger = Logger.getLogger("applogger");
    public String process(HttpServletRequest request,HttpServletResponse response,String luceneIndex)
    {
    		logger.debug("processing action");
    		return "/searchform.jsp";
    }
}
