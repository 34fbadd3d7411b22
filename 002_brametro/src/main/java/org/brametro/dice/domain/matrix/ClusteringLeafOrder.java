/*
 * Turns a smile hierarchical clustering into a permutation of item indices in which the items of
 * every cluster are contiguous. DenseSymMatrixFloat uses it to reorder its rows and columns.
 */
package org.brametro.dice.domain.matrix;

import java.util.ArrayDeque;
import java.util.Deque;

import smile.clustering.HierarchicalClustering;

/**
 * Leaf order of a smile dendrogram, used to reorder a matrix by clusters.
 */
final class ClusteringLeafOrder
{
    private ClusteringLeafOrder()
    {
    }


    /**
     * Walks the dendrogram from its root, left branch first. In {@link HierarchicalClustering#getTree()}
     * row i holds the two clusters merged at step i; a value below n is the leaf of that index, a
     * value n + j is the cluster made at step j. The last step is the root.
     * 
     * @param clustering Clustering of n items.
     * @param n Number of clustered items.
     * 
     * @return The n item indices in dendrogram leaf order.
     */
    static int[] leafOrder(HierarchicalClustering clustering, int n)
    {
        int[][] tree = clustering.getTree();
        int[] order = new int[n];
        if (n == 1)
        {
            // A single item has no merges, and the zero-filled array is already the answer [0].
            return order;
        }
        int count = 0;
        // An explicit stack, as a chained dendrogram is as deep as the matrix is large.
        Deque<Integer> stack = new ArrayDeque<>();
        stack.push(n + tree.length - 1);
        while (!stack.isEmpty())
        {
            int node = stack.pop();
            if (node < n)
            {
                order[count++] = node;
            }
            else
            {
                int[] merge = tree[node - n];
                stack.push(merge[1]);
                // merge[0] is pushed last so it is popped first, giving the left branch before the
                // right. For example, with n = 3 and tree [[0,2],[1,3]], the root is 4, which
                // yields 1 then 3; 3 yields 0 then 2, so the order is [1, 0, 2].
                stack.push(merge[0]);
            }
        }
        return order;
    }
}
