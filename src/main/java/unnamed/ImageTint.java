/*
 * Turns text into one image per line and provides small image helpers. renderLines measures the
 * string with the given Font and picks line ends at '/', ',' or ' ' using a stack of chosen break
 * offsets. It then draws each line centred into its own black-filled image, and drawImagesStacked
 * paints such an array from top to bottom. loadImage reads an image from the JAR or from a file
 * URL, maskImage ANDs every ARGB pixel with a mask, and scaleImage resizes with a two-pass
 * nearest-neighbour stretch. All methods are static and keep no state between calls.
 */
package unnamed;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class contains some handy graphics manipulation routines
 * to help with the custom rendering stuff for Japanese text ...
 */
public final class ImageTint {

    /**
     * Delegates to renderLines, drawing in the fixed colour 0x00FFFFFF.
     */
    public static Image[] wrapText( String str, Font fnt, int maxWidth, int colour ) {
        return renderLines( str, fnt, maxWidth, 0x00FFFFFF );
    }

    /*
     * This function takes a string of text and creates an array of images,
     * one per line, such that no line is wider than maxWidth where possible.
     * Lines are only broken at '/', ',' or ' ' characters.
     *
     * IT IS **NOT** SUPPOSED TO CHECK TOTAL IMAGE HEIGHT!
     */
    public static Image[] renderLines( String str, Font fnt, int maxWidth, int colour ) {
        String[] words = null;
        
        // create an array of possible break points in the string
        char symbolChars[] = { '/', ',', ' ' };
        // Offsets of every break character in increasing order, followed by str.length(); each one
        // serves as an exclusive end index for substring.
        Vector possibleBreaks = new Vector();
        
        // chosen break points
        Stack breakStack = new Stack();
        
        // string is too wide -- find where to break it
        if( fnt.stringWidth( str ) > maxWidth ) {
            
            // start to run over the string and find any valid break points
            for( int i = 0; i < str.length(); i++ ) {
                
                // get char at this point
                char c = str.charAt( i );
                
                for( int g = 0; g < symbolChars.length; g++ ) if( c == symbolChars[ g ] ) {
                    // add break at this point
                    possibleBreaks.addElement( new Integer( i ) );
                    
                    // stop checking this char
                    g = symbolChars.length;
                }
            }
            
            // add a break point at the end
            possibleBreaks.addElement( new Integer( str.length() ) );
            
            // break down until we find the right one                
            Enumeration e = possibleBreaks.elements();
            // lastBreak is the start offset of the line being filled, and it moves forward only
            // when a candidate overflows.
            int lastBreak = 0;
            
            // The stack holds line boundaries: the bottom 0 is the start of the text and each
            // later entry is a line's exclusive end. The top entry is the current line's tentative
            // end, and it is replaced while later candidates still fit.
            breakStack.push( new Integer( 0 ) );
            
            // check breaks in order of appearance
            while( e.hasMoreElements() ) {
                int check = ( ( Integer ) e.nextElement() ).intValue();
                
                // A candidate is accepted only if the text from the line start is strictly
                // narrower than maxWidth. Example with every glyph 1 pixel wide, maxWidth 6 and
                // "aa bb cc": candidates 2 and 5 give stacks [0,2] and [0,5]. Then 8 overflows, so
                // lastBreak becomes 5 and the stack ends as [0,5,8], producing "aa bb" and " cc";
                // the break character starts the next line.
                if( fnt.stringWidth( str.substring( lastBreak, check ) ) < maxWidth ) {   
                    // break at a later point
                    if( ( ( Integer )breakStack.peek() ).intValue() != 0 )
                        // replace the old break
                        breakStack.pop();
                    
                    breakStack.push( new Integer( check ) );
                }
                else {
                    // overflow -- break at this point
                    lastBreak = ( ( Integer )breakStack.peek() ).intValue();
                    
                    // The overflowing candidate is still pushed as the new line's tentative end. A
                    // single segment wider than maxWidth therefore becomes its own line and is
                    // never split further.
                    breakStack.push( new Integer( check ) );
                }
            }
                        
            // There is one line per adjacent pair of stack entries, hence size - 1 strings.
            words = new String[ breakStack.size() - 1 ];
            // Popping walks from the end of the text backwards, so the array is filled from the
            // last index down. The final pop yields the bottom 0 as the first line's start.
            int last = ((Integer)breakStack.pop()).intValue();
            for( int k = breakStack.size() - 1; k >= 0; k-- ) {
                int first = ( ( Integer )breakStack.pop() ).intValue();
                
                words[ k ] = str.substring( first, last );
                last = first;
            }
        }
        else {
            // the string fits, so return it as our only line
            words = new String[ 1 ];
            words[ 0 ] = str;
        }
        
        // now create a set of images with text from our found words on them
        Image[] images = new Image[ words.length ];
        for( int i = 0; i < images.length; i++ ) {
            // Each image is exactly as wide as its line and one font height tall.
            // Image.createImage rejects a zero width, so a line measuring 0 pixels, as an empty
            // str does, throws IllegalArgumentException.
            images[ i ] = Image.createImage( fnt.stringWidth( words[ i ] ), fnt.getHeight() );
            
            // clear to black
            Graphics g = images[ i ].getGraphics();
            g.setColor( 0x00000000 );
            g.fillRect( 0, 0, images[i].getWidth(), images[i].getHeight() );
            
            // write the string
            g.setColor( colour );
            g.setFont( fnt );
            // Because the image matches the line width, centring at half the width puts the text
            // flush with both edges.
            g.drawString( words[ i ], images[ i ].getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER );
        }
        
        // return        
        return images;
    }
    
