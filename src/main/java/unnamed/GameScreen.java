/*
 * A Canvas that forwards painting and key input to the flash-card MIDlet, maps game actions to
 * card commands and requests a repaint after every key.
 */
package unnamed;

import com.elmeno.ui.FlashCardMidLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Canvas {
    public FlashCardMidLet midlet = null;

    public GameScreen( FlashCardMidLet midlet ) {
        this.midlet = midlet;
    }

    /**
     * All drawing is done by midlet.paint into this canvas's Graphics.
     */
    public final void paint( Graphics g ) {
        // repaint if we are shown
        if( isShown() ) midlet.paint( g );
    }

    public final void keyPressed( int keyCode ) {
        // getGameAction maps device key codes to portable actions, so each command follows
        // whatever key the device assigns to that action.
        int action = getGameAction( keyCode );

        switch( action ) {
        case UP:
            // toggle hiragana
            midlet.toggleHiragana();
            break;

        case LEFT:
            // previous card
            midlet.previousCard();
            break;

        case RIGHT:
            // next card
            this.midlet.nextCard();
            break;

        case DOWN:
            // toggle romanji
            midlet.toggleRomanji();
            break;

        case FIRE:
            midlet.flipCard();
            break;

        case GAME_A:
            midlet.conjugate();
            break;

        case GAME_B:
            midlet.toggleExampleState();
            break;

        // Unmapped keys still trigger the repaint below.
        default:
            break;
        }

        // draw
        this.repaint();
    }

    public final void keyRepeated( int keyCode ) {
        super.keyRepeated( keyCode );

        int action = getGameAction( keyCode );

        // Held keys replay their press action, so holding LEFT or RIGHT steps through cards
        // repeatedly. Only FIRE is excluded, so a card flips once per press.
        switch( action ) {
            case FIRE:
                // holding fire does not repeat the flip
                return;

            default:
            keyPressed( keyCode );
        }
    }
}
