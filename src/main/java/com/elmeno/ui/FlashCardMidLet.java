/*
 * Runs a flash-card MIDlet for studying Japanese vocabulary: it loads a deck, draws the current
 * card onto the card canvas and switches between that canvas, a quiz, option lists, vocab pickers
 * and help screens. The MIDP lifecycle methods load settings on first start, pick a screen from
 * the static state field, and save settings on pause and on destroy. Each command from any screen
 * goes through commandAction, which dispatches it and then sets needsRedraw and repaints. paint
 * rebuilds the kanji and hiragana line images only while needsRedraw is set. The vocab location
 * fields are read through the settings and also feed VocabLoader.
 */
package com.elmeno.ui;

import com.elmeno.Settings;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Word;
import unnamed.AboutForm;
import unnamed.SplashScreen;
import unnamed.VocabLoader;
import unnamed.KanaConverter;
import unnamed.VocabFileBrowser;
import unnamed.QuizCanvas;
import unnamed.ImageTint;
import unnamed.ImageCache;
import unnamed.GameScreen;
import unnamed.QuizSession;
import unnamed.CardImageCanvas;
import unnamed.CardDeck;
import unnamed.StudyCanvas;

/**
 * Most screen, state and vocab-location fields are static so the static helpers (endQuiz,
 * setDisplay, showHelp, the vocab getters) can reach them without an instance.
 */
public class FlashCardMidLet extends MIDlet implements CommandListener  {

	
    /**
     * Selectors for getFileNameFromRomanji; only the first two produce a file name.
     */
    public static final int FILE_TYPE_KANJI = 0;
    public static final int FILE_TYPE_HIRAGANA = 1 ;
    public static final int FILE_TYPE_EXAMPLE = 2;
    
	/**
	 * Values of the static state field, which decides what startApp and repaint show; paint draws
	 * nothing once it is STATE_DESTROY.
	 */
	public static final int STATE_SPLASH = 0;
	public static final int STATE_FLASH = 1;
	public static final int STATE_QUIZ = 2;
	public static final int STATE_EXPLAIN = 3;
    public static final int STATE_DESTROY = 4;
	public static final int STATE_LOADING = 5;
	
	
    /**
     * Cycled by toggleExampleState to choose which form of a card's first example paint draws.
     */
    public static final int STATE_EXAMPLE_KANJI = 0;
    public static final int STATE_EXAMPLE_HIRAGANA = 1;
    public static final int STATE_EXAMPLE_ROMAJI = 2;
		
    /**
     * Screens shorter than this many pixels get a 2-pixel gap between card rows instead of 10.
     */
    public static final int SCREEN_HEIGHT_THRESHOLD = 220;
    public static final String IMAGE_CORRECT = "/res/correct.png";
    public static final String IMAGE_WRONG = "/res/wrong.png";
    public static final String FILE_HELP_CATALOGUE = "/res/catalogue.txt";
    public static final String FILE_BUY_CATALOGUE = "/res/catalogue_buy.txt";
    public static final String BUY_URL = "http://wap.flashcards.example/";
    public static final String FILE_DIR_VOCAB = "/vocab/";
    
    /**
     * Where the current deck comes from: built-in selections set vocabInternal true and the
     * directory back to FILE_DIR_VOCAB, while loadVocabFile sets it false with the chosen path.
     */
    private static boolean vocabInternal = true;
    private static String vocabDirectory = FILE_DIR_VOCAB;
    private static String vocabFileName = "Set-1.xml";
    
    /**
     * Names listed by the built-in picker; a selected list index is used directly as an index into
     * this array.
     */
    private static String [] builtinVocabFiles = null;

	
	
		private static Settings settings = null;
		private static Display display = null;
		private static SplashScreen splashCanvas = null;
		private static GameScreen cardCanvas = null;
		private static AboutForm aboutScreen = null;
		private static QuizSession quizSession = null;
		private static QuizCanvas quizCanvas = null;
	    private static StudyCanvas conjugationScreen = null;
	    /**
	     * Starts as STATE_FLASH, but the constructor switches it to STATE_SPLASH so the first
	     * startApp shows the splash canvas.
	     */
	    private static int state = STATE_FLASH;
	    private static int exampleState = STATE_EXAMPLE_KANJI;
	    /**
	     * When true, the next paint recomputes the cached kanji and hiragana line images; paint
	     * clears it at its end.
	     */
	    private boolean needsRedraw = true;
	    /**
	     * Cached line images for the current card, reused by paint while needsRedraw is false.
	     */
	    private Image [] hiraganaImages;
	    private Image [] kanjiImages;
	    private Image exampleImage;
	    
	    
	    private CardDeck deck = null;
	    /**
	     * Front shows the Japanese forms and the examples; back shows the English meaning.
	     */
	    private boolean showingFront = true;
	    private boolean showKanji = true;
	    private boolean showHiragana = true;
	    private boolean showRomanji = false;
	    private boolean showVerbGroup = true;
	    private boolean showExamples = true;
	    private boolean showCardCount = true;
	    private boolean showCardStats = true;
	    
