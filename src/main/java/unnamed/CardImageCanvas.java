/*
 * Pages through text resources. loadLines reads the resource named by pageText and splits it into
 * one resource name per line, and showCard reads the text for the current index and renders it
 * into an off-screen image. A paint loop started from showNotify redraws every sleepMs
 * milliseconds, showing either that image or a loading screen depending on loadState. The Next and
 * Prev commands load on new threads, while LEFT and RIGHT load on the event thread, and UP and
 * DOWN scroll the image. loadLines must run before any card is shown, because showCard indexes
 * lines.
 */
package unnamed;

import com.elmeno.ui.FlashCardMidLet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class CardImageCanvas extends GameCanvas implements Runnable, CommandListener {
	private Displayable previousScreen = null;
	
	private Command okCommand = new Command("OK", Command.EXIT, 2);
	private Command nextCommand = new Command("Next", Command.ITEM, 1);
	private Command prevCommand = new Command("Prev", "Previous", Command.ITEM, 2);
	
	private String currentText = null;
	private Image cardImage = null;
	private boolean nextEnabled = true;
	private boolean prevEnabled = false;
	
	private int canvasWidth = 0;
	private int canvasHeight = 0;
	
	private int imageWidth = 0;
	private int imageHeight = 0;
	private int imageX = 0;
	private int imageY = 0;

	public String pageText = "";
	private String[] lines = null;
	
	/**
	 * Starts at -1 so the first showNext moves it to 0 and shows the first line.
	 */
	private int index = -1;

	// 1 while a card is being loaded, 0 otherwise
	private int loadState = 0;
	
	public CardImageCanvas(Displayable previous) {
		super(false);
		this.addCommand(okCommand);
		this.addCommand(nextCommand);
		this.setCommandListener(this);
		previousScreen = previous;
	}

	
	public final void loadLines() throws Exception {
		String text = ResourceReader.readText(pageText, true);
		lines = StringSplitter.split(text, "\r\n");
	}
	
	private void layoutImage() {
		Graphics g;
		try {
			canvasWidth = getWidth();
			canvasHeight = getHeight();
			
			// The card is two thirds of the canvas width; a 240-pixel canvas gives 160.
			final int targetWidth = (canvasWidth * 2) / 3;
			ImageCache.useAlphaMode();
			final Image[] images = ImageCache.layoutLines(this.currentText, targetWidth);

			int height = 0;
			for(int i = 0; i < images.length; i++) {
				height +=  images[i].getHeight();
			}
			// The height is the sum of every line image, so text taller than the screen can be
			// scrolled with UP and DOWN.
			cardImage = Image.createImage(targetWidth, height);
			g = cardImage.getGraphics();
			g.setColor(0x000000);
			g.fillRect(0, 0, canvasWidth, height);
			ImageCache.drawGlyphImages(images, g, 0);
			
			imageWidth = cardImage.getWidth();
			imageHeight = cardImage.getHeight();
			// Centered horizontally, and centered vertically only when it fits; otherwise it is
			// pinned to the top. A 320-pixel canvas with a 200-pixel image gives imageY 60.
			imageX = (canvasWidth - imageWidth) / 2;
			if(imageHeight > canvasHeight) imageY = 0;
			else imageY = (canvasHeight - imageHeight) / 2;
		} catch (Exception e) {
			// On failure it reuses the previous card image if there is one, otherwise a
			// canvas-sized image, and writes the exception text onto it.
			if(cardImage == null) cardImage = Image.createImage(canvasWidth, canvasHeight);
			g = cardImage.getGraphics();
			g.setColor(0xFFFFFF);
			g.drawString(e.toString(), 0, 0, Graphics.TOP | Graphics.LEFT);
			e.printStackTrace();
		}
	}
	
	public final void commandAction(Command cmd, Displayable disp) {
		if(cmd == okCommand) onOk();
		else if(cmd == nextCommand) showNext();
		else if(cmd == prevCommand) showPrev();
	}

	private void onOk() {
		returnToPrevious();
	}
	
	private void showPrev() {
		try {
			// The index is moved before the thread starts, and showCard wraps it back into range.
			index--;
			Runnable r = new Runnable() {
				public void run() {
				try {
					advanceCard(CardImageCanvas.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
			};
			new Thread(r).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void showNext() {
		try {
			index++;
			Runnable r = new Runnable() {
				public void run() {
				try {
					advanceCard(CardImageCanvas.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
			};
			// Loading runs off the command thread, so the paint loop can show the loading screen
			// through loadState in the meantime.
			new Thread(r).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showCard() throws Exception {
		loadState = 1;
		// Wraps in both directions: with 3 lines, index 3 becomes 0 and -1 becomes 2.
		if(index >= lines.length) index = 0;
		if(index < 0) index = lines.length - 1;
		currentText = ResourceReader.readText(lines[index], true);
		layoutImage();
		
		// Prev is offered only past the first card, and the flags keep each command from being
		// added or removed twice.
		if(index == 0 && prevEnabled) {
			removeCommand(prevCommand);
			prevEnabled = false;
		}
		if(index > 0 && prevEnabled == false) {
			addCommand(prevCommand);
			prevEnabled = true;
		}
		
		// After wrapping, index is always below lines.length, so Next comes back whenever it was
		// removed and is then taken off again below on the last card.
		if(index < lines.length && nextEnabled == false) {
			addCommand(nextCommand);
			nextEnabled = true;
		}
		if(index == lines.length-1) {
			removeCommand(nextCommand);
			nextEnabled = false;
		}
		loadState = 0;
	}
	
	private void paintFrame(Graphics g) {
		try { 
			if(this.loadState != 1) {
				g.setColor(0x000000);
				g.fillRect(0, 0, canvasWidth, canvasHeight);
				if(cardImage != null) g.drawImage(cardImage, imageX, imageY, Graphics.TOP |  Graphics.LEFT);
			}
			else if(this.loadState == 1) {
				LoadingScreen.drawLoading(g);
			}
			flushGraphics();
		} catch(Exception e) {
			g.setColor(0xFF0000);
			g.drawString(e.toString(), 0, 0, Graphics.TOP | Graphics.LEFT);
			e.printStackTrace();
		}
	}
	
	public final void keyPressed(int key) {
		try {	
			switch(getGameAction(key)) {
			case DOWN:
				// DOWN moves the image up in 10-pixel steps until its bottom reaches the screen's
				// bottom. With a 300-pixel canvas and a 420-pixel image, imageY stops at -120. UP
				// moves it back until imageY is 0.
				if(imageY > canvasHeight - imageHeight) imageY-=10;
				break;
			case UP:
				if(imageY < 0) imageY+= 10;
				break;
			case LEFT:
				index--;
				// Arrow paging calls showCard directly, so the event thread blocks until the card
				// is rendered.
				showCard();
				break;
			case RIGHT:
				index++;
				showCard();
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
		// Held FIRE is ignored; any other held key repeats as a fresh press, so scrolling and
		// paging continue.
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

	private int sleepMs = 100;
	
	private Thread animThread = null;

	public final void hideNotify() {
		// Clearing animThread fails the loop test in run, which stops painting while hidden;
		// showNotify starts a new thread.
		animThread = null;
	}

	public final void showNotify() {
		startThread();
	}
	
	private void startThread() {
		running = true;
		animThread = new Thread(this);
		animThread.start();
	}
	
	private Graphics g = null;
	
	private boolean running = false;
	private void returnToPrevious() {
		// Setting running to false ends the paint loop before the display switches.
		running = false;
		FlashCardMidLet.setDisplay(previousScreen);
	}
	
	public final void run() {
		running = true;
		g = getGraphics();

		canvasWidth = getWidth();
		canvasHeight = getHeight();
		this.g.setColor(0x000000);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		flushGraphics();
		
		// The loop also exits when a newer thread has replaced this one as animThread.
		while(running && animThread == Thread.currentThread()) {
			paintFrame(g);
			try {
				Thread.sleep(sleepMs);
			} catch (InterruptedException e) {
				// An interrupted sleep leaves the canvas.
				returnToPrevious();
			}
		}

	}
	
	public static void advanceCard(CardImageCanvas canvas) throws Exception {
		canvas.showCard();
	}
}
