/*
 * Holds Word cards in a Vector and marks one of them as currentCard. indexOfCurrent finds that
 * card by reference and returns -1 when it is absent or null. shuffle makes 15 random pair swaps.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class CardSet {
	public Word currentCard = null;
	public Vector cards = new Vector();
	
	public final void addCard(Word card) {
		cards.addElement(card);
	}
	
	public final Word getCard(int index) {
		return (Word)cards.elementAt(index);
	}
	
	public final void shuffle() {
		Random r = new Random();
		r.setSeed(System.currentTimeMillis());
		final int roundCount = 15;
		for (int w = 0; w < roundCount; w++) {
			// a and b may be equal. On an empty set nextInt(0) throws IllegalArgumentException.
			int a = r.nextInt(cards.size());
			int b = r.nextInt(cards.size());
			Word tmp = (Word)cards.elementAt(b);
			cards.setElementAt(cards.elementAt(a), b);
			cards.setElementAt(tmp, a);
		}
	}

	public final boolean isCurrent(int index) {
		// The comparison is by reference, not equals, so an equal but distinct Word does not
		// match.
		if(this.currentCard == this.getCard(index)) return true;
		else return false;
	}
	
	public final int indexOfCurrent() {
		int n = cards.size();
		for(int i = 0; i < n; i++) {
			if(this.isCurrent(i)) return i;
		}
		return -1;
	}
}
