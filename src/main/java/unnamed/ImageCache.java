/*
 * Lays out text as rows of per-character glyph images loaded from PNG resources. getGlyph loads
 * each character's image on first use and keeps it in a static Hashtable. It chooses the alpha or
 * kanji folder by the current mode and style letter, and control characters reuse a thin blank
 * image. layoutLines measures the glyphs, ends lines at break characters or wherever a line would
 * exceed the width, and composes each line into one image; drawGlyphImages then stacks those
 * images with a chosen alignment. The mode and style are static, shared by every caller, and also
 * form part of the cache key.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Cache and layout of character glyph images.
 */
public final class ImageCache {
    /**
     * Image cache. HashTable containing the glyph Images we are using.
     */
    private static Hashtable glyphCache;
    
    /**
     * Height of the blank space image.
     */
    private static int lineHeight;
    
    /**
     * Blank space image. Used as placeholder for control characters (eg. carriage return).
     */
    private static Image spaceImage;
    
    /**
     * Single letter inserted into kanji resource names and prefixed to cache keys; 'k' by default.
     */
    private static char kanjiStyle;
    
    /**
     * When true, glyphs load from /icons/alpha; when false, from /icons/kanji. Starts true.
     */
    private static boolean alphaMode;
    
    static {
        glyphCache = new Hashtable();
        lineHeight = 6;
        spaceImage = null;
        kanjiStyle = 'k';
        alphaMode = true;
    }
    
    /**
     * Takes effect for later lookups only: glyphs already cached under the old style stay in the
     * Hashtable.
     */
    public static void setKanjiStyle( char newStyle ) {
        kanjiStyle = newStyle;
    }
    
    public static void useAlphaMode() {
        alphaMode = true;
    }
    
    public static void useKanjiMode() {
        alphaMode = false;
    }
    
    ////////////////////////////// line printing
    
    // given a string of characters, return array of images for 'em
    private static Image[] renderGlyphs( String str ) throws Exception {
        // Each character goes through getGlyph, so the call fails on the first character whose
        // image cannot be loaded. Control characters resolve to spaceImage, which must already
        // exist, since Hashtable refuses a null value.
        Image[] lineImages = new Image[ str.length() ];
        
        for( int glyph = 0; glyph < str.length(); glyph++ ) {
            lineImages[ glyph ] = getGlyph( str.charAt( glyph ) );
        }
        
        return lineImages;
    }
    
    /**
     * Images are drawn from y 0 downwards, each line's top placed at the sum of the heights above
     * it. align 0 centres on half the clip width, 1 aligns left at x 0 and 2 aligns right at the
     * clip width; any other value draws nothing but still advances y.
     */
    public static void drawGlyphImages( Image[] images, Graphics _where, int align ) throws Exception {
        // get align points
        int clipWidth = _where.getClipWidth();
        
        int y = 0;
        for( int i = 0; i < images.length; i++ ) {
            // draw correctly aligned
            switch( align ) {
                case 0:
                    _where.drawImage( images[ i ], clipWidth / 2, y, Graphics.TOP | Graphics.HCENTER );
                    break;
                    
                case 1:
                    _where.drawImage( images[ i ], 0, y, Graphics.TOP | Graphics.LEFT );
                    break;
                    
                case 2:
                    _where.drawImage( images[ i ], clipWidth, y, Graphics.TOP | Graphics.RIGHT );
                    break;
            }
            
            // shift down
            y += images[ i ].getHeight();
        }
    }
    
