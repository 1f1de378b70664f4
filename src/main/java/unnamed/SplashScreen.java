/*
 * Shows a full-screen splash image on black until the user releases any key or picks OK. It then
 * hands over to the midlet by switching the display and calling initialise and then startFlash.
 */
package unnamed;

import com.elmeno.ui.FlashCardMidLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the splash screen until a key is released or OK is chosen,
 * then proceeds to the next screen
 */
public final class SplashScreen extends Canvas implements CommandListener{
    private FlashCardMidLet midlet = null;
    private GameScreen nextScreen = null;
    private Display display = null;
    private Command okCommand = new Command("OK", Command.OK,1);
    
    public SplashScreen(FlashCardMidLet midlet) {        
        this.midlet = midlet;
        display = Display.getDisplay(midlet);
        setFullScreenMode(true);        
        addCommand(okCommand);
        setCommandListener(this);
    }
    
    public final void paint(Graphics g){
        try{
            // The size comes from whichever displayable is current and picks the image: 176 wide
            // with 220 or 208 high gets a matching file, and any other size gets the generic one.
            int width = display.getCurrent().getWidth();
            int height = display.getCurrent().getHeight();
            String resource = "/res/splash.png";
            if (width  == 176) {
                if (height == 220)
                    resource = "/res/splash176x220.png";
                if(height == 208)
                    resource = "/res/splash176x208.png";
            }
            // The image is loaded again on every repaint, and a missing resource lands in the
            // catch below.
            Image splashLogo = Image.createImage(resource);
            g.setColor(0x000000);
            g.fillRect(0,0,width,height);
            
            g.drawImage(splashLogo,width/2,height/2,Graphics.HCENTER|Graphics.VCENTER);
            int y;
            Font copyrightF = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
            g.setFont(copyrightF);
            g.setColor(0xffffff);
            y = copyrightF.getHeight();
            Font desc2F = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(desc2F);
            y += desc2F.getHeight();
        } catch (Exception e) {
            // Any failure while painting is shown as text at the top-left instead of the logo.
            g.drawString(e.toString(), 0, 0, Graphics.TOP | Graphics.LEFT);
        }                
    }    
    
    public final void commandAction(Command c, Displayable d){
        if(c == okCommand){
            proceed();
        }
    }
    public final void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
        // Every key release proceeds, so a second release, or an OK after one, runs initialise and
        // startFlash again.
        proceed();
    }
    private void proceed(){
        display.setCurrent(this.nextScreen);
        midlet.initialise();
        midlet.startFlash();
    }
}
