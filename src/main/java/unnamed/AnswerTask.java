/*
 * A TimerTask that flashes a chosen answer on a QuizCanvas and then moves the quiz on. Each pass
 * shows the answer, sleeps 250 ms, hides it and repaints at once, so the answer blinks with only a
 * brief off phase. Passes repeat until more than 1150 ms have passed, which is about five times.
 * Afterwards a finishing task clears the answer and asks the view to check whether the quiz is
 * over; otherwise it advances to the next card.
 */
package unnamed;

import java.util.TimerTask;

public final class AnswerTask extends TimerTask
{

	private QuizCanvas view = null;
	private int index = -1;
	private boolean finishing = false;

	public AnswerTask( QuizCanvas view, int index, boolean finishing )
	{
		this.view = view;
		this.index = index;
		this.finishing = finishing;
	}

	public final void run()
	{
		// start of loop
		boolean completing = true;
		long startTime = System.currentTimeMillis();

		while( completing )
		{
			// set answer as current index in view
			if( view != null )
			{
				view.setAnswer( index, finishing, true );
				view.repaint();
				view.serviceRepaints();
			}

			// wait ...
			try
			{
				Thread.sleep( 250L );
			} catch( Exception e )
			{
			}

			// hide answer as current index in view
			if( view != null )
			{
				view.setAnswer( index, finishing, false );
				view.repaint();
				view.serviceRepaints();
			}

			// have we done this for long enough?
			if( System.currentTimeMillis() - startTime > 1150L )
				completing = false;
		}

		if( view != null )
		{
			// move to next question or end, depending on 'finishing'
			if( finishing )
			{
				view.clearAnswer();
				view.checkFinished();
			} else
			{
				view.nextCard();
			}
		}
	}
}
