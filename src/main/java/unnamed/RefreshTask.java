/*
 * A TimerTask that repaints a Canvas on each run and, through serviceRepaints, waits until that
 * paint has completed.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public final class RefreshTask extends TimerTask {
    
    private Canvas canvas = null;
    
    public RefreshTask( Canvas canvas ) {
        this.canvas = canvas;
    }
    
    public final void run() {
        if( this.canvas != null ) {
            this.canvas.repaint();
            this.canvas.serviceRepaints();
        }
    }
}
