/*
 * Collects query results in insertion order and returns them sorted by descending similarity, and
 * also carries a cluster id that is set and read apart from the results.
 */
package no.prinetix.engine;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class QueryResultList
{
	private ArrayList<QueryResult> _arrQueryRes = new ArrayList<QueryResult>();
	private int clusterID;
	private static Logger logger = Logger.getLogger("applogger");
	
	/**
	 * pos is ignored; the result is always appended at the end.
	 */
	public void addResult(int pos, QueryResult objResult)
	{
		_arrQueryRes.add(objResult);
	}
	
	public int getNumberOfRetrievedDocs()
	{
		return _arrQueryRes.size();
	}
	
	public QueryResult getResult(int pos)
	{
		return _arrQueryRes.get(pos);
	}

	// Bubble sort by descending similarity to the query
	public void sortResult()
	{
		// Bubble sort in place: each pass moves the lowest remaining similarity to the end, and a
		// pass without swaps stops early. Only a strict < swaps, so equal similarities keep their
		// order.
		int i = _arrQueryRes.size();

		for (;--i >= 0;)
		{
			boolean flipped = false;

			for (int j = 0; j < i; j++)
			{
				if (_arrQueryRes.get(j).getSimToQuery() < _arrQueryRes.get(j+1).getSimToQuery())
				{
					QueryResult temp = _arrQueryRes.get(j);
					_arrQueryRes.remove(j);
					_arrQueryRes.add(j+1, temp);
					
					flipped = true;
				}
			}

			if (!flipped)
			{
				return;
			}
		}
	}
	
	public ArrayList<QueryResult> getResultCol()
	{
		// Sorts the stored list and returns it itself, so changes through the returned list affect
		// this object.
		this.sortResult();
		return _arrQueryRes;
	}
	
	public void clearResult()
	{
		// A new list replaces the old one, so a list returned earlier by getResultCol keeps its
		// contents.
		_arrQueryRes = new ArrayList<QueryResult>();
	}

	public int getClusterID()
	{
		return clusterID;
	}

	public void setClusterID(int clusterID)
	{
		this.clusterID = clusterID;
	}
}
