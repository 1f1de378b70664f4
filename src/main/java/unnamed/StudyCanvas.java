/*
 * Shows one Word as a header, with the forms that Conjugator.conjugate returns for it listed
 * below. setCard must be called before the canvas is shown, because run calls reloadCards, which
 * needs the conjugator. The loop redraws only when needsRedraw is set. UP toggles kana, FIRE
 * toggles English, DOWN toggles polite and re-conjugates, and OK returns to the previous screen.
 */
package unnamed;

import com.elmeno.ui.FlashCardMidLet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class StudyCanvas extends GameCanvas implements Runnable, CommandListener {
	private Displayable previousScreen = null;
	private boolean running = false;
	
	private Command okCommand = new Command("OK", Command.OK, 1);
	
	private Conjugator conjugator = null;
	private Word card = null;
	private Word[] cardList = null;
	
	/**
	 * When set, each row shows the English field and showKana is ignored.
	 */
	private boolean showReading = false;
	private boolean showKana = false;
	private boolean polite = false;
	
	private int canvasWidth = 0;
	private int canvasHeight = 0;
	
	private int sleepMs = 100;
	private Thread animThread = null;
	private Graphics screenGraphics = null;
		
	public StudyCanvas(Displayable previous) {
		super(false);
		this.addCommand(okCommand);
		this.setCommandListener(this);
		previousScreen = previous;
	}
	
	public final void setCard(Word w) {
		card = w;
		conjugator = new Conjugator(card);
	}

	public final void keyPressed(int key) {
		try {
		switch(getGameAction(key)) {
			case UP:
				toggleKana();
				break;
			case DOWN:
				togglePolite();
				break;
		case FIRE:
			toggleReading();
			break;
		default:
			break;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		repaint();
	}
	
	public final void keyRepeated(int key) {
		super.keyRepeated(key);
		switch(getGameAction(key)) {
		case FIRE:
			break;
		default:
			keyPressed(key);
			break;
		}
	}
	
	public final void keyReleased(int key) {
		super.keyReleased(key);
	}

	public final void hideNotify() {
		// Clearing animThread ends the run loop; showNotify starts a fresh one.
		animThread = null;
	}

	public final void showNotify() {
		startThread();
	}

	/**
	 * Set by each toggle and by startThread, and cleared by drawFrame, so an idle loop only
	 * sleeps.
	 */
	private boolean needsRedraw = true;
	
	private void toggleReading() {
		showReading = !showReading;
		needsRedraw = true;
	}

	private void toggleKana() {
		showKana = !showKana;
		needsRedraw = true;
	}
	
	private void togglePolite() {
		polite = !polite;
		// A register change needs a new list of conjugated forms, not just a repaint.
		reloadCards();
		needsRedraw = true;
	}
	
	private void startThread() {
		needsRedraw = true;
		running = true;
		animThread = new Thread(this);
		animThread.start();
	}
	
	private void returnToPrevious() {
		running = false;
		FlashCardMidLet.setDisplay(previousScreen);
	}

	private void reloadCards() {
		try {
			conjugator.polite = polite;
			// If conjugate throws, cardList keeps its previous value, which is null on the first
			// call.
			cardList = conjugator.conjugate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void run() {
		running = true;
		screenGraphics = getGraphics();

		canvasWidth = getWidth();
		canvasHeight = getHeight();
		clearScreen();
		flushGraphics();
		
		reloadCards();
		// The loop exits when running is false or a newer thread has replaced this one as
		// animThread.
		while(running && animThread == Thread.currentThread()) {
			if(needsRedraw) drawFrame(screenGraphics);
			try {
				Thread.sleep(sleepMs);
			} catch (InterruptedException e) {
				returnToPrevious();
			}
		}
	}
	
	public final void commandAction(Command cmd, Displayable disp) {
		if(cmd == okCommand) returnToPrevious();
	}

	private void clearScreen() {
		screenGraphics.setColor(0x000000);
		screenGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
	}
	
	private int drawHeader(Graphics g) {
		Image[] headerImage = null;
		// The top margin is a tenth of the height; a 320-pixel canvas gives 32.
		int y = canvasHeight / 10;
		try {
			// The header uses style 'l', and the finally block restores 'k' even on failure.
			ImageCache.setKanjiStyle('l');
			headerImage  = ImageCache.layoutLines(card.kanji, canvasWidth);
			if(headerImage[0] != null) {
				g.drawImage(headerImage[0], canvasWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
			}
			// y moves past the header and the same margin again: 32 + a 40-pixel image + 32 puts
			// the divider at 104.
			y += headerImage[0].getHeight() + y;
			g.setColor(0x9696FF);
			g.drawLine(0, y, canvasWidth, y);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			ImageCache.setKanjiStyle('k');
		}		
		return y;
	}
	
	private void drawFooter(Graphics g) {
		Font f = Font.getFont(
				Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		g.setFont(f);
		g.setColor(0xFFFFFF);
		// A non-empty adjective shows only that tag; otherwise the verb group and the plain or
		// polite register are shown.
		if(card.adjective.length() > 0) {
			g.drawString("Adj=\"" + card.adjective + "\"", canvasWidth, canvasHeight - 1, Graphics.BASELINE | Graphics.RIGHT);
		}
		else {
			g.drawString("VG=\"" + card.verbGroup + "\"", canvasWidth, canvasHeight - 1, Graphics.BASELINE | Graphics.RIGHT);
			g.drawString("R=\"" + (polite ? "Polite" : "Plain") + "\"", 0, canvasHeight - 1, Graphics.BASELINE | Graphics.LEFT);
		}
	}
	
	private void drawFrame(Graphics g) {
		try { 
			clearScreen();
			int y = drawHeader(g);
			// The space below the divider is split into seven row heights, and the first row sits
			// one row below it. A height of 320 with y at 104 gives h 30 and the first row at 134.
			int h = (canvasHeight - y) / 7;
			y += h;
			for(int i = 0; i < cardList.length; i++) {
				String text = null;
				if(showReading) {
					text = cardList[i].english;
					ImageCache.useAlphaMode();
				}
				else {
					ImageCache.useKanjiMode();
					text = showKana ? cardList[i].hiragana : cardList[i].kanji;
				}
				ImageCache.setKanjiStyle('k');
				// Only the first line image is drawn, so wrapped text shows just its first line.
				Image face = ImageCache.layoutLines(text, canvasWidth)[0];
				g.drawImage(
						ImageTint.maskImage(face, 0xFFFF00),
						canvasWidth / 2,
						y,
						Graphics.TOP | Graphics.HCENTER);
				y += h;
			}
			drawFooter(g);
		} catch(Exception e) {
			g.setColor(0xFF0000);
			g.drawString(e.toString(), 0, 0, Graphics.TOP | Graphics.LEFT);
			e.printStackTrace();
		}
		// The flush and the cleared flag run even after an exception, so a failed frame is not
		// redrawn until the next toggle.
		flushGraphics();
		this.needsRedraw = false;
	}
}
