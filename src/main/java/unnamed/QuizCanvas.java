/*
 * Runs a multiple-choice flash-card quiz screen on top of a QuizSession. paint draws one of four
 * screens from the session state code: 0 is initialising, 2 is paused, 1 (or any pending answer)
 * shows the question, and 3 shows the results. The results screen has a text summary, a
 * response-time histogram and a per-question time profile. Keys 1–4 go through submitAnswer to
 * session.answer, and a separate AnswerTask thread handles the chosen answer.
 * setAnswer/clearAnswer hold the pending answer that paint colours. Commands and an options List
 * set displayType/quizMode and start the session, and newQuiz starts a Timer that drives
 * RefreshTask every 100 ms.
 */
package unnamed;

import com.elmeno.ui.FlashCardMidLet;

import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

// DisplayCanvas to make up the Quiz interface
public final class QuizCanvas extends Canvas implements CommandListener {
	// Constructor
	public QuizCanvas(QuizSession s, Display d) {
		// The canvas starts with End Quiz, Options and Pause. New Quiz and Unpause are swapped in
		// later by submitAnswer and pauseAndRedraw.
		session = s;
		display = d;
		setCommandListener(this);
		addCommand(endQuizCommand);
		addCommand(optionsCommand);
		addCommand(pauseCommand);
        // Any failure here is swallowed. Field initialisers have already run, so soundEnabled
        // keeps its default true if isSoundOn throws, and any image not yet loaded stays null.
        try {
	        soundEnabled = FlashCardMidLet.isSoundOn();
			correctImage = ImageTint.loadImage(FlashCardMidLet.IMAGE_CORRECT, true);
			wrongImage = ImageTint.loadImage(FlashCardMidLet.IMAGE_WRONG, true);
        } catch(Exception e) {}
	}	
    
	// Records the chosen answer and whether it was correct or skipped.
    public final void setAnswer(int choice, boolean correct, boolean skipped) {	
    	// answerIndex is 1-based, matching the "1:" captions in paint and keyToOption. This method
    	// sets only one of the two result flags, so it relies on clearAnswer having reset both
    	// beforehand.
    	answerIndex = choice;
    	if(correct)
    		answeredCorrect = true;
    	else
    		answeredWrong = true;
    	answerSkipped = skipped;
    }
	// Clears the recorded answer.
    public final void clearAnswer() {
    	// A value of -1 means no pending answer. keyPressed then accepts keys again, and paint
    	// chooses between the question and results screens by state alone.
    	answerIndex = -1;
    	answeredCorrect = answeredWrong = answerSkipped = false;
    }
	/**
	 * Both this canvas and the options List register this listener, so okCommand and cancelCommand
	 * arrive here only from the List.
	 */
	public final void commandAction(Command c, Displayable d) {
		if(c == endQuizCommand)
			endQuiz();
		else if(c == newQuizCommand)
			newQuiz();
		else if(c == pauseCommand)
			pauseQuiz();
		else if(c == unpauseCommand)
			unpauseQuiz();
		else if(c == optionsCommand)
			showOptions();
		else if(c == okCommand)			// From options menu
			applyOptions();
		else if(c == cancelCommand)		// From options menu
			backFromOptions();
	}
	/**
	 * Drops the session and display references and stops the redraw timer before control returns
	 * to the midlet.
	 */
	private void endQuiz() {
		session = null;
		display = null;
		refreshTimer.cancel();
		FlashCardMidLet.endQuiz();
	}
    /**
     * The quiz does not begin here. The options list is shown, and session.start happens in
     * applyOptions when OK is pressed while the state is 0. The command swap reverses the one
     * submitAnswer makes after the last question.
     */
    public final void newQuiz() {
    	session.reset();
        session.clearAnswers();
		showOptions();
		removeCommand(newQuizCommand);
		addCommand(optionsCommand);
		addCommand(pauseCommand);
		repaint();
	    // Start the redraw Timer, in place of the last quiz's
		if(refreshTimer != null) refreshTimer.cancel();
		// The timer fires with no initial delay and then every 100 ms, and each tick runs a
		// RefreshTask that holds this canvas.
		refreshTimer = new Timer();
		RefreshTask task = new RefreshTask(this);
		refreshTimer.scheduleAtFixedRate(task,0,100);
    }
    public final void pauseQuiz() {
    	pauseAndRedraw(true);	
    }
    /**
     * The repaint flag allows pausing without scheduling a redraw. pauseQuiz always passes true.
     */
    private void pauseAndRedraw(boolean repaint) {
    	session.pause();
		removeCommand(pauseCommand);
	   	addCommand(unpauseCommand);
		if(repaint) repaint();
    }
    private void unpauseQuiz() {
    	session.resume();
		removeCommand(unpauseCommand);
    	addCommand(pauseCommand);
    	repaint();
    }
    /**
     * Cancel on the options list. During initialisation (state 0) there is no quiz to return to,
     * so the quiz ends. Otherwise the canvas comes back with its settings unchanged.
     */
    private void backFromOptions() {
    	if(session.state == 0) // Initialising
    		endQuiz();
    	else
    		display.setCurrent(this);
    }

