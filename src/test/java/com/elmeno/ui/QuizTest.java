/*
 * Tests the timed quiz on the phone and QuizSession on its own. UI tests open Quiz, check its
 * six-entry options list, and keep the canvas and its session in static fields that state and
 * answerAll read; answerAll presses keys 1 to 4 to give right or wrong answers and waits for the
 * results. Other tests build CardDecks directly to check the choices for small decks and the
 * scoring. Each word's statistics are compared across an Exit and restart.
 */
package com.elmeno.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;

import unnamed.CardDeck;
import unnamed.CardSet;
import unnamed.QuizSession;
import unnamed.Word;

/** The timed quiz, its results, and the statistics it keeps. */
public class QuizTest {
	@After
	public void stop() {
		Phone.stop();
	}

	/**
	 * Set by startQuiz and read by state and answerAll; they hold the quiz started last.
	 */
	static Object canvas, session;

	/**
	 * The tests read 1 while the quiz runs, 2 while paused and 3 on the results.
	 */
	static int state() {
		return (Integer) Phone.get(session, "state");
	}

	static void startQuiz() throws Exception {
		Phone.command("Quiz");
		assertEquals("Quiz Options", ((List) Phone.current()).getTitle());
		assertEquals(6, ((List) Phone.current()).size());
		// OK keeps the default choices and starts the quiz at state 1.
		Phone.command("OK");
		canvas = Phone.current();
		session = Phone.get(canvas, "session");
		assertTrue(Phone.is(canvas, "QuizCanvas"));
		assertEquals(1, state());
	}

	/** Answers every question by its key, right where right[i] is true; returns the right answers. */
	static int answerAll(boolean... right) throws Exception {
		int count = 0;
		for (int i = 0; i < right.length; i++) {
			final int question = i;
			// Waits until the canvas shows no chosen answer, answerIndex -1, and the session is on
			// this question.
			Phone.waitFor("question " + i, () -> (Integer) Phone.get(canvas, "answerIndex") == -1 && (Integer) Phone.get(session, "currentIndex") == question);
			int answer = (Integer) Phone.call(Phone.call(session, "currentQuestion"), "indexOfCurrent") + 1;
			// Right key is indexOfCurrent plus 1; a wrong one is answer % 4 + 1, so 1 becomes 2
			// and 4 wraps to 1.
			if (!right[i]) answer = answer % 4 + 1;
			else count++;
			Phone.key(Canvas.KEY_NUM0 + answer);
		}
		// Results are state 3, checked once the last answer's highlight has cleared.
		Phone.waitFor("results", () -> state() == 3 && (Integer) Phone.get(canvas, "answerIndex") == -1);
		return count;
	}

	/**
	 * Keys each card by its romanji and joins correct, incorrect, correctAverage and
	 * incorrectAverage into one string, so two maps compare all four values per word.
	 */
	static Map<String, String> stats() throws Exception {
		Map<String, String> stats = new HashMap<String, String>();
		for (Object word : (Vector) Phone.get(Phone.deck(), "cards")) {
			Object s = Phone.get(word, "stats");
			stats.put((String) Phone.get(word, "romanji"), Phone.get(s, "correct") + "/" + Phone.get(s, "incorrect") + "/" + Phone.get(s, "correctAverage") + "/" + Phone.get(s, "incorrectAverage"));
		}
		return stats;
	}

	@Test
	public void wholeQuizKeepsEachWordsStatisticsForTheNextStart() throws Exception {
		Phone.startCards(true);
		startQuiz();
		// Six questions with three right: correct sums to 3, and each of the three wrong answers
		// adds an incorrect to two words, giving 6.
		assertEquals(3, answerAll(true, false, true, true, false, false));
		assertEquals(3, Phone.call(session, "correctCount"));
		int correct = 0, incorrect = 0;
		for (Object word : (Vector) Phone.get(Phone.deck(), "cards")) {
			correct += (Integer) Phone.get(Phone.get(word, "stats"), "correct");
			incorrect += (Integer) Phone.get(Phone.get(word, "stats"), "incorrect");
		}
		assertEquals(3, correct);
		assertEquals("a wrong answer counts for the right word and for the chosen one", 6, incorrect);
		Map<String, String> saved = stats();
		// This quiz's timer thread is kept to check that starting a new quiz stops it.
		Thread lastTimer = (Thread) Phone.get(Phone.get(canvas, "refreshTimer"), "thread");
		Phone.command("New Quiz");
		Phone.command("OK");
		assertEquals(1, state());
		Phone.waitFor("the last quiz's redraw timer to stop", () -> !lastTimer.isAlive());
		assertEquals(0, Phone.call(session, "correctCount"));
		Phone.command("End Quiz");
		assertTrue(Phone.is(Phone.current(), "GameScreen"));
		// After Exit and an unwiped start, each word must hold the statistics taken after the
		// first quiz; the second quiz, ended unanswered, must not have changed them.
		Phone.command("Exit");
		Phone.startCards(false);
		assertEquals(saved, stats());
	}

