/*
 * Draws a loading indicator: a 40 by 40 grid of black lines over the clip area, and a Loading...
 * label at its bottom-right corner whose grey level pulses from call to call.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen
{    
    private static int fadeLevel = 0;
    private static int fadeStep = 10;
    public static void drawLoading(Graphics g)
    {
        int boxSize =40;
        int screenWidth = g.getClipWidth();
        int screenHeight = g.getClipHeight();
        g.setColor(0	,0	,0);
        
        for(int i=0; i<(boxSize); i++)
        {   
            {
                // Line i sits at (i+1)/40 of the clip size, so the last line lands on the edge; a
                // width of 176 puts the first at 4.
                int x= (1+i)*screenWidth/boxSize;
                int y= (1+i)*screenHeight/boxSize;
                g.setColor(0	,0	,0); 
                g.drawLine(x, 0, x, screenHeight);
                g.setColor(0	,0	,0);
                g.drawLine(0, y, screenWidth, y);    
            }
        }
        g.setColor(fadeLevel, fadeLevel, fadeLevel);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("Loading...", screenWidth, screenHeight-1, Graphics.BOTTOM | Graphics.RIGHT);
        // pulse the text between grey and white
        fadeLevel+=fadeStep;
        // fadeLevel and fadeStep are static, so the pulse moves once per call and is shared by all
        // callers. From 0 it jumps to 100, climbs by 10 to 255, then falls by 10 to 100 and
        // repeats.
        if(fadeLevel < 100)
        {
             fadeStep=10;
             fadeLevel = 100;
        }
        if(fadeLevel > 255)
        {
            fadeStep=-10;
            fadeLevel = 255;
        }        
        
    }
}
