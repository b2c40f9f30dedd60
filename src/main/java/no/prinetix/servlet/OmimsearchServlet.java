/*
 * Handles GET and POST the same way: the path segment after the servlet mapping picks an Action
 * through ActionHelper. Ordinary actions return a view path, and the request is forwarded there. A
 * CollectionAction instead streams a file from the OMIMCollection folder under the configured
 * index directory. init must run first, so that the directory is known before any request.
 */
package no.prinetix.servlet;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class OmimsearchServlet extends HttpServlet 
{
	  static final long serialVersionUID = 12827474L;
	  static Logger logger = Logger.getLogger("applogger");
	  private String lucene = ""; // This will have the initparameter

	  public void init(ServletConfig config) throws javax.servlet.ServletException
	  {
	 
		 super.init(config);

		 ServletContext application = getServletContext();
		 // Read from the web application's context parameters, not this servlet's own init
		 // parameters. It is joined directly to OMIMCollection/, so the value must end with a path
		 // separator.
		 lucene = application.getInitParameter("luceneIndexDir");
	  }

      protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException 
      {
          processRequest(req, res);
      }

      protected void doPost(HttpServletRequest req, HttpServletResponse res)throws ServletException, IOException 
      {
          processRequest(req, res);
      }

      protected void processRequest(HttpServletRequest req, HttpServletResponse res)
                          throws ServletException, IOException
      {
		  logger.debug("processing request");
		  // The mapping root without its closing slash is sent to the form at the slash, where the
		  // form's relative links resolve.
		  if (req.getPathInfo() == null)
		  {
			  res.sendRedirect(req.getRequestURI() + "/");
			  return;
		  }
		  // substring(1) drops the leading slash: /Search gives Search, and a bare / gives the
		  // empty name mapped to InitialViewAction.
		  Action action = ActionHelper.getAction(req.getPathInfo().substring(1));
		  // A name missing from the table gives no action.
		  if (action == null)
		  {
			  res.sendError(HttpServletResponse.SC_NOT_FOUND);
			  return;
		  }
  		  if(!(action instanceof CollectionAction))
		    {	  
     		// The index directory is passed through so SearchAction can open the index.
     		String nextView = action.process(req, res,lucene);
     		RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(nextView);
     		dispatcher.forward(req, res);
  		    }
  		  else
  		  {
			  logger.debug("CollectionAction");
			  Download download = new Download();
              String filename = req.getParameter("docID");
	          logger.debug("Filename: " +filename);
              // keep the requested file inside the collection directory
              if (filename != null && filename.contains(".."))
              {
                  res.sendError(HttpServletResponse.SC_BAD_REQUEST);
                  return;
              }
              // Example: with luceneIndexDir /data/ and docID a.txt, the file read is
              // /data/OMIMCollection/a.txt.
              download.downloadFile(req,res,lucene+"OMIMCollection/" + filename);
          }
	  }
}
