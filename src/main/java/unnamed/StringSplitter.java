/*
 * Splits a string into the pieces that come before each occurrence of a separator, collecting them
 * in a Vector and then copying them to an array.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class StringSplitter {
    /**
     * Utility function which splits a string at each occurrence of a splitter string.
     */
    public static String[] split( String s, String splitter ) {
        Vector v = new Vector();
        // Only text that is followed by a separator is returned. For example, split("a,b,c", ",")
        // gives {"a", "b"}, and a string without the separator gives an empty array. Each new
        // search starts after the previous match.
        int index = s.indexOf( splitter );
        int splittingStringLength = splitter.length();
        int newStart = 0;
        
        // go through string and find each occurence of splitting string
        while( index != -1 ) {
            // break a word at this point and continue looking
            v.addElement( s.substring( newStart, index ) );
            newStart = index + splittingStringLength;
            
            // find next index
            if( s.length() > index + 1 ) {
                index = s.indexOf( splitter, newStart );
            } else {
                index = -1;
            }
        }
        
        // now copy into a string array
        String[] ret = new String[ v.size() ];
        Enumeration e = v.elements();
        int i = 0;
        while( e.hasMoreElements() ) {
            ret[ i++ ] = ( String ) e.nextElement();
        }
        
        return ret;
    }
   
}
