/*
 * Reads a whole text resource, either from the application JAR or from a file URL, and decodes it
 * as UTF-8 into a String.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class ResourceReader {
    
    public static String readText( String _path, boolean resource ) throws Exception {
        StringBuffer sb = new StringBuffer();
        InputStream is = null;
        FileConnection fc = null;
        
        try {
            int res;
            InputStreamReader isr = null;
            
            // get stream
            if( resource )
                is = _path.getClass().getResourceAsStream( _path );
            else {
                fc = ( FileConnection ) Connector.open( "file:///" + _path, Connector.READ );
                is = fc.openInputStream();
            }
                    
            isr = new InputStreamReader( is, "UTF-8" );
            // Decoded characters are appended one at a time until read returns -1.
            while( ( res = isr.read() ) > -1 ) {
                sb.append( (char) res );
            }
            isr.close();
        } catch( Exception e ) {
            // Failures are logged to System.err and rethrown with the path prepended to the
            // original exception's text.
            System.err.println( "oh no:" + e.toString() );
            throw new Exception( _path + e.toString() );
        } finally {
            // the stream and the file connection are closed whether the read worked or not
            if( is != null )
                is.close();
            if( fc != null )
                fc.close();
        }
        
        return sb.toString();
    }
}
