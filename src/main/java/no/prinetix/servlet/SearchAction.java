/*
 * Runs a search built from the txtTerm and algorithm request parameters against the index
 * directory. The result list is stored in the session for the search form JSP to show.
 * performSearch also saves the term and algorithm in the session, so the form can show them again.
 */
package no.prinetix.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import no.prinetix.engine.QueryResultList;
import no.prinetix.engine.Searcher;

import org.apache.log4j.Logger;

public class SearchAction extends Action
{
    static Logger logger = Logger.getLogger("applogger");
    public String process(HttpServletRequest request, HttpServletResponse response, String luceneIndex)
    {
        HttpSession session = null;
        QueryResultList arrResult = null;
        try {
            logger.debug("processing SearchAction");
            session = request.getSession();
            arrResult = performSearch(request, response, luceneIndex);
            
            // Stored even when the list is empty, replacing the results of any earlier search in
            // this session.
            session.setAttribute("SEARCH_RESULT_COLLECTION_LIST", arrResult);
            logger.debug("arrResult added to the session");
        } catch (Exception e) {
            logger.error("error: " + e.getMessage());
        }
        // The form view is returned whether or not the search failed; errors are only logged.
        return "/searchform.jsp";
    }
    private QueryResultList performSearch(HttpServletRequest request, HttpServletResponse response, String luceneIndex) {
        QueryResultList arrResult = new QueryResultList();
        HttpSession session = null;
        String strTerm = "";
        String strAlgorithm = "";
        boolean blnTwoStep = false;
        Searcher objSearcher;
        try {
            session = request.getSession();
            if (request.getParameter("txtTerm") != null) strTerm = request.getParameter("txtTerm");
		    logger.debug("strTerm: " +strTerm);
            if (request.getParameter("algorithm") != null) strAlgorithm = request.getParameter("algorithm");
 		    logger.debug("strAlgorithm: " +strAlgorithm);
            // Only the exact value twostep turns on the two-step search; any other or missing
            // value runs the plain search.
            if(strAlgorithm.equals("twostep")) blnTwoStep = true;
            session.setAttribute("SEARCH_TERM", strTerm);
            session.setAttribute("SEARCH_ALGORITHM", strAlgorithm);
            objSearcher = new Searcher(luceneIndex);
            // An empty term still records the session attributes but returns the empty list
            // without searching.
            if(!strTerm.equals("")) {
                arrResult = objSearcher.search(strTerm,blnTwoStep);
            }
            
            return arrResult;
        } catch (Exception e) {
            logger.error("error: " + e.getMessage());
            // Any failure yields a fresh empty list, so the session never keeps partial results
            // from a failed search.
            arrResult = new QueryResultList();
            return arrResult;
        }
    }
}
