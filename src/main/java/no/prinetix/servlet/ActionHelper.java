/*
 * Maps the name taken from the request path to an Action class name in a fixed static table, then
 * builds a new instance of that class by reflection on every lookup.
 */
package no.prinetix.servlet;

import java.util.HashMap;

import javax.servlet.ServletException;

import org.apache.log4j.Logger;

public class ActionHelper {
	private static HashMap<String,String> actions = new HashMap<String,String>();
	private static Logger logger = Logger.getLogger("applogger");
	static
	{
		actions.put("","no.prinetix.servlet.InitialViewAction");
        actions.put("Search","no.prinetix.servlet.SearchAction");
        actions.put("OMIMCollection","no.prinetix.servlet.CollectionAction");
	}
	public static Action getAction(String name) throws ServletException 
	  	{
	    	Action action = null;
	    	try 
	    	{
	    		logger.debug("find a class for the action"); 
	    		logger.debug("name: " + actions.get(name));
	      		// An unknown name makes actions.get return null, so Class.forName throws; that and
	      		// any instantiation failure are only logged, and the method then returns null.
	      		Class actionClass = Class.forName(actions.get(name));
	   			action = (Action) actionClass.newInstance();
	    	} 
	    	catch (Exception ex) 
	    	{
	     		logger.error(ex.getMessage());
	    	}
	    	return action;
	  	}
}