	@Test
	public void pauseUnpauseOptionsAndEndQuiz() throws Exception {
		Phone.startCards(true);
		startQuiz();
		Phone.command("Pause Quiz");
		assertEquals(2, state());
		Phone.command("Unpause Quiz");
		assertEquals(1, state());
		Phone.command("Quiz Options");
		((List) Phone.current()).setSelectedIndex(2, true);
		Phone.command("OK");
		assertEquals(canvas, Phone.current());
		assertEquals("Hiragana-English shows the hiragana", 1, Phone.get(canvas, "displayType"));
		Phone.command("Unpause Quiz");
		assertEquals(1, state());
		Phone.command("End Quiz");
		assertTrue(Phone.is(Phone.current(), "GameScreen"));
		assertEquals(FlashCardMidLet.STATE_FLASH, Phone.get(Phone.midlet, "state"));
	}

	@Test
	public void resultsShowWhenNoAnswerWasRight() throws Exception {
		Phone.startCards(true);
		startQuiz();
		answerAll(false, false, false, false, false, false);
		Phone.settle();
		// Counts near-white pixels in rows 22 to 79 of the results screen.
		assertTrue("the summary is drawn in white below the status bar", Phone.pixels(0xFFFFFF, 22, 80) > 0);
	}

	/**
	 * One word per time; each answer is right or shifted to (answer + 1) % 4, then its timestamp
	 * is overwritten with the given time so the scores are fixed, and nextQuestion is only called
	 * while hasNext is true.
	 */
	static QuizSession answered(long[] times, boolean[] right) throws Exception {
		CardDeck deck = new CardDeck();
		for (int i = 0; i < times.length; i++) deck.addCard(new Word("k" + i, "h" + i, "r" + i, "e" + i, "", "", ""));
		QuizSession session = new QuizSession(deck);
		session.start();
		for (int i = 0; i < times.length; i++) {
			CardSet set = session.currentQuestion();
			int answer = set.indexOfCurrent();
			session.answer(right[i] ? answer : (answer + 1) % 4);
			session.answerFor(set).timestamp = times[i];
			if (session.hasNext()) session.nextQuestion();
		}
		return session;
	}

	/**
	 * Three words: each question's current card is the word at the same position, and its choices
	 * are all three words; the timeout fails the test if building the questions never returns.
	 */
	@Test(timeout = 10000)
	public void aDeckOfFewerThanFourWordsOffersEachOtherWord() throws Exception {
		CardDeck deck = new CardDeck();
		for (int i = 0; i < 3; i++) deck.addCard(new Word("k" + i, "h" + i, "r" + i, "e" + i, "", "", ""));
		QuizSession session = new QuizSession(deck);
		for (int i = 0; i < 3; i++) {
			CardSet set = (CardSet) session.questions.elementAt(i);
			assertEquals(deck.cards.elementAt(i), set.currentCard);
			assertEquals(new HashSet<Object>(deck.cards), new HashSet<Object>(set.cards));
		}
	}

	@Test
	public void scoringRules() throws Exception {
		long[] thresholds = { 1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000 };
		// Right times 500, 1500, 1700 and 12000 fall in buckets 0, 1, 1 and the last, so
		// maxBucketCount is 2; the wrong 3000 is left out.
		QuizSession mixed = answered(new long[] { 500, 1500, 1700, 3000, 12000 }, new boolean[] { true, true, true, false, true });
		assertEquals(4, mixed.correctCount());
		assertEquals(3, mixed.state);
		assertArrayEquals("right answers only; the last bucket takes the slowest", new int[] { 1, 2, 0, 0, 0, 0, 0, 0, 0, 1 }, mixed.histogram(thresholds));
		assertEquals(2, mixed.maxBucketCount);
		// Average and deviation use all five times: 18700 / 5 = 3740, and the squared deviations
		// sum to 88452000, / 5 = 17690400, whose square root is about 4206.
		assertEquals(3740, mixed.averageTime());
		assertEquals(4206.0, mixed.timeStdDev(), 0.5);
		assertEquals("26 fast + 5 smooth + 20 right of 100", "advanced", mixed.levelName());

		QuizSession perfect = answered(new long[] { 500, 500, 500, 500 }, new boolean[] { true, true, true, true });
		assertEquals("a perfect score is the last level", "bilingual", perfect.levelName());

		// Four wrong answers give ten empty buckets, maxBucketCount 0 and the level native.
		QuizSession wrong = answered(new long[] { 900, 900, 900, 900 }, new boolean[] { false, false, false, false });
		assertEquals(0, wrong.correctCount());
		assertArrayEquals(new int[10], wrong.histogram(thresholds));
		assertEquals(0, wrong.maxBucketCount);
		assertEquals("native", wrong.levelName());
	}
}