	    private static boolean soundOn=true;	    
	    
	    private List optionsList;
	    private List vocabList;
	    private List builtinList;

	    private VocabFileBrowser localLoader = null;
	    
	    private Command exitCommand = new Command("Exit", Command.EXIT, 1);
	    private Command optionsCommand = new Command("Options", Command.SCREEN, 2);
	    private Command shuffleCommand = new Command("Shuffle", Command.ITEM, 1);
	    private Command sortBySpeedCommand = new Command("Sort by speed", Command.ITEM, 1);
	    private Command sortByNeedCommand = new Command("Sort by need", Command.ITEM, 1);
	    private Command quizCommand = new Command("Quiz", Command.SCREEN, 1);
	    private Command vocabFilesCommand = new Command("Vocab files", Command.SCREEN, 1);
	    private Command aboutCommand = new Command("About", Command.SCREEN, 1);
	    private Command helpCommand = new Command("Help", Command.SCREEN, 1);
	    private Command buyCommand = new Command("Buy", Command.SCREEN, 1);
	    
	    private Command okCommand = new Command("OK", Command.OK, 1);
	    private Command cancelOptionsCommand = new Command("Cancel", Command.CANCEL, 1);
	    /**
	     * A separate Cancel object from cancelOptionsCommand; it is added to both the vocab-source
	     * list and the built-in list, and all three Cancel paths return to the card canvas.
	     */
	    private Command cancelBuiltinCommand = new Command("Cancel", Command.CANCEL, 1);
	    /**
	     * Set as the select command of the implicit vocab-source list, so picking an item reaches
	     * commandAction as this command.
	     */
	    private Command selectVocabCommand = new Command("Select", Command.ITEM, 1);

	    private Command selectBuiltinCommand = new Command("Select", Command.OK, 1);


        /**
         * Builds the card canvas with every main-menu command and makes this MIDlet its listener.
         * Settings and the deck are not loaded here.
         */
        public FlashCardMidLet() {
        	
        	// Populate static vocab filenames
        	builtinVocabFiles = new String[]{"Set-1.xml"};
    		display = Display.getDisplay(this);
    		
    		cardCanvas = new GameScreen(this);    		
    	    cardCanvas.setCommandListener(this);
    		cardCanvas.addCommand(exitCommand);
    		cardCanvas.addCommand(optionsCommand);
    		cardCanvas.addCommand(shuffleCommand);
    		cardCanvas.addCommand(sortBySpeedCommand);    		
    		cardCanvas.addCommand(sortByNeedCommand);    		
    		cardCanvas.addCommand(quizCommand);
    		cardCanvas.addCommand(vocabFilesCommand);    		
    		cardCanvas.addCommand(aboutCommand);    		
    		cardCanvas.addCommand(helpCommand);    		
    		cardCanvas.addCommand(buyCommand);    		
    		
    		splashCanvas = new SplashScreen (this);
    		state = STATE_SPLASH;
        }
        
		
		/**
		 * Loads stored settings and the kana conversion table; a failure in the table load is
		 * rethrown as MIDletStateChangeException, so startup fails.
		 */
		public void init() throws MIDletStateChangeException {
            
	    	settings = new Settings();         
            settings.load();            
	        try {
	        	// Pre-load the kana conversion table
	        	KanaConverter.loadTable();
	        } catch (Exception ex) {
	        	ex.printStackTrace();
	        	throw new MIDletStateChangeException(ex.toString());
	        }
		}

		/**
		 * settings is null on the first start and after destroyApp, so init runs only then.
		 * STATE_EXPLAIN, STATE_LOADING and STATE_DESTROY leave the current screen unchanged.
		 */
		public void startApp() throws MIDletStateChangeException {

			if (settings == null)
		       	  init();
			switch(state) {
			case STATE_FLASH:
				display.setCurrent(cardCanvas);
				break;
			case STATE_QUIZ:
				display.setCurrent(quizCanvas);
				break;
			case STATE_SPLASH:
				display.setCurrent(splashCanvas);
				break;
				
			}
		}

