/*
 * Clusters documents in two passes on inherited KMeans state: a local pass assigning only above
 * 0.85 similarity, then a global pass assigning each document to its most similar cluster.
 */
package no.prinetix.engine;

public class TwoStepKMeans extends KMeans {

    public TwoStepKMeans(int numClusters, String dirPath) throws Exception {
        super(numClusters, dirPath);
    }


    @Override
    public void populateClusters() {
        this.populate(true);
        this.populate(false);
    }

    public void populate(boolean local) {

        for (int row = 0; row < _numDocs; row++) {
            double[] arrDocVec = this.createDocVector(_k, row);
            double[] arrSim = this.computeDocClusterSim(arrDocVec);

            int cluster;
            if ((cluster = this.closestCluster(arrSim, local)) != -1) {
                Cluster objCluster = this._arrClusters.getCluster(cluster);
                objCluster.setClusterDocuments(_documents.get(row), row);
            }
        }

        boolean repeatPopulation = this.recomputeCentroid();

        // While recomputeCentroid returns true, memberships are cleared and the pass recurses, one
        // stack frame per round.
        if (repeatPopulation) {
            for (int i = 0; i < this._numClusters; i++) {
                Cluster objCluster = this._arrClusters.getCluster(i);
                objCluster.clearClusterDocuments();
            }
            this.populate(local);

        }


        // The local pass ends by emptying every cluster, so its memberships do not carry into the
        // global pass.
        if (local) {
            for (int j = 0; j < _numClusters; j++) {
                Cluster objCluster = this._arrClusters.getCluster(j);
                objCluster.clearClusterDocuments();
            }
        }

    }

    public int closestCluster(double[] arrSim, boolean local) {
        int clusterNumber = -1;
        int size = arrSim.length;

        int numberAboveThreshold = 0;

        double maxSimValue = -1;

        for (int i = 0; i < size; i++) {
            double arrSimValue = arrSim[i];

            if (local) {
                if (arrSimValue > 0.85) {
                    numberAboveThreshold++;
                    if (arrSimValue > maxSimValue) {
                        maxSimValue = arrSimValue;
                        clusterNumber = i;
                    }
                }

            } else {
                if (arrSimValue > maxSimValue) {
                    maxSimValue = arrSimValue;
                    clusterNumber = i;
                }

            }
        }

        // numberAboveThreshold counts the clusters above 0.85, so a document above it for more
        // than one cluster is left out of the local pass; in global mode it stays 0.
        if (numberAboveThreshold > 1) {
            return -1;
        }

        return clusterNumber;

    }

}