    public static Image[] layoutLines( String str, int width ) throws Exception {
        // spaceImage is built lazily here, before any glyph lookup, because control characters
        // resolve to it.
        if( spaceImage == null ) {
            // create space image
            createSpaceImage();
        }
        
        // cut up the passed in string based on its width into a series of
        // lines which are as wide as possible without busting the bound set
        // for them
        // indexes holds the inclusive index of the last glyph of each completed line. strWidths
        // holds each line's pixel width, plus one final entry for the last line.
        Vector indexes = new Vector();
        Vector strWidths = new Vector();
        // lastBreak and lastBreakWidth remember the most recent break character and the running
        // width including it, so an overflow can cut the line just after that character. lineWidth
        // is the width since the last cut.
        int lastBreak = 0;
        int lastBreakWidth = 0;
        int lineWidth = 0;
        
        // define glyph images
        Image[] glyphs = renderGlyphs( str );
        
        // easy access to widths
        int[] glyphWidths = new int[ glyphs.length ];
        
        // tallest glyph height, used as the line height
        int biggestHeight = 0;
        
        // cycle through string
        for( int ch = 0; ch < str.length(); ch++ ) {
            // a carriage return forces a line break
            char c = str.charAt( ch );
            // Character 13 (carriage return) forces a line end, and the line includes the carriage
            // return's own glyph.
            boolean cEoln = ( str.charAt( ch ) == 13 );
            
            // create image
            glyphs[ ch ] = getGlyph( c );
            
            // heights
            biggestHeight = Math.max( biggestHeight, glyphs[ ch ].getHeight() );
            
            // add width
            glyphWidths[ ch ] = glyphs[ ch ].getWidth();
            lineWidth += glyphWidths[ ch ];
            
            // are we forced here?
            if( cEoln ) {
                // reset the line break stuff
                lastBreak = ch;
                // For a carriage return the break is placed at the character itself, and lineWidth
                // drops to zero so the next line starts empty.
                lastBreakWidth = lineWidth;
                
                // take off previous break from string length
                if( lineWidth != 0 ) {
                    lineWidth -= lastBreakWidth;
                }
            }
            
            // overflow? (char already included)
            if( lineWidth > width || cEoln ) {
             
                // Eliminate zero-length segments if no sensible breaks found
                if( lastBreak == 0 || ( indexes.size() > 0 && lastBreak == ((Integer)indexes.elementAt(indexes.size()-1)).intValue() ) ) {
                    // force line to be a single char
                    lastBreak = ch-1;
                    // When no break character has appeared since the previous cut (lastBreak is
                    // still 0 or equals the last recorded end), the line is cut just before the
                    // current character. That character then starts the next line, with its own
                    // width left in lineWidth.
                    lastBreakWidth = lineWidth - glyphWidths[ ch ];
                }
                
                // add point of break
                indexes.addElement( new Integer( lastBreak ) );
                // Example with every glyph 5 pixels wide, width 20 and "ab cdef": the space sets
                // lastBreak to 2 at width 15. 'd' brings lineWidth to 25, so index 2 and width 15
                // are recorded, and lineWidth becomes 10 for "cd". The lines come out as "ab " (15
                // pixels) and "cdef" (20 pixels).
                strWidths.addElement( new Integer( lastBreakWidth ) );
                
                // take off previous break from string length
                if( lineWidth != 0 ) {
                    lineWidth -= lastBreakWidth;
                }
            }
                
            // Is this a good place to start a new line? Set a tagpoint
            if( isBreakChar( c ) ) {
                // The break character stays at the end of the current line, since recorded indexes
                // are inclusive.
                lastBreak = ch;
                lastBreakWidth = lineWidth;
            }
            
            // dont always miss the end of the string. this will force a break point
            // at the end even if the general loop doesn't get it
            if( ch == str.length() - 1 )
                strWidths.addElement( new Integer( lineWidth ) );
        }
        
        // swizzle out images
        int linePointer = 0;
        // One image per recorded cut, plus one for the remaining text. Every image has the height
        // of the tallest glyph in the whole string, so all lines come out equally tall.
        Image img[] = new Image[ indexes.size() + 1 ];
        Image lineImage = null;
        
        for( int i = 0; i < img.length; i++ ) {
            // find end of last line for correct display
            int sliceEndIndex = ( i==indexes.size() ) ? glyphs.length-1 :
                ( ( Integer ) indexes.elementAt( i ) ).intValue();
                
            // make new empty image; the empty line after a closing carriage return is 1 pixel wide
            lineImage = Image.createImage( Math.max( 1, ( (Integer) strWidths.elementAt(i) ).intValue() ), biggestHeight );
            
            // draw into new image
            int x;
            Graphics lineGraphics = lineImage.getGraphics();
            lineGraphics.setColor( 0xff000000 );
            // setColor ignores the high byte, so the fill is black; it forms the background
            // behind transparent glyph pixels.
            lineGraphics.fillRect( 0, 0, lineImage.getWidth(), lineImage.getHeight() );
            
            // draw line onto the region
            x = 0;
            // Glyphs from linePointer to the inclusive slice end are drawn left to right, each
            // at the running sum of the widths measured above.
            for( int g = linePointer; g <= sliceEndIndex; g++ ) {
                // draw here
                lineGraphics.drawImage( glyphs[ g ], x, 0, Graphics.TOP | Graphics.LEFT );
                
                // advance accordingly
                x += glyphWidths[ g ];
            }
            
            // store line image
            img[ i ] = lineImage;
            
            // reset pointer
            linePointer = sliceEndIndex + 1;
        }
        
        return img;
    }
    