		/**
		 * The preferences are copied into settings by saveSettings before writeRecords, so the
		 * write stores the current values.
		 */
		public void pauseApp() {
			// pause a running quiz and persist the settings
			try {			
				if (state == FlashCardMidLet.STATE_QUIZ)
					quizCanvas.pauseQuiz();
				
				saveSettings();
	        	settings.writeRecords();
			} catch (Settings.SettingsException e) {
				e.printStackTrace();
			}
		}

		/**
		 * The state is set to STATE_DESTROY first so later paint or repaint calls draw nothing.
		 * Settings are then saved before the references are dropped, since saveSettings needs a
		 * non-null settings.
		 */
		public void destroyApp(boolean unconditional) {
			state = STATE_DESTROY;
	    	try {
				saveSettings();
				settings.writeRecords();
			} catch (Settings.SettingsException e) {
			}

        	display.setCurrent(null); // reclaim canvas resources
        	cardCanvas = null;
        	quizCanvas = null;
        	deck = null;
        	settings = null;
		}

		
        /**
         * Returns null before init has run and after destroyApp.
         */
        public static Settings MidletSettings() {
        	return settings;
        }
        
    	/**
    	 * Asks whichever canvas matches the state to repaint; any other state, including after
    	 * destroy, returns without repainting.
    	 */
    	public void repaint() {
    		Canvas screen = null;
    		// refresh current screen
    		switch(state) {
    		case STATE_FLASH:
    			screen = cardCanvas;
				break;
    		case STATE_QUIZ:
    			screen = quizCanvas;
    			break;
    		case STATE_SPLASH:
    			screen = splashCanvas;
    			break;
    		default:
    			return;
    		}
    		screen.repaint();
    	}
    	
    	
        public static boolean isVocabInternal() {
	        return vocabInternal;
        }
        
        /**
         * Concatenates directory and file name, e.g. the defaults give "/vocab/Set-1.xml".
         */
        public static String getVocabFile() {
        	return vocabDirectory +  vocabFileName;
        }
        
        public static String getVocabDirectory() {        	
        	return vocabDirectory;
        }
        
        /**
         * Builds an image path from a romanji key, e.g. "taberu" with the default directory gives
         * "/vocab/taberu.png" for kanji or "/vocab/taberu.hg.png" for hiragana. FILE_TYPE_EXAMPLE
         * and any unknown type return null.
         */
        public static String getFileNameFromRomanji(String romanji, int type) {
	    	String fileName = null;
			switch(type) {
			case FILE_TYPE_KANJI:
		    	fileName = getVocabDirectory() + romanji + ".png";
				break;
			case FILE_TYPE_HIRAGANA:
		    	fileName= getVocabDirectory() + romanji + ".hg.png";
				break;
			case FILE_TYPE_EXAMPLE:
				break;
			}
			return fileName;
        }
        
    	/**
    	 * Truncates rather than rounds, then trims the string after the decimal point. For
    	 * example, 3.14159 with 2 places: power 100, (long)314.159 = 314, 3.14, "3.14", offset
    	 * 1+1+2 = 4, giving "3.14". For 2.5 with 3 places the offset 5 exceeds the length 3, so
    	 * "2.5" is returned whole.
    	 */
    	public static String doubleToString(double d, int places) {
    		long power = 1;
    		for (int i = 0; i < places; i++) {
    			power *= 10;
    		}
    		// truncate to the requested number of decimal places
    		double truncated = (double) (long) (d * power) / power;
    		String t = Double.toString(truncated);
    		int offset = t.indexOf(".") + 1 + places;
    		String r = t.substring(0, (offset > t.length() ? t.length() : offset));
    		return r;
    	}	
    	

		public static boolean isSoundOn() {
            return soundOn;
		}

	
	    /**
	     * Marks the layouts stale because the current card may change.
	     */
	    public void shuffleCards() {
	    	deck.shuffle();
	    	needsRedraw = true;	    	
	    }
	
