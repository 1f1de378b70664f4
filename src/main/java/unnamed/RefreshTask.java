/*
 * A TimerTask that repaints a Canvas on each run and, through serviceRepaints, waits until that
 * paint has completed.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public final class RefreshTask extends TimerTask {
    
    private Canvas cnv = null;
    
    public RefreshTask( Canvas cnv_ ) {
        this.cnv = cnv_;
    }
    
    public final void run() {
        if( this.cnv != null ) {
            this.cnv.repaint();
            this.cnv.serviceRepaints();
        }
    }
}
