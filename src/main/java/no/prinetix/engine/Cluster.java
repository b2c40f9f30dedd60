/*
 * Holds one cluster: an ID, an optional vector of doubles, and two parallel lists of document
 * paths and document numbers. The two lists grow together through setClusterDocuments. Document
 * numbers are stored as strings and parsed back to ints when requested.
 */
package no.prinetix.engine;

import java.util.ArrayList;

/**
 * Klasse som representerer en klynge B|A, etter hva som gis til konstruktøren
 */
public class Cluster {
	private String _strClusterID;
	/**
	 * Null until setClusterVectors is called; the getter returns this same array reference.
	 */
	private double _arrClusterVectors[];
	/**
	 * Kept parallel with _arrayListClusterDocs, so entry i of each comes from the same
	 * setClusterDocuments call.
	 */
	private ArrayList <String> _arrayListDocNumbers;
	private ArrayList <String> _arrayListClusterDocs;

	/**
	 * En klynge skal som minimum ha en ID forbundet til seg. Denne gis ved opprettelse
	 * 
	 * @param strClusterID ID-strengen til klyngen
	 */
	public Cluster(String strClusterID){
		_strClusterID = strClusterID;
		_arrayListDocNumbers = new ArrayList <String>();
		_arrayListClusterDocs = new ArrayList <String>();
	}

	/**
	 * Returnerer IDen til klyngen
	 * 
	 * @return strClusterID
	 */
	public String getClusterID(){
		return _strClusterID;
	}

	/**
	 * Returnerer selve klyngen i form av termvektorer i.e. klyngen B|A hvor basisvektorene
	 * A for klyngen er definert og hvor fokus er å lage en matrise som bevarer kombinasjonene
	 * med Bs komponenter
	 * 
	 * @return _arrClusterVectors
	 */
	public double[] getClusterVectors(){
		return _arrClusterVectors;
	}

	/**
	 * Returnerer dokumentene til en klynge i form av dokumentnumre. Samsvaret mellom dokumentnummer
	 * og selve dokumentet kan en gå til {@link no.prinetix.engine.ClusterList ClusterList}'en for å finne
	 * 
	 * @return arrDocNumbers
	 * @exception NumberFormatException ved nummer i dokumentlisten
	 */
	public int[] getClusterDocuments(){
		// An empty cluster gives an empty array, and insertion order is kept: adding 7 and then 2
		// yields {7, 2}.
		int length = _arrayListDocNumbers.size();
		int[] arrDocNumbers = new int[length];
		for(int i = 0; i < length; i++){
			String dokNrStr = _arrayListDocNumbers.get(i);
			arrDocNumbers[i] = Integer.parseInt(dokNrStr);
		}
		return arrDocNumbers;
	}

	
	/**
	 * Looks up by position in insertion order, so the argument must be an index from 0 to size-1
	 * of this cluster's list; any other value throws IndexOutOfBoundsException.
	 */
	public String getDocumentPath(int position){
		return _arrayListClusterDocs.get(position);
	}
	/**
	 * Rutine for å sette klyngens termvektorer
	 * 
	 * @param arrClusterVectors
	 */
	public void setClusterVectors(double[] arrClusterVectors){
		_arrClusterVectors = arrClusterVectors;
	}

	/**
	 * Rutine for å sette dokumentene til klyngen
	 * 
	 * @param docPath
	 * @param docNumber
	 */
	public void setClusterDocuments(String docPath, int docNumber){
		// Both lists are appended in the same call, which keeps them aligned index for index.
		_arrayListClusterDocs.add(docPath);
		_arrayListDocNumbers.add(String.valueOf(docNumber));
	}

	public void clearClusterDocuments(){
		// New empty lists keep both collections aligned; the ID and the vectors are left
		// unchanged.
		_arrayListClusterDocs = new ArrayList<String>();
		_arrayListDocNumbers = new ArrayList<String>();
	}

}