	    /**
	     * Draws the current card using cardCanvas's width and height. y is a running top edge that
	     * each drawn block advances, starting a tenth of the way down, e.g. 32 on a 320-pixel
	     * screen. Any exception is caught and its text is drawn in red at the top-left instead of
	     * the card.
	     */
	    public void paint(Graphics g) {

	    	if (state == STATE_DESTROY) return;
	    	int y = 0;
	        
	    	try {
		    	int rowHeight = 10;
		    	Font font;
		    	int screenHeight = cardCanvas.getHeight(); 
		    	int screenWidth = cardCanvas.getWidth(); 
		    	int x = 0; // left edge of the card count
		
	             // Clear the screen
	            g.setColor(0x000000);
	            g.fillRect(0,0,screenWidth, screenHeight);
	            
	            // set color to white
	            g.setColor(0xffffff);
	            
	            // Tight 2-pixel spacing on short screens so more rows fit.
	            if (screenHeight < SCREEN_HEIGHT_THRESHOLD) {
	            	rowHeight = 2;
	            }            
	            
	        	Word card = deck.current();
	            
	            y = screenHeight/10;
	            if (showingFront) {
                    ImageCache.setKanjiStyle('l');
                    ImageCache.useKanjiMode();
	            	
	                // draw kanji
	            	if (showKanji) {
	            		// Layout is reused between paints unless a command or card change set
	            		// needsRedraw.
	            		if (needsRedraw) {
	            		  kanjiImages = ImageCache.layoutLines(card.kanji, screenWidth);
	            		}
	            			
		            		for (int i = 0; i < kanjiImages.length; i++) {
		            			g.drawImage(kanjiImages[i], (screenWidth - kanjiImages[i].getWidth())/2, y, Graphics.TOP| Graphics.LEFT);
		            			y += kanjiImages[i].getHeight();	    		    		
		            		}
		            		
		            		y += rowHeight;
	            	}

	                if (showHiragana) {
	            		if (needsRedraw) {
		            		hiraganaImages = ImageCache.layoutLines(card.hiragana, screenWidth);
	            		}

	            		for (int i = 0; i < hiraganaImages.length; i++) {
	            				g.drawImage(hiraganaImages[i], (screenWidth - hiraganaImages[i].getWidth())/2, y, Graphics.TOP| Graphics.LEFT);
	            				y += hiraganaImages[i].getHeight();    		    		
	            		}
	            		y += rowHeight;
	                }
	                
	            		if (showRomanji) {
	            			g.drawString(card.romanji, screenWidth/2, y, Graphics.TOP | Graphics.HCENTER);
	            			y += g.getFont().getHeight()  + rowHeight;
	            		}
	
		            	if (showVerbGroup) {
		            		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		            		g.setFont(font);
		            		String verbGroup = "";
		            		// Adjective text overrides verb group when both are present, e.g.
		            		// verbGroup "1" with adjective "i" shows "A=i". Nothing is drawn when
		            		// both are empty.
		            		if (card.verbGroup.length() > 0) {
		            			verbGroup = "VG=" + card.verbGroup;
		            		}
		            		if (card.adjective.length() > 0) {
		            			verbGroup = "A=" + card.adjective;		            			
		            		}
		            		if (verbGroup.length() > 0) { // bottom line
		            			// Right-aligned one pixel in from the right edge, on the bottom
		            			// baseline shared with the card count and deck name.
		            			g.drawString(verbGroup, screenWidth-font.stringWidth(verbGroup) - 1, screenHeight - 1, Graphics.BASELINE | Graphics.LEFT);
		            		}
		            	}
		            	
		            	// Only the first example is shown. Unlike the kanji and hiragana, its
		            	// lines are laid out and tinted on every paint.
		            	if (showExamples) {
		            		if (card.exampleCount() > 0) {
			                    ImageCache.setKanjiStyle('k');

			                    String example;
				            	switch(exampleState) {
				            	case STATE_EXAMPLE_KANJI:
					            	example = card.getExampleKanji(0);
				            		break;
				            	case STATE_EXAMPLE_HIRAGANA:
				            		example = card.getExampleHiragana(0);
				            		break;
				            	case STATE_EXAMPLE_ROMAJI:
				            		example = card.getExampleRomaji(0);
				            		break;
				            	default:
				            		example = "n.a.";
				            		break;
				            	}
	
				            	// Falls back to the kanji example when the selected form is an
				            	// empty string.
				            	example = (example.equals("") ? card.getExampleKanji(0) : example);
		            		
			            		Image [] images = ImageCache.layoutLines(example, screenWidth);
			            		for (int i = 0; i < images.length; i++) {
			            			exampleImage = images[i];
			            			exampleImage = ImageTint.maskImage(exampleImage, 0xffff00);
			            			g.drawImage(exampleImage, (screenWidth - exampleImage.getWidth())/2, y, Graphics.TOP| Graphics.LEFT);
				            		y += exampleImage.getHeight() +rowHeight;		    		    		
			            		}
		            		}		            	
		            	}
		            	
		            	
	            } else {
	            	
	            	// paint meaning
	            	font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);            	
	            	// The back side lays the meaning out with a large font starting at y 60. The
	            	// value returned by drawImagesStacked becomes the start for the example
	            	// meaning.
	            	Image [] meaning = ImageTint.wrapText(card.english, font, screenWidth, screenHeight);
	            	y = ImageTint.drawImagesStacked(meaning, g, 60); 
	            	
	        		if (showExamples) {
	            		if (card.exampleCount() > 0) {
				            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);            	
	    	    	    	Image [] example = ImageTint.renderLines(card.getExampleMeaning(0), font , screenWidth, 0xffff00/* yellow */);
	    	    	    	y = ImageTint.drawImagesStacked(example, g, y);
	            		}
	        		}
	            }
	
