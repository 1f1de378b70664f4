/*
 * Plays one bundled audio resource on whatever thread runs this object. run calls play, which
 * opens resourcePath from the class's resources, creates a player for the MIME type chosen by
 * audioFormat, realizes, prefetches and starts it, and then loops until the player leaves the
 * STARTED state before closing it. Set resourcePath and audioFormat before starting the thread.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer implements Runnable {

    private  InputStream audioStream = null;
    public   String      resourcePath = "";
    public   int         audioFormat  = 0;   // 0=MP3, 1=WAV

    public final void run() {
        try {
            play();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    private String mimeType() {
        String type = null;
        // Any audioFormat other than 0 or 1 leaves the type null.
        switch (audioFormat) {
            case 0:  type = "audio/mpeg";   break;
            case 1:  type = "audio/x-wav";  break;
        }
        return type;
    }

    private void play() throws MediaException {
        try {
            audioStream = getClass().getResourceAsStream(resourcePath);
            String mimeType = mimeType();

            Player player = Manager.createPlayer(audioStream, mimeType);
            player.realize();
            player.prefetch();
            player.start();

            // Because of this loop, run returns only after playback has stopped.
            while (player.getState() == Player.STARTED) {
                // busy-wait until playback finishes
            }

            player.close();
        } catch (IOException | MediaException e) {
            e.printStackTrace();
        }
    }
}