    /**
     * Draw a series of images to a graphics context, stacked beneath each other.
     */
    public static int drawImagesStacked( Image[] images, Graphics where, int y ) {
        // atY advances before each draw and images are anchored at their bottom, so each image's
        // top lands where the previous one ended. Every image is centred on half the clip width.
        // The returned value is y plus the total height, ready for content drawn below.
        int atY = y;
        
        for( int i = 0; i < images.length; i++ ) {
            
            // go down the list
            atY += images[ i ].getHeight();
            
            // draw the image at this point
            where.drawImage( images[ i ], where.getClipWidth() / 2, atY, Graphics.BOTTOM | Graphics.HCENTER );
        }
        
        return atY;
    }
    
    //////////////////////////////// graphics loading and helpinng ////////////////////////////////
    
    public static Image loadImage( String _path, boolean resource ) throws Exception {
        Image img = null;
        
        try {
            if( resource )
                img = Image.createImage( _path );
            else {
                // load from the file system, then close the stream and the connection
                FileConnection fc = ( FileConnection ) Connector.open( "file:///" + _path, Connector.READ );
                InputStream is = null;
                try {
                    is = fc.openInputStream();
                    img = Image.createImage( is );
                } finally {
                    if( is != null )
                        is.close();
                    fc.close();
                }
            }
        }
        catch( Exception e ) {
            // Any failure is rethrown as a plain Exception whose message is the path immediately
            // followed by the original message, with no separator.
            throw new Exception( _path + e.getMessage() );
        }
        
        return img;
    }
    
    /**
     * Example: mask 0x00FF0000 keeps only the red channel and clears alpha, green and blue.
     * createRGBImage is called with processAlpha false, so the result is fully opaque whatever the
     * masked alpha bits hold.
     */
    public static Image maskImage( Image img, int mask ) {
        int h = img.getHeight();
        int w = img.getWidth();
        
        // save image into rgb 
        int[ ] rgb = new int[ w * h ];
        // Pixels are read row-major with scanlength w, so pixel (x, y) is rgb[y * w + x].
        img.getRGB( rgb, 0, w, 0, 0, w, h );
        
        // mask each pixel
        for( int i = 0; i < rgb.length; i++ )
            rgb[ i ] &= mask;
        
        // and craete final image
        Image newImg = Image.createRGBImage( rgb, w, h, false );
        
        return newImg;
    }
    
    // scales the image
    public static Image scaleImage( Image _inputImg, int newWidth, int newHeight ) {
        
        // create a temporary image at the final width and the source height
        // (it is stretched horizontally first)
        int imgWidth = _inputImg.getWidth();
        int imgHeight = _inputImg.getHeight();
        
        // stretch horizontally
        Image temp = Image.createImage( newWidth, imgHeight );
        
        Graphics gr = temp.getGraphics();
        // Steps are 16.16 fixed point: the source advance per destination pixel, shifted left 16.
        // Starting at half a step samples pixel centres. Example: width 4 scaled to 8 gives deltaX
        // 0x8000 (0.5) and srcX 0x4000, so destination columns 0 to 7 read source columns
        // 0,0,1,1,2,2,3,3. newWidth must be positive, and the shift stays within int only for
        // widths below 32768.
        int deltaX = ( imgWidth << 16 ) / newWidth;
        int srcX = deltaX / 2;
        
        // clear
        gr.setColor( 0 );
        // The temporary image is cleared to black, which shows through wherever the source has
        // transparent pixels.
        gr.fillRect( 0, 0, newWidth, imgHeight );
        gr.setColor( 0xffffff );
        
        // draw one source column per destination column
        for( int x = 0; x < newWidth; x++ ) {
            // Clipping to a single column and offsetting the whole source image by the sampled
            // column number copies exactly that one source column into column x.
            gr.setClip( x, 0, 1, imgHeight );
            
            // draw
            gr.drawImage( _inputImg, x - ( srcX >> 16 ), 0, Graphics.LEFT | Graphics.TOP );
            
            // next
            srcX += deltaX;
        }
        
        // stretch vertically
        Image newImg = Image.createImage( newWidth, newHeight );
        
        // The second pass stretches the already widened image vertically with the same fixed-point
        // stepping, one row per destination row; newHeight must be positive.
        Graphics gr2 = newImg.getGraphics();
        
        // calculate the zoom scale
        int deltaY = ( imgHeight << 16 ) / newHeight;
        int srcY = deltaY / 2;
        
        // clear
        gr2.setColor( 0 );
        gr2.fillRect( 0, 0, newWidth, newHeight );
        gr2.setColor( 0xffffff );
        
        // draw one source row per destination row
        for( int y = 0; y < newHeight; y++ ) {
            gr2.setClip( 0, y, newWidth, 1 );
            
            // draw
            gr2.drawImage( temp, 0, y - ( srcY >> 16 ), Graphics.LEFT | Graphics.TOP );
            
            // next
            srcY += deltaY;
        }
        
        return newImg;
    }
    
}
