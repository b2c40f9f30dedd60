/*
 * Fixed-size array of Cluster slots addressed by position. The size is set once in the
 * constructor, and each slot stays null until addCluster fills it.
 */
package no.prinetix.engine;

/**
 * Klasse som representerer en liste av klynger
 */
public class ClusterList {
	private Cluster _arrClusters[];
	
	/**
	 * Konstruktør som tar imot antall klynger som listen skal bestå av
	 * 
	 * @param intNumClusters Antall klynger listen skal bestå av
	 */
	public ClusterList(int intNumClusters){
		_arrClusters = new Cluster[intNumClusters];
	}

	/**
	 * Rutine som legger til en ny klynge på ønsket posisjon i en 
	 * klyngeliste
	 * 
	 * @param intPosition KLyngenes ID
	 * @param objCluster Den klynge som skal legges til listen
	 */
	public void addCluster(int intPosition, Cluster objCluster){
		// Overwrites any cluster already at that position; a position outside 0 to size-1 throws
		// ArrayIndexOutOfBoundsException.
		_arrClusters[intPosition] = objCluster;
	}
	
	/**
	 * Returnerer den klynge som ligger på den posisjon den numeriske
	 * integervaliden intPosition indikerer
	 * 
	 * @param intPosition Klyngens posisjon i listen
	 * @return arrClusters[intPosition]
	 */
	public Cluster getCluster(int intPosition){
		// Returns null for a slot that was never filled.
		return _arrClusters[intPosition];
	}
}