    private static boolean isBreakChar( char _c ) {
        // Define control characters we are interested in
        char breakChars[] = {
            ' ',
            '-',
            '.',
            '(',
            ')',
            '?'
        };
        
        for( int c=0; c<breakChars.length; c++ ) {
            if( _c == breakChars[ c ] ) {
                return true;
            }
        }
        
        // Characters not in the list above fall back to the table of Japanese particles and
        // punctuation.
        return isKanaPunctuation( _c );
    }
    
    // Japanese particles and punctuation after which a line may break
    private static boolean isKanaPunctuation( char _c ) {
        int[] punc = {
            0x3092,
            0x3002,
            0x304C,
            0x306F,
            0x30FB,
            0x3001,
            
            0x306E, 
            0x306B,
        };
        
        for( int g = 0; g < punc.length; g++ ) if( _c == punc[ g ] ) return true;
        
        return false;
    }
    
    private static Image getGlyph( char _c ) throws Exception {
        String key = cacheKey( _c );
        
        // A miss loads the PNG named after the character's decimal code. For example, 'A' (65)
        // loads /icons/alpha/65.png in alpha mode and /icons/kanji/65.k.png in kanji mode with
        // style 'k'.
        Image img = ( Image ) glyphCache.get( key );
         
        if( img == null ) {
            // Deal with control characters, for expedience
            if( isControlChar( _c ) ) {
                img = spaceImage;
            } else if( alphaMode ) {
                try {
                    img = Image.createImage( "/icons/alpha/" + ( int )_c + ".png" );
                } 
                catch( IOException e ) {
                    // Only IOException is converted here; the message carries the character and
                    // its decimal code.
                    throw new Exception( "Couldn't load image '" + _c + "' n=" + ( int ) _c );
                }               
            } else {
                try {
                    img = Image.createImage( "/icons/kanji/" + ( int )_c + "." + kanjiStyle + ".png" );
                } 
                catch( IOException e ) {
                    throw new Exception( "Couldn't load image '" + _c + "' n=" + ( int ) _c );
                }
            }

            // cache this glyph
            glyphCache.put( key, img );
        }
        
        return img;
    }
    
    private static String cacheKey( char _c ) {
        // In kanji mode, and for any character above 0x00DF, the key has the style letter in
        // front, so the same character is cached once per style. In alpha mode such high
        // characters share the key used in kanji mode. Example with style 'k': 'A' is keyed "A" in
        // alpha mode and "kA" in kanji mode.
        return ( !alphaMode || _c>0x00DF ) ? ( kanjiStyle + String.valueOf( _c ) ) : String.valueOf( _c );
    }
    
    private static boolean isControlChar( char c ) {
        // Codes 0 to 31, including carriage return 13, count as control characters and render as
        // spaceImage.
        return c <= 31;
    }
    
    private static void createSpaceImage() {
        // Create a blank space image
        spaceImage = Image.createImage( 1, lineHeight );
        Graphics g = spaceImage.getGraphics();
        g.setColor( 0xFF000000 );
        g.fillRect( 0, 0, 1, lineHeight );
    }
}
