/*
 * Holds one search hit, an id, a document path and its similarity to the query, set once at
 * construction and logged at debug level.
 */
package no.prinetix.engine;

import org.apache.log4j.Logger;

public class QueryResult
{
	private String _id;
	private String _docPath;
	private double _simToQuery;
	private static Logger logger = Logger.getLogger("applogger");
	
	public QueryResult(String id, String path, double sim)
	{
		_id = id;
		_docPath = path;
		_simToQuery = sim;
		logger.debug("QueryResult.set: "+id+" ; "+path+" ; "+sim);
	}
	
	public String getID()
	{
		return _id;
	}
	
	public String getDocPath()
	{
		return _docPath;
	}
	
	public double getSimToQuery()
	{
		return _simToQuery;
	}
}