    //To paint Canvas or display Score and Statistics
    public final void paint(Graphics g) {
		// Any exception during painting is drawn as text at the top-left instead of escaping
		// paint.
		try {
			int topMargin = 15, padding = 5;
			int screenHeight = this.getHeight();
			int screenWidth = this.getWidth();
			// Screens shorter than the threshold get tighter spacing: padding 1 and top margin 5
			// instead of 5 and 15.
			if(screenHeight < FlashCardMidLet.SCREEN_HEIGHT_THRESHOLD) {
				padding = 1;
				topMargin = 5;
			}
			g.setColor(0x0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xFFFFFF);
			// Print or paint the appropriate image
			if(session.state == 0) { // Initialising
					g.drawString("Initialising Quiz Mode", screenWidth / 2, 30, Graphics.HCENTER | Graphics.TOP);
			} else if(session.state == 2) { // Paused
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
					g.drawString("Quiz Paused", screenWidth / 2, screenHeight / 3, Graphics.HCENTER | Graphics.TOP);
			} else if( (session.state == 1 || answerIndex != -1) ) { // Started
					CardSet set = session.currentQuestion();
					Word card = set.currentCard;
					Image answerImage = null;
					Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
					int y = topMargin;
					// Caption
					y = drawQuestionLine(g, card, displayType, font, padding, y, "", 0xFFFFFF);
					y += padding;
					g.setColor(180, 180, 255);
					g.drawLine(0, y, screenWidth, y);
					// Question line and answer cards
					y += padding + 5;
					// The mark image is chosen once here. It is drawn only beside the line whose
					// number equals answerIndex.
					if(answeredCorrect)
						answerImage = correctImage;
					else if(answeredWrong)
						answerImage = wrongImage;
					font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
					g.setFont(font);
					Enumeration cards = set.cards.elements();
					Word card2 = null;
					int card_i = 0;
					// card_i counts from 1 so it lines up with answerIndex. For example, pressing
					// 3 gives answerIndex 3, and the third line turns green if correct, red if
					// wrong, or black (unseen on the black background) when skipped.
					while(cards.hasMoreElements()) {
								card_i++;
								card2 = (Word)cards.nextElement();
								String choice = String.valueOf(card_i) + ":";
								int cardTextColor = 0xFFFFFF; // white text by default
								if(card_i == answerIndex) {
									if(answerSkipped)
										cardTextColor = 0x0;
									else if(answeredCorrect)
										cardTextColor = 0x00FF00;
									else if(answeredWrong)
										cardTextColor = 0xFF0000;
								}
								// cardY keeps this line's top, because drawQuestionLine returns y
								// already advanced past the line. The mark is drawn centred at
								// that top.
								int cardY = y;
								g.setColor(cardTextColor);
								y = drawQuestionLine(g, card2, quizMode, font, padding, y, choice, cardTextColor);
								if( (answeredCorrect || answeredWrong) && card_i == answerIndex)
									g.drawImage(answerImage, screenWidth / 2, cardY, Graphics.HCENTER | Graphics.TOP);
					}
			} else if(session.state == 3 && answerIndex == -1) { // Stopped
	
					// Results of this session
					drawResults(g);
			}
			// Quiz Progress and Speed
			if(showStatusLine && session.state != 2 && session.state != 0) {
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				g.setColor(0xFFFFFF);
				String scoreText = "-";
				// The status text is correct/question/total. With currentIndex 4, 3 correct and 10
				// questions it reads "3/5/10". Before any answer (currentIndex 0) it reads
				// "-/1/10".
				int questionNum = session.currentIndex;
				if(session.currentIndex != 0)
					scoreText = Integer.toString(session.correctCount());
				scoreText += "/" + Integer.toString(++questionNum) + "/" + session.questionCount();
				g.drawString(scoreText, 0, screenHeight - 1, Graphics.BASELINE | Graphics.LEFT);
				// The timer is hidden on the results screen. While waiting, it shows the running
				// elapsed time in grey. After an answer, it shows that answer's timestamp, green
				// when its flag is TRUE and red otherwise, as milliseconds/1000 with one decimal.
				if(session.state != 3 || answerIndex != -1) {
					String time;
					if(answerIndex == -1) {
						time = FlashCardMidLet.doubleToString(session.elapsedTime()/1000.0,1);
						g.setColor(150, 150, 150);
					} else {
						Toggle t = session.answerFor(session.currentQuestion());
						time = FlashCardMidLet.doubleToString(t.timestamp / 1000.0,1);
						if(t.getFlag() == Boolean.TRUE)
							g.setColor(150, 255, 150);
						else
							g.setColor(255, 150, 150);
					}
					g.drawString(time, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
				}					
			} 
		} catch (Exception e) {
			g.drawString(e.toString(), 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}
	/**
	 * The summary fills the top half, with distribution and profile side by side below. On a
	 * 180x200 screen, distribution is at (20,100) sized 60x95 and profile at (100,100) sized
	 * 60x95.
	 */
	private void drawResults(Graphics g) {
		int height = display.getCurrent().getHeight();
		int width = display.getCurrent().getWidth();
		try {
			drawDistribution(g, width/9, height/2, width/3, height * 10 / 21);
			drawProfile(g, width * 5 / 9, height/2, width/3, height * 10 / 21);
			drawSummary(g, 0, 0, width, height /2);
		} catch(Exception e) {
			g.setColor(0x0);
			g.drawString(e.toString(), 0, 0, Graphics.TOP | Graphics.LEFT);
			e.printStackTrace();
		}
	}
	private void drawSummary(Graphics g, int x, int y, int w, int h) {
		try {
			// Set Position
			g.translate(x , y);
			// Summary (Regions, scores, etc)
			Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(font);
			g.setColor(255, 255, 255);
			
			// Lines are centred with baselines starting at h/6. Each following line sits one font
			// height plus one pixel lower.
			g.drawString("You scored " + session.correctCount() + " out of " + session.questionCount(), w / 2, h / 6, Graphics.HCENTER | Graphics.BASELINE);
			int lineY = h / 6 + font.getHeight() + 1;
			String quick = FlashCardMidLet.doubleToString(session.minTime / 1000.0, 2);
			String slow = FlashCardMidLet.doubleToString(session.maxTime / 1000.0, 2);
			String avg = FlashCardMidLet.doubleToString(session.averageTime() / 1000.0, 2);
			// Unlike the two-decimal strings above, this truncates to thousandths and then divides
			// by a million. For example, 1234.5678 becomes 1.234567.
			String stddev = String.valueOf((long)(session.timeStdDev()*1000.0) / 1000000.0);
			// The quickest and slowest lines appear only when the summary area is over 220 pixels
			// tall. Since drawResults passes half the height, that needs a screen over 440 pixels.
			if(h > 220) {
				g.drawString("Quickest respone:" + quick + "s", w / 2, lineY, Graphics.HCENTER | Graphics.BASELINE);
				lineY += font.getHeight() + 1;
				g.drawString("Slowest respone:" + slow + "s", w / 2, lineY, Graphics.HCENTER | Graphics.BASELINE);
				lineY += font.getHeight() + 1;
			}
			g.drawString("Avg respone:" + avg + "s", w / 2, lineY, Graphics.HCENTER | Graphics.BASELINE);
			lineY += font.getHeight() + 1;
			g.drawString("Stddev respone:" + stddev + "s", w / 2, lineY, Graphics.HCENTER | Graphics.BASELINE);
			lineY += font.getHeight() + 1;
			g.drawString("Rating:"+ session.levelName(), w / 2, lineY, Graphics.HCENTER | Graphics.BASELINE);
		} finally {
			// Restore normal coordinates
			g.translate(-g.getTranslateX(), -g.getTranslateY());		
		}
	}
	private void drawDistribution(Graphics g, int x, int y, int w, int h) throws Exception {
		// The clip size is saved so the finally block can reset the clip to (0,0,cw,ch).
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		try {	// Still have to restore normal coordinates if we catch an exception
			g.translate(x, y);
			// Title
			Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			int fHeight = font.getHeight();
			g.setFont(font);
			g.drawString("Distribution", w / 2, 0, Graphics.HCENTER | Graphics.TOP);
			// Move below the title
			g.translate(0, fHeight * 110 / 100);
			int zeroLine = (int)(h - fHeight*1.1);
			// Histogram bucket limits
			long timeIncrement = 1000;
			// These are nine limits at 1 s steps. The bucket count used for the column widths is
			// whatever length session.histogram returns.
			long histTimes[] = new long[]{  timeIncrement, 2*timeIncrement, 3*timeIncrement, 
											4*timeIncrement, 5*timeIncrement, 6*timeIncrement,
											7*timeIncrement, 8*timeIncrement, 9*timeIncrement
			};
			// The bucket count is now known, so we can calc the width between each column
			int hist[] = session.histogram(histTimes);
			int max = session.maxBucketCount;
			int columnWidth = w / hist.length;
			// For example, with zeroLine 80 and max 4, scale is 20000, and a bucket holding 2 gets
			// 20000*2/1000 = 40 pixels, half the axis height.
			int scale = (max == 0 ? 0 : zeroLine * 1000 / max);		// Fixed-point scale (x1000) for the column heights; 0 when no answer was right.
			g.setColor(0,150,0);
			for(int i = 0; i < hist.length; i++) {
				int columnHeight = scale*hist[i]/1000;
				g.fillRect(i * columnWidth, zeroLine - columnHeight, columnWidth, columnHeight);
			}
			// Draw the average and standard deviation lines
			int avgPos = (int)(columnWidth*session.averageTime()/1000);
			g.setColor(0,0,150);
			g.drawLine(avgPos, 0, avgPos, zeroLine);
			g.setColor(150, 150, 0);
			// The time is cast to int before scaling, and the same offset is drawn on both sides
			// of the average line.
			int variance = columnWidth*(int)session.timeStdDev()/1000;
			g.drawLine(avgPos - variance, 0, avgPos - variance, zeroLine);
			g.drawLine(avgPos + variance, 0, avgPos + variance, zeroLine);
			// Draw the axis lines
			g.setColor(255,255,255);
			g.drawLine(0, zeroLine, 0, 0);						// Y axis
			g.drawLine(0, zeroLine, w, zeroLine);				// X axis
			// X Axis ticks
			for(int i = 0; i < hist.length; i++)
				g.drawLine(i * columnWidth, zeroLine, i * columnWidth, zeroLine - 1);	
			// Y Axis ticks
			for(int i = max; i > 0; i--)							// max down to 1 on the y axis.
				g.drawLine(0, zeroLine - (i*scale/10)/100, 1, zeroLine - (i*scale/10)/100);				
		} catch(Exception e) {
			// Rethrown as a plain Exception carrying only the message text, which drawResults
			// catches and draws.
			throw new Exception(e.toString());
		} finally {
			// Restore normal coordinates
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.setClip(0, 0, cw, ch);
		}
	}
	private void drawProfile(Graphics g, int x, int y, int w, int h) throws Exception {
		try {
			// Set Position	
			g.translate(x, y);
			// Title
			Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(font);
			g.drawString("Profile", w / 2, 0, Graphics.HCENTER | Graphics.TOP);
			int fHeight = font.getHeight();
			// Move below the title
			g.translate(0, fHeight * 110 / 100);
			int zeroLine = (int)(h - fHeight*1.1);	
			// Calculate the scale from the slowest response to the chart height (x1000)
			int scale = zeroLine * 1000 / (int)session.maxTime;
			// Step ×1000 keeps fractional bar widths. For example, w 60 over 10 questions gives
			// 6000, so bar i starts at i*6 pixels and is 6 wide.
			int hStep = w * 1000 / session.questionCount();
			Vector sets = session.questions;
			for(int i = 0; i < sets.size(); i++) {
				CardSet set = (CardSet)sets.elementAt(i);
				// Each question's bar takes its colour from its Toggle flag (green when TRUE) and
				// its height from its timestamp.
				Toggle ans = session.answerFor(set);
				if(ans.getFlag() == Boolean.TRUE)
					g.setColor(0,150,0);
				else
					g.setColor(150,0,0);
				int columnHeight = scale * (int)ans.timestamp / 1000;
				g.fillRect(i*hStep/1000, zeroLine - columnHeight, hStep/1000, columnHeight);
			}
			// Draw the average and standard deviation lines
			g.setColor(0,0,150);
			// The average and standard-deviation lines are horizontal and use the same scale as
			// the bars.
			int avgPos = scale * (int)session.averageTime() / 1000;
			g.drawLine(0, zeroLine - avgPos, w, zeroLine - avgPos);
			g.setColor(150, 150, 0);
			int variance = scale * (int)session.timeStdDev() / 1000;
			g.drawLine(0, zeroLine - avgPos - variance, w, zeroLine - avgPos - variance);
			g.drawLine(0, zeroLine - avgPos + variance, w, zeroLine - avgPos + variance);
			// Draw the axis lines
			g.setColor(255,255,255);				
			g.drawLine(0, zeroLine, 0, 0);						// Y axis
			g.drawLine(0, zeroLine, w, zeroLine);				// X axis
			// X Axis ticks, one per card set
			for(int i = 0; i < sets.size(); i++)	
				g.drawLine(i*hStep/1000, zeroLine, i*hStep/1000, zeroLine - 1);		
			// Y Axis ticks, one per second
			for(int i = 0; i < (int)(session.maxTime / 1000L); i++)
				g.drawLine(0, zeroLine - (i+1)*scale, 1, zeroLine - (i+1)*scale);
		} catch(Exception e) {
			throw new Exception(e.toString());
		} finally {
			// Restore normal coordinates
			g.translate(-g.getTranslateX(), -g.getTranslateY());
		}
	}
	/**
	 * Draws one card in the form given by type: 0 is a kanji image, 1 a hiragana image, 2 romanji
	 * text, and 3 English text (a random one when englishCount is above 0). Other values throw. It
	 * returns the y below the line plus padding, so callers stack lines.
	 */
	private int drawQuestionLine(Graphics g, Word card, int type, Font font, int padding, int y, String caption, int color) throws Exception {
			int screenWidth = display.getCurrent().getWidth();
			int screenHeight = this.getHeight();
			final int textFlags = Graphics.HCENTER | Graphics.TOP;
			// The kanji style is chosen from the screen height, and the renderer state is reset on
			// every call before layout.
			ImageCache.setKanjiStyle(screenHeight < FlashCardMidLet.SCREEN_HEIGHT_THRESHOLD? 'k' : 'l');
			ImageCache.useKanjiMode();			// Reset the renderer state
			// Find the width of the caption
			g.setFont(font);
			int captionWidth = font.stringWidth(caption);
			if(type == 0 || type == 1) {
					Image qImage = null;
					switch(type) {
						case 1:
							// Only the first laid-out line is used, with layout at the full screen
							// width.
							qImage = ImageCache.layoutLines(card.hiragana, screenWidth)[0];
							break;
						case 0:
							qImage = ImageCache.layoutLines(card.kanji, screenWidth)[0];
							break;
					}
					// Tinting non-white colours lets answer highlighting work on image cards too.
					if(color != 0xFFFFFF)	// Not white
						qImage = ImageTint.maskImage(qImage, color);
					// The image is centred right of mid-screen by captionWidth+1. The caption is
					// right-aligned one pixel left of the image's left edge, at centre +
					// captionWidth − width/2.
					g.drawImage(qImage, 1 + captionWidth + screenWidth / 2, y, textFlags);
					
					// Draw the caption to the left of the question
					g.drawString(caption, -qImage.getWidth() / 2 + captionWidth + screenWidth / 2, y, Graphics.RIGHT | Graphics.TOP);
					y += qImage.getHeight() + padding; // Must be after we use y in drawImage
			} else {
					String questionText = null;
					if(type == 3) {
							int englishCount = card.englishCount();
							if(englishCount > 0)
								questionText = card.randomEnglish();
							else
								questionText = card.english;
					} else if(type == 2)
							questionText = card.romanji;
					else
							throw new Exception("Unknown displayType for quiz!");
					// Render the question
					g.setColor(color);
					g.drawString(caption + questionText, screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
					y += font.getHeight() + padding;
			}
			return y;
	}
	/**
	 * While an answer is pending, keys are ignored, so a second press cannot answer again. Only
	 * keys 1–4 submit.
	 */
	public final void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		if(answerIndex != -1)
						return;
		switch (keyCode) {
				case Canvas.KEY_NUM1:
						submitAnswer(keyCode);
						break;
				case Canvas.KEY_NUM2:
						submitAnswer(keyCode);
						break;
				case Canvas.KEY_NUM3:
						submitAnswer(keyCode);
						break;
				case Canvas.KEY_NUM4:
						submitAnswer(keyCode);
						break;
		}      
	}
    /**
     * Maps keys 1–4 to options 1–4 and anything else to -1. submitAnswer is reached only from
     * those four keys.
     */
    private static int keyToOption(int keyCode) {
    	switch(keyCode) {
			case Canvas.KEY_NUM1:
					return 1;
			case Canvas.KEY_NUM2:
					return 2;
			case Canvas.KEY_NUM3:
					return 3;
			case Canvas.KEY_NUM4:
					return 4;
    	}
    	return -1;
    }
	/**
	 * session.answer takes a 0-based choice, so key 3 passes 2, while AnswerTask receives the
	 * 1-based number. AnswerTask and the sound each run on their own thread. Failures are only
	 * printed.
	 */
	private void submitAnswer(int keyCode) {
			String soundFile = null;
			try {
				int answer = keyToOption(keyCode);
				boolean correct = session.answer(answer-1);
				(new Thread(new AnswerTask(this, answer, correct))).start();
				// Play the sound
				if(soundEnabled) {
					if(correct)
						soundFile = "/res/correct.mp3";
					else
						soundFile = "/res/wrong.mp3";
					SoundPlayer sp = new SoundPlayer();
					sp.resourcePath = soundFile;
					sp.audioFormat = 0;
					(new Thread(sp)).start();
				}
				// After the last question, New Quiz replaces Pause and Options and the deck is
				// saved.
				if(!session.hasNext()) {
					addCommand(newQuizCommand);
					removeCommand(pauseCommand);
					removeCommand(optionsCommand);
					session.saveDeck();
				}
			} catch (Exception e) {
					e.printStackTrace();
			}
	}
	/**
	 * Does not call session.answer. It starts an AnswerTask with the index one past
	 * indexOfCurrent, marked correct.
	 */
	public final void nextCard() {
		CardSet set = session.currentQuestion();
		int index = set.indexOfCurrent() + 1;
		(new Thread(new AnswerTask(this, index, true))).start();
	}
	/**
	 * Advances only when more questions remain. Otherwise the session stays on the last question,
	 * and the repaint shows results once the answer is cleared.
	 */
	public final void checkFinished() {
			try {
					if(session.hasNext())
						session.nextQuestion();
			} catch (Exception e) {
					e.printStackTrace();
			}
		repaint();
	}

	private void showOptions() {
		// We want to re-enable the QuizCanvas on User response
		String[] options = {"Kanji-English","Kanji-Hiragana","Hiragana-English","Hiragana-Kanji","English-Hiragana","English-Kanji"};
		// The list is rebuilt each time, preselected from the current displayType/quizMode. Its OK
		// and Cancel commands come back to commandAction.
		optionsList = new List("Quiz Options", List.EXCLUSIVE, options, null);
		optionsList.setSelectedIndex(getOptionIndex(), true);
		optionsList.addCommand(okCommand);
		optionsList.addCommand(cancelCommand);
		optionsList.setCommandListener(this);
		display.setCurrent(optionsList);
	}
	private void applyOptions() {
		// Set the correct values for displayType/quizMode
		switch(optionsList.getSelectedIndex()) {
		case 0:
			displayType = 0;
			quizMode = 3;
			break;
		case 1:
			displayType = 0;
			quizMode = 1;
			break;
		case 2:
			displayType = 1;
			quizMode = 3;
			break;
		case 3:
			displayType = 1;
			quizMode = 0;
			break;
		case 4:
			displayType = 3;
			quizMode = 1;
			break;
		case 5:
			displayType = 3;
			quizMode = 0;
			break;
		}
		display.setCurrent(this);
		// The session starts only on the first confirmation. Later confirmations just change how
		// the running quiz is drawn.
		if(session.state == 0) // Initialising
			session.start();
	}
	/**
	 * This is the inverse of applyOptions. Unmatched combinations return -1.
	 */
	private int getOptionIndex() {
		if(displayType == 0) {
			if(quizMode == 3)
				return 0;
			else
				return 1;
		}
		if(displayType == 1) {
			if(quizMode == 3)
				return 2;
			else
				return 3;
		}
		if(displayType == 3) {
			if(quizMode == 1)
				return 4;
			else
				return 5;
		}	
		return -1;
	}
	/**
	 * Pauses automatically only a started quiz. The null check covers a canvas whose quiz was
	 * ended, since endQuiz clears session.
	 */
	public final void hideNotify() {		// Used to auto-pause when the Phone loses focus.
		super.hideNotify();
		if(session != null && session.state == 1) // Started
			pauseQuiz();
	}
	/**
	 * The defaults 0 and 3 correspond to row 0, Kanji-English.
	 */
	private int displayType = 0, quizMode = 3;
	private Display 		display 	= null; // The reference to the display is required for the List class
	private QuizSession 	session 	= null;
	private Image correctImage 			= null;
	private Image wrongImage 			= null;
	private boolean soundEnabled		= true;
	/**
	 * A 1-based chosen line, or -1 when no answer is pending. It gates both keyPressed and the
	 * paint branches.
	 */
	private int answerIndex				= -1;
	private boolean answerSkipped 		= false;
	private boolean answeredCorrect 	= false;
	private boolean answeredWrong 		= false;
	private List optionsList			= null;
    private Command okCommand 			= new Command("OK", Command.OK, 0);
	private Command cancelCommand 		= new Command("Cancel", Command.CANCEL, 0);
	private Command endQuizCommand 		= new Command("End Quiz", Command.EXIT, 0);
	private Command newQuizCommand 		= new Command("New Quiz", Command.SCREEN, 0);
	private Command pauseCommand 		= new Command("Pause Quiz", Command.SCREEN, 0);
	private Command unpauseCommand 		= new Command("Unpause Quiz", Command.SCREEN, 0);
	private Command optionsCommand 		= new Command("Quiz Options", Command.SCREEN, 0);
	private boolean showStatusLine 		= true;
	private Timer refreshTimer 			= null;
}
