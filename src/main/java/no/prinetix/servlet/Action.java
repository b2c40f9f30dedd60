/*
 * Request handlers take the request, response and index directory and return a view path.
 */
package no.prinetix.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class Action {

	  public abstract String process(HttpServletRequest request, HttpServletResponse response, String pLuceneIndexDir);

}
