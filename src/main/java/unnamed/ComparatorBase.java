/*
 * Sorts a Vector in place with a recursive quicksort whose ordering comes entirely from a
 * subclass's compare method.
 */
package unnamed;

import java.util.Vector;

/**
 * The <CODE>Comparator</CODE> interface should be used in
 * J2ME applications that make use of faster sorting algorithms such
 * as <B>quick sort</B>.
 */

public abstract class ComparatorBase {
    
    /**
     * This function sorts a passed-in vector of items based on the rules
     * enforced by the <CODE>compare</CODE> method, which handles the
     * actual sort.
     */
    public final void sort( Vector _a ) {
        // go
        quickSort( _a, 0, _a.size() - 1 );
    }
    
    // quicksort
    private void quickSort( Vector a, int lo, int hi ) {
        // An empty or one-element range stops here. Otherwise a Hoare-style partition runs around
        // the middle element. compare(p, q) should mean p may stay before q, for example p <= q
        // for ascending order. It must return true for equal arguments, because the pivot itself
        // has to stop both scans, or they can run past the range.
        if( lo < hi ) {
            Object x = a.elementAt( ( lo + hi ) / 2 );
            int i = lo - 1;
            int j = hi + 1;
            
            // partition
            while( true ) {
                do { i++; } while( !compare( x, a.elementAt( i ) ) );
                do { j--; } while( !compare( a.elementAt( j ), x ) );
                
                if( i < j ) {
                    // swap
                    swap( a, i, j );
                } else {
                    // Example with compare(p, q) = p <= q on [3, 1, 2]: the pivot is 1, i stops at
                    // 0 and j stops at 1, and the swap gives [1, 3, 2]. The next scans cross (i 1,
                    // j 0), so ranges 0..0 and 1..2 are sorted recursively.
                    if( i == j ) {
                        quickSort( a, lo, j - 1 );
                        quickSort( a, i + 1, hi );
                    } else {
                        quickSort( a, lo, j );
                        quickSort( a, i, hi );
                    }
                    return;
                }
            }
        }
    }
    
    private static void swap( Vector a, int loc1, int loc2 ) {
        Object first = a.elementAt( loc1 );
        a.setElementAt( a.elementAt( loc2 ), loc1 );
        a.setElementAt( first, loc2 );
    }
    
    //////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////
    
    /**
     * Compare elements (_a & _b) of a <CODE>Vector<CODE>.
     *
     * @param _a Element 1 of <CODE>Vector.<CODE>
     * @param _b Element 2 of <CODE>Vector.<CODE>
     */
    public abstract boolean compare( Object _a, Object _b );
}
