/*
 * Runs a timed multiple-choice quiz over a deck of words and scores the session. The constructor
 * builds one CardSet per word, holding that word and three other words as wrong choices. start,
 * nextQuestion, pause and resume manage the startTime anchor, against which answer measures how
 * long each reply took. Answers are kept in a Hashtable keyed by question, and the statistics
 * methods (count, average, spread, histogram, level name) read from it. Per-word stats are updated
 * as each answer arrives, and saveDeck passes the deck on for storage.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public final class QuizSession
{

	/**
	 * Eight names ordered from lowest to highest score; levelName indexes them by the overall
	 * percentage.
	 */
	private String[] levelNames = { "useless", // 0%
			"beginner", "improver", "intermediate", "advanced", "fluent",
			"native", "bilingual", // 100%
	};

	/**
	 * In levelName, fastThresholdMs is compared with the average answer time and slowThresholdMs
	 * with the standard deviation of answer times.
	 */
	private long fastThresholdMs = 2000, slowThresholdMs = 1000; // 1sec +/-
																	// standard
																	// dev
	public long maxTime, minTime;

	// 0 reset, 1 running, 2 paused, 3 not started or finished
	public int state;

	private CardDeck deck = null;

	/**
	 * Keyed by the question's CardSet, so answering the same question again replaces the earlier
	 * Toggle.
	 */
	private Hashtable answers;
	// map from questions to answers
	public Vector questions;
	// vector containing questions
	public int currentIndex;
	// location of current question in the set
	private long startTime, pauseStart;
	// timer variables

	public QuizSession( CardDeck deck )
	{
		questions = new Vector();
		answers = new Hashtable();
		currentIndex = -1;
		startTime = 0;
		maxTime = 0;
		minTime = 0;
		pauseStart = 0;

		// set off quiz state
		state = 3;

		// remember deck
		this.deck = deck;

		// create questions for deck
		Vector cards = deck.cards;

		Enumeration e = cards.elements();
		Random r = new Random();

		while( e.hasMoreElements() )
		{
			CardSet question = new CardSet();
			Word word = ( Word ) e.nextElement();
			question.currentCard = word;
			question.addCard( word );

			// add three distinct wrong answers
			int wrongAnswers = 0;
			// Wrong answers are drawn at random until three distinct words not already in the set
			// are found, or every other word of a deck of fewer than four.
			while( wrongAnswers < 3 && wrongAnswers < cards.size() - 1 )
			{
				int wrongWordNum = r.nextInt( cards.size() );
				Word wrongWord = ( Word ) cards.elementAt( wrongWordNum );

				if( !question.cards.contains( wrongWord ) )
				{
					question.addCard( wrongWord );
					wrongAnswers++;
				}
			}

			question.shuffle();
			question.shuffle();
			addQuestion( question );
		}

		// start on first question
		currentIndex = 0;
		maxTime = 0;
		minTime = 0;
		// state stays 3 until start() is called.
		state = 3;
	}

	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////

	// ARRAY-LIKE FUNCTIONS FOR QUIZ DATA

	private void addQuestion( CardSet newSet )
	{
		this.questions.addElement( newSet );
	}

	private CardSet questionAt( int index )
	{
		CardSet ret = null;

		// Out-of-range indexes return null instead of throwing, so currentQuestion() is null when
		// there are no questions.
		if( index < questions.size() && index >= 0 )
		{
			ret = ( CardSet ) questions.elementAt( index );
		}

		return ret;
	}

	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////

	// STATE & ANSWER

	public final void reset()
	{
		state = 0;
		startTime = 0;
		currentIndex = 0;
		pauseStart = 0;
		maxTime = 0;
		minTime = 0;
	}

	// MUST be called before any answers are given
	public final void start()
	{
		// Resets the timing extremes, so the 0 sentinel in minTime picks up the first answer.
		state = 1;
		startTime = System.currentTimeMillis();
		currentIndex = 0;
		pauseStart = 0;
		maxTime = 0;
		minTime = 0;
	}

	// true while there is a question after the current one
	public final boolean hasNext()
	{
		// Besides answering, this sets state to 3 once the current question is the last one.
		if( currentIndex < questions.size() - 1 )
			return true;
		else
		{
			// no more
			state = 3;
			return false;
		}
	}

	public final int questionCount()
	{
		return questions.size();
	}

	public final CardSet currentQuestion()
	{
		return questionAt( currentIndex );
	}

	public final CardSet nextQuestion() throws Exception
	{
		CardSet ret = null;
		// advance to the next vocab item, or bomb if
		// there isn't another one to go to!

		if( currentIndex < questions.size() - 1 )
		{
			// next question
			currentIndex++;
			// Each question's clock restarts here, so recorded times are per question rather than
			// measured from start().
			startTime = System.currentTimeMillis();
			ret = ( CardSet ) questions.elementAt( currentIndex );
		} else
		{
			throw new Exception( "No more questions!" );
		}

		return ret;
	}

	public final void pause()
	{
		// Repeated pause calls keep the first pause time.
		if( state != 2 )
		{
			state = 2;
			pauseStart = System.currentTimeMillis();
		}
	}

	public final void resume()
	{
		// when we unpause, add the time between the last start/pause time
		// to the current clock time to find how much was wasted and use that
		// as our new clock anchor! simple right!? =P
		state = 1;
		// Shifting the anchor by the paused span excludes it from answer times. Example: startTime
		// 10000, paused at 13000 and resumed at 20000 gives startTime 17000, so an answer at 21000
		// records 4000 ms.
		startTime += System.currentTimeMillis() - pauseStart;
		pauseStart = 0;
	}

	public final boolean answer( int answer ) throws Exception
	{
		boolean right = false;
		CardSet q = currentQuestion();

		// answer
		right = q.isCurrent( answer );

		// build the answer entry
		Toggle entry = new Toggle( q, right );

		// record locally
		recordAnswer( q, entry );

		// add to answer stats for card, which is built on the spot
		Word chosenWord = q.getCard( answer );
		// By this point recordAnswer has set the Toggle's timestamp to the elapsed time, so these
		// stats get the per-question duration. recordAnswer throws while paused, which also skips
		// these updates. The correct word always logs the result, and a wrongly chosen word also
		// logs a miss.
		q.currentCard.stats.record( right, entry.timestamp );
		if( !right )
			chosenWord.stats.record( right, entry.timestamp );

		return right;
	}

	// remember how a question was answered, and how long it took to do this
	private void recordAnswer( CardSet set, Toggle elem ) throws Exception
	{
		if( this.state == 2 )
		{
			throw new Exception( "Cannot answer whilst paused!" );
		}

		// Elapsed time since the question's clock anchor, which resume() has shifted past any
		// pause.
		long timeDiff = System.currentTimeMillis() - startTime;

		// add answer to map
		this.answers.put( set, elem );

		// relative to point we started answering
		elem.timestamp = timeDiff;

		if( this.maxTime < timeDiff )
			this.maxTime = timeDiff;

		// minTime 0 means no answer yet, so the first answer always sets it. A recorded 0 ms reply
		// is replaced by the next answer.
		if( this.minTime > timeDiff || minTime == 0 )
			this.minTime = timeDiff;
	}

	public final Toggle answerFor( CardSet entry )
	{
		return ( Toggle ) answers.get( entry );
	}

	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////

	// SESSION STATISTIX

	public final int correctCount()
	{
		int total = 0;

		Enumeration elements = this.questions.elements();
		while( elements.hasMoreElements() )
		{
			CardSet set = ( CardSet ) elements.nextElement();
			Toggle entry = ( Toggle ) answers.get( set );

			// Only questions with a stored Toggle whose flag is the Boolean.TRUE instance count;
			// unanswered questions add nothing.
			if( entry != null && entry.getFlag() == Boolean.TRUE )
			{
				total++;
			}
		}

		return total;
	}

	/**
	 * Drops the recorded answers but leaves maxTime, minTime and the per-word stats untouched.
	 */
	public final void clearAnswers()
	{
		answers = new Hashtable();
	}

	private Vector answerList()
	{
		// create the vector which iterates the stored answers
		// NOT THE SAME AS ABOVE!! this one takes the values, above
		// takes the keys

		Vector ans = new Vector();

		Enumeration elements = answers.elements();
		while( elements.hasMoreElements() )
		{
			ans.addElement( elements.nextElement() );
		}

		return ans;
	}

	public final long averageTime()
	{
		// find average time of all answers
		long total = 0;
		Vector answerlist = this.answerList();

		if( answerlist.size() > 0 )
		{
			Enumeration elements = answerlist.elements();
			while( elements.hasMoreElements() )
			{
				total += ( ( Toggle ) elements.nextElement() ).timestamp;
			}

			// Integer average in milliseconds, truncated; it is 0 when nothing has been answered.
			total /= answerlist.size();
		}

		return total;
	}

	// NOTE: the AVERAGE of this list might be totally different from one
	// or more of the data groups!
	public int maxBucketCount = 0;

	/**
	 * Buckets correct answers by time, testing thresholds in array order. Bucket g takes answers
	 * faster than threshes[g] that no earlier bucket took, and the extra last bucket takes those
	 * at or above the final threshold. With threshes {1000, 3000}, times 500, 2000 and 5000 land
	 * in buckets 0, 1 and 2. An empty array counts nothing, and maxBucketCount is left as the
	 * largest bucket.
	 */
	public final int[] histogram( long[] threshes )
	{
		int[] result = new int[ threshes.length + 1 ];
		maxBucketCount = 0;

		// get answer list
		Vector list = answerList();

		// go through list, find which bucket it occurs in!
		Enumeration e = list.elements();
		while( e.hasMoreElements() )
		{
			Toggle point = ( Toggle ) e.nextElement();

			if( point.getFlag() == Boolean.TRUE )
			{
				for( int g = 0; g < threshes.length; g++ )
				{
					long threshold = threshes[ g ];
					// what time range is this thing in?
					if( point.timestamp < threshold )
					{
						result[ g ]++;
						if( result[ g ] > maxBucketCount )
							maxBucketCount = result[ g ];

						// just got a new thing added!
						// now break loop and continue
						// onto rest of data points
						g = threshes.length;
					} else if( g == threshes.length - 1 )
					{
						result[ g + 1 ]++;
						if( result[ g + 1 ] > maxBucketCount )
							maxBucketCount = result[ g + 1 ];
					}

				}
			}
		}

		return result;
	}

	public final double timeStdDev()
	{
		// average distance from mean for each answer
		double total = 0;

		// get average time
		long avg = averageTime();

		// get answer list
		Vector list = answerList();

		// go through answers and sum the squared deviations
		// to find a single value of how the session answers
		// were dispersed.
		Enumeration e = list.elements();
		while( e.hasMoreElements() )
		{
			Toggle point = ( Toggle ) e.nextElement();
			long deviation = point.timestamp - avg;
			// Each squared deviation is computed in long arithmetic before it is added to the
			// double total.
			total += deviation * deviation;
		}

		// calc variance
		if( list.size() > 0 )
			total /= list.size();

		// return standard deviation
		return Math.sqrt( total );
	}

	public final String levelName()
	{
		// The score is fastness (up to 50) plus smoothness (up to 25) plus correctness (up to 25),
		// out of 100. A session with no questions makes the long division by questionCount() throw
		// ArithmeticException.
		long correctness = 0;
		long fastness = 0;
		long smoothness = 0;

		// total correctness, in thousandths
		correctness = 1000L * correctCount() / questionCount();

		// smoothness
		double stdDev = timeStdDev();
		double smoothDiff = stdDev - slowThresholdMs;

		// fastness
		long avTime = averageTime();
		long fastDiff = avTime - fastThresholdMs;
		if( fastDiff > 0 )
		{
			// fastness is 50 when the average is at most fastThresholdMs; otherwise it is 50 *
			// threshold / average in integer division, so an average of 4000 ms gives 25.
			// Smoothness scales down the same way from 25, so a deviation of 2000 gives 12.
			fastness = 50 * fastThresholdMs / avTime;
		} else
		{
			fastness = 50;
		}

		// smooth
		if( smoothDiff > 0 )
		{
			// slower than threshold!
			smoothness = ( long ) ( ( 25 * ( slowThresholdMs ) / ( stdDev ) ) );
		} else
		{
			smoothness = 25;
		}

		// correctness is worth up to 25 points
		correctness = ( long ) ( 25 * ( correctness / 1000d ) );

		// total value in [ 0...100 ]%
		int stage = ( int ) ( this.levelNames.length
				* ( fastness + smoothness + correctness ) / 100d );
		// Example: 7 of 10 correct gives 700 thousandths and 17 points; with 25 and 12 from above
		// the total is 54. Then 8 * 54 / 100 = 4.32 selects index 4, "advanced". A perfect 100
		// gives 8, hence the clamp to the last name.
		if( stage >= levelNames.length )
			stage = levelNames.length - 1;

		// get name
		return levelNames[ stage ];
	}

	public final void saveDeck()
	{
		// save stats
		VocabLoader.saveStats( this.deck );
	}

	public final long elapsedTime()
	{
		// The anchor is shifted only on resume(), so time spent paused counts here until then.
		return System.currentTimeMillis() - startTime;
	}
}