	            // Shows a one-based position, e.g. deck.index 0 of 25 cards draws "1/25" at the
	            // bottom-left.
	            if (showCardCount) {
	            	font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	            	
	            	g.setFont(font);
	            	// bottom line
	                g.drawString((deck.index+1) + "/" + deck.cardCount(), x, screenHeight - 1, Graphics.BASELINE | Graphics.LEFT);
	            }
	            
	                        
	           	font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	            g.setFont(font);
	            g.drawString(deck.name, screenWidth/2, screenHeight - 1, Graphics.BASELINE | Graphics.HCENTER);
	                        
	            if (showCardStats) {
	            	// Stats are drawn on both sides of the card, at the top edge.
	            	drawStats(card, g);
	            }
	            
	        } catch(Exception e) {
	        	Font font;
	        	font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	    		String msg = e.toString();
	    		String msg2 = e.getMessage();
	    		g.setColor(255,0,0);
				g.setFont(font);
	    		g.drawString(msg, 0, 0, Graphics.TOP | Graphics.LEFT);
				if (msg2 != null) g.drawString(msg2, 0, 50, Graphics.TOP | Graphics.LEFT);	    		
	    	}
	        
	        // Reached after a normal paint and after a caught exception alike.
	        needsRedraw = false;
	    }
	    
	    /**
	     * Draw results bar herein
	     * @param card
	     * @param g
	     */
		private static void drawStats(Word card, Graphics g) throws Exception {
	
			
			Font font;
	    	font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	        final int h = font.getHeight();
			
	        String correctStats = String.valueOf(card.stats.correct) +
	                         " avg:" + (card.stats.correctAverage/1000.0);
	        int correctWidth = font.stringWidth(correctStats);
	        
	        String wrongStats = String.valueOf(card.stats.incorrect) +
			                 " avg:" + (card.stats.incorrectAverage/1000.0);
	        int wrongWidth = font.stringWidth(wrongStats);
	        
	        int markerWidth = font.stringWidth("X");
	        
	        Image right;	        
    		Image wrong;	
			right = ImageTint.loadImage(IMAGE_CORRECT, true);
			wrong = ImageTint.loadImage(IMAGE_WRONG, true);

    	    right  = ImageTint.scaleImage(right, markerWidth, h);    		
    		wrong = ImageTint.scaleImage(wrong, markerWidth, h);
	        g.drawImage(right, 0, 0, Graphics.TOP| Graphics.LEFT);
	        g.drawImage(wrong, g.getClipWidth() - wrongWidth -1, 0, Graphics.TOP| Graphics.RIGHT);
	        g.drawString(correctStats, markerWidth + 1,0, Graphics.TOP| Graphics.LEFT);
	        g.drawString(wrongStats, g.getClipWidth(), 0, Graphics.TOP| Graphics.RIGHT);
	
		}		    
		
	    /**
	     * Identifies commands by object identity, which is why the two Cancel commands are
	     * separate objects. On exit, destroyApp sets STATE_DESTROY first, so the trailing repaint
	     * returns without drawing.
	     */
	    public void commandAction(Command c, Displayable s) {
	        // Execute the appropriate method based on which command was invoked
	        if (c == exitCommand) {
	        	destroyApp(true);
	        	notifyDestroyed();
	        } else if (c == optionsCommand) {
	        	showCardOptions();
	        } else if (c == shuffleCommand) {
	        	shuffleCards();
	        } else if (c == sortBySpeedCommand) {
	        	deck.sortBy(0);
	        } else if (c == sortByNeedCommand) {
	        	deck.sortBy(2);
	        } else if (c == quizCommand) {
	        	startQuizMode();
	        } else if (c == vocabFilesCommand) {
	        	showVocabOptions();
	        } else if (c == okCommand) {
	        	applyOptions();
	        	display.setCurrent(cardCanvas);	        	
	        } else if (c == cancelOptionsCommand) {
	        	display.setCurrent(cardCanvas);
	        } else if (c == selectVocabCommand) {
	        	handleVocabLoad();
	        } else if (c == cancelBuiltinCommand) {
	        	display.setCurrent(cardCanvas);
	        } else if (c == selectBuiltinCommand) {
	        	handleVocabBuiltInLoad();
	        } else if (c ==  aboutCommand) {
	        	showAbout();
	        } else if (c ==  helpCommand) {
	        	showHelp();
	        } else if (c == buyCommand) {
	        	showBuy();
			}
	        needsRedraw = true;
	        repaint();
	    }	
	
	    /**
	     * A new help canvas is built on each call with cardCanvas passed to it. It is made current
	     * before its lines load, and loading errors are only printed.
	     */
	    private static void showHelp() {
	    	CardImageCanvas helpCanvas = new CardImageCanvas(cardCanvas);
	    	try {
				display.setCurrent(helpCanvas);	    		
				helpCanvas.pageText = FILE_HELP_CATALOGUE;
				helpCanvas.loadLines();
				helpCanvas.showNext();
	    	}
	    	catch(Exception e) {
	    		e.printStackTrace();	    		
	    	}
	    }

	    /**
	     * The catalogue page is shown only when platformRequest returns false or throws
	     * ConnectionNotFoundException.
	     */
	    private void showBuy() {
	    	CardImageCanvas buyCanvas = new CardImageCanvas(cardCanvas);
	    	boolean connected = false;
	    	try {
	    		connected = platformRequest(BUY_URL);
	    	} catch(ConnectionNotFoundException e) {
	    		e.printStackTrace();
	    	}
	    	
	    	if (!connected) {
		    	try {
					display.setCurrent(buyCanvas);	    		
					buyCanvas.pageText = FILE_BUY_CATALOGUE;
					buyCanvas.loadLines();
					buyCanvas.showNext();
		    	}
		    	catch(Exception e) {
		    		e.printStackTrace();	    		
		    	}
	    	}
	    }
	    
	    private void showAbout() {
	    	// Created once and reused, but repopulated from this MIDlet each time it is shown.
	    	if (aboutScreen == null) aboutScreen = new AboutForm("EJ");
	    	
	    	// retrieve midlet resources here
	    	aboutScreen.populate(this);

	    	// display it
	        display.setCurrent(aboutScreen);
	    }	    
	    
		public void startFlash() {
			endQuiz();
		}
		
	    /**
	     * Shuffles the deck, then builds a fresh session and canvas over it, so each quiz starts
	     * from a new order.
	     */
	    public void startQuizMode() {
	    	state = STATE_QUIZ;
	    	shuffleCards();
	    	quizSession = new QuizSession(deck);
	    	quizCanvas = new QuizCanvas(quizSession, display);
	    	display.setCurrent(quizCanvas);
	    	quizCanvas.newQuiz();
	    	
	    }
	
	    /**
	     * Static so callers without a MIDlet reference can return to flash mode.
	     */
	    public static void endQuiz() {
	    	state = STATE_FLASH;
	    	display.setCurrent(cardCanvas);
	    }	  
	    
	    /**
	     * Allows only cards whose adjective is exactly "i" or whose verb group starts with 1, 2 or
	     * 3. Other cards get a two-second info alert, after which the card canvas returns.
	     */
	    public void conjugate() {
	    	// only "i" adjectives and verbs of groups 1-3 can be conjugated
        	Word card = deck.current();
        	if (card.adjective.equals("i") || 
        	    card.verbGroup.startsWith("1") ||
        	    card.verbGroup.startsWith("2") ||
        	    card.verbGroup.startsWith("3")) {
        		conjugationScreen = new StudyCanvas(cardCanvas);
        		conjugationScreen.setCard(card);
                display.setCurrent(conjugationScreen);
        	} else {
        		Alert msg = new Alert("Conjugation");
            	msg.setString("Only available for \"i\" adjectives and verbs");
        		msg.setTimeout(2000);
        		msg.setType(AlertType.INFO);
        		display.setCurrent(msg, cardCanvas);
        	}

	    }
	    
	    public void previousCard() {
	    	deck.previous();
	    	needsRedraw = true;
	    }
	
	    public void nextCard() {    	
	    	deck.next();
	    	needsRedraw = true;
	    }
	    
	    public void flipCard() {
	    	showingFront = !showingFront;
	    	needsRedraw = true;
	    }
	
		public void toggleHiragana() {
			showHiragana = !showHiragana;
			needsRedraw = true;
		}

		public void toggleRomanji() {
			showRomanji= !showRomanji;
			needsRedraw = true;
		}
		
		/**
		 * Cycles kanji → hiragana → romaji → kanji, wrapping once past STATE_EXAMPLE_ROMAJI.
		 */
		public void toggleExampleState() {
	    	exampleState++;
	    	if (exampleState > STATE_EXAMPLE_ROMAJI) {
	    		exampleState = STATE_EXAMPLE_KANJI;	    		
	    	}
	    	needsRedraw = true;
			
		}

		/**
		 * Reads the eight checkboxes of the options list built by showCardOptions; the flag
		 * indexes follow that list's item order, so the two methods must change together.
		 */
		private void applyOptions() {
	        final int count = 8;
	        boolean [] flags = new boolean[count];
	        for (int i = 0; i < count-1; i++) flags[i] = false;
	        flags[count-1] = true; // sound on by default
	              
	        optionsList.getSelectedFlags(flags);

	        showKanji = flags[0];
	        showHiragana = flags[1];
	        showRomanji = flags[2];
	        showVerbGroup = flags[3];
	        showExamples = flags[4];
	        showCardCount = flags[5];
	        showCardStats = flags[6];	        
	        soundOn  = flags[7];
		}
	    
		/**
		 * Stores each preference as "1" or "0" together with the current vocab location. The key
		 * names must match those read in loadSettings.
		 */
		private void saveSettings() {
	    	settings.setValue("SHOW_KANJI", (showKanji ? "1" : "0"));
	    	settings.setValue("SHOW_HIRAGANA", (showHiragana ? "1" : "0"));
	    	settings.setValue("SHOW_ROMANJI", (showRomanji ? "1" : "0"));
	    	settings.setValue("SHOW_VERBGROUP", (showVerbGroup ? "1" : "0"));
	    	settings.setValue("SHOW_EXAMPLES", (showExamples ? "1" : "0"));
	    	settings.setValue("SHOW_CARDCOUNT", (showCardCount ? "1" : "0"));
	    	settings.setValue("SHOW_CARDSTATS", (showCardStats ? "1" : "0"));
	    	
	    	settings.setValue("CURRENT_VOCAB_FILE", vocabFileName);
	    	settings.setValue("CURRENT_VOCAB_DIR", vocabDirectory);
	    	settings.setValue("CURRENT_VOCAB_INTERNAL", (vocabInternal ? "1" : "0"));
	
	    	settings.setValue("SOUND_ON", (soundOn ? "1" : "0"));
	    	
	    }
		
		/**
		 * Blocks on the settings monitor when it reports loading, until something notifies it. A
		 * missing key leaves the field at its current value, and any stored value other than "0"
		 * reads as true.
		 */
		private void loadSettings() {
	    	
	    	String text;
	    	
	    	// pause until loaded
	    	try {
	    		synchronized (settings) {
	    			if (settings.loading) 
	    				settings.wait();
	    		}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
	    	
	    	if ((text = settings.getValue("SHOW_KANJI")) != null) {
	    		showKanji = (!text.equals("0"));
	    	}
	    	
	    	if ((text = settings.getValue("SHOW_HIRAGANA")) != null) {
	    		showHiragana = (!text.equals("0"));
	    	}
	
	    	if ((text = settings.getValue("SHOW_ROMANJI")) != null) {
	    		showRomanji = (!text.equals("0"));
	    	}

	    	if ((text = settings.getValue("SHOW_VERBGROUP")) != null) {
	    		showVerbGroup = (!text.equals("0"));
	    	}

	    	if ((text = settings.getValue("SHOW_EXAMPLES")) != null) {
	    		showExamples = (!text.equals("0"));
	    	}

	    	if ((text = settings.getValue("SHOW_CARDCOUNT")) != null) {
	    		showCardCount = (!text.equals("0"));
	    	}

	    	if ((text = settings.getValue("SHOW_CARDSTATS")) != null) {
	    		showCardStats = (!text.equals("0"));
	    	}
	    	
	    	if ((text = settings.getValue("CURRENT_VOCAB_FILE")) != null) {
	    		vocabFileName = text;
	    	}

	    	if ((text = settings.getValue("CURRENT_VOCAB_DIR")) != null) {
	    		vocabDirectory = text;
	    	}

	    	if ((text = settings.getValue("CURRENT_VOCAB_INTERNAL")) != null) {
	    		vocabInternal = (!text.equals("0"));
	    	}

	    	if ((text = settings.getValue("SOUND_ON")) != null) {
	    		soundOn = (!text.equals("0"));
	    	}	    	
	
	    }
	  	    
		/**
		 * Builds a fresh multi-select list checked from the current flags. OK applies it through
		 * applyOptions, and Cancel returns without changes.
		 */
		public void showCardOptions() {
	        int count = 8;
	        String [] items = new String[count];
	        items[0] = "Kanji";
	        items[1] = "Hiragana";
	        items[2] = "Romanji";
	        items[3] = "Word type";
	        items[4] = "Examples";
	        items[5] = "Card count";
	        items[6] = "Card stats";
	        items[7] = "Sounds";
        	boolean [] flags = new boolean[count];
        	flags[0] = showKanji;
        	flags[1] = showHiragana;
        	flags[2] = showRomanji;
        	flags[3] = showVerbGroup;
        	flags[4] = showExamples;
        	flags[5] = showCardCount;
        	flags[6] = showCardStats;
        	flags[7] = soundOn;
	
        	optionsList = new List("Options", List.MULTIPLE, items, null);
	        
	        optionsList.setSelectedFlags(flags);
	        
	    	optionsList.addCommand(okCommand);
	        optionsList.addCommand(cancelOptionsCommand);
	       
	    	optionsList.setCommandListener(this);
	    	display.setCurrent(optionsList);
		}

	
		/**
		 * An implicit list whose selection fires selectVocabCommand, handled by handleVocabLoad.
		 */
		public void showVocabOptions() {
	        // a local vocab file or a built in one
	        vocabList = new List("Vocab files", List.IMPLICIT, new String[]{"Load local", "Built-in"}, null);
	        vocabList.addCommand(cancelBuiltinCommand);
	        vocabList.setSelectCommand(selectVocabCommand);
	        vocabList.setCommandListener(this);
	        display.setCurrent(vocabList);
		}

		/**
		 * Dispatches on the item text, so these strings must match those given in
		 * showVocabOptions.
		 */
		public void handleVocabLoad() {
	    	int selected = vocabList.getSelectedIndex(); 
	    	String item = vocabList.getString(selected);
	    	if (item.equals("Load local")) {
	    		showLoadLocal();
	    	} else if (item.equals("Built-in")) {
	    		showBuiltinVocabFiles();
	    	}
		}
		
	    /**
	     * Resets the location to the built-in directory before loading, so getVocabFile points
	     * inside FILE_DIR_VOCAB. Any loader exception is ignored and the card canvas is shown
	     * regardless.
	     */
	    public void handleVocabBuiltInLoad() {
	    	int selected = builtinList.getSelectedIndex();
	    	vocabFileName = builtinVocabFiles[selected];
	    	deck = null;
	    	vocabDirectory = FILE_DIR_VOCAB;
		    vocabInternal = true;
		    
		    needsRedraw = true;
		    try {
		    	deck = VocabLoader.loadVocabulary(vocabFileName, getVocabFile(), isVocabInternal());
		    } catch(Exception e) {}
		    show();
	    }
	    
		public void showBuiltinVocabFiles() {
	        builtinList = new List("Built-in Files", List.IMPLICIT, builtinVocabFiles, null);	        
	        builtinList.addCommand(cancelBuiltinCommand);
	        builtinList.setSelectCommand(selectBuiltinCommand);
	        builtinList.setCommandListener(this);
	        
	        display.setCurrent(builtinList);
		}
		
		/**
		 * The file browser runs on its own thread rather than the thread delivering the command.
		 */
		public void showLoadLocal() {
	        localLoader = new VocabFileBrowser(display, this);
	    
	        Thread t = new Thread(localLoader);
	        t.start();
		}
		
	    /**
	     * Records the chosen external file, loads it and names the deck after the file. startFlash
	     * then resets the state from STATE_LOADING to STATE_FLASH and shows the card canvas even
	     * if loading threw.
	     */
	    public void loadVocabFile(String name, String path) {
	        // load indicated file
	    	
	    	vocabDirectory = path;
	    	vocabFileName = name;
	    	vocabInternal = false;
	    	
	    	state = STATE_LOADING;
	    	needsRedraw = true;

	        try {
	        	
	        	deck = VocabLoader.loadVocabulary(vocabFileName, getVocabFile(), isVocabInternal());
	        	deck.name = vocabFileName;
		    } catch(Exception e) {}
	        startFlash();
	        
		}
	    
		/**
		 * loadSettings must run first because it restores the vocab file, directory and internal
		 * flag that the load call reads.
		 */
		public void initialise() {    	
	    	loadSettings();
		        try {		        	
		        	deck = VocabLoader.loadVocabulary(vocabFileName,  getVocabFile(), isVocabInternal());		        	
		        } catch (Exception ex) {
		        	ex.printStackTrace();
		        }
	    }
	
		public void show() {		
			display.setCurrent(cardCanvas);
		}
		
		public static void setDisplay(Displayable s) {
			display.setCurrent(s);
		}
}
