/*
 * An Action with an empty result, used as a type marker: the servlet checks for it with instanceof
 * and never calls its process method.
 */
package no.prinetix.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// Marks a file download request; the servlet itself sends the file named by docID.
public class CollectionAction extends Action{
	public String process(HttpServletRequest request,HttpServletResponse response,String luceneIndex)
	{
		return "";
	}

}
