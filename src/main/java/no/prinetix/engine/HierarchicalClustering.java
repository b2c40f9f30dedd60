/*
 * Declares the class HierarchicalClustering, which has no fields or methods.
 */
package no.prinetix.engine;

public class HierarchicalClustering
{
}
