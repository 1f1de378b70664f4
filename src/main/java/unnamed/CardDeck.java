/*
 * Keeps Word cards in order with an index cursor that wraps at both ends. It can reorder the cards
 * by random swaps or by a WordComparator built from an int sort type. current, next and previous
 * all read the shared index, so they need at least one card.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

public final class CardDeck {
	public Vector cards = new Vector();
	public int index = 0;
	public String name = null;
	
	private WordComparator comparator = null;

	public final void addCard(Word card) {
		cards.addElement(card);
	}
	public final int cardCount() {
		return cards.size();
	}
	public final Enumeration elements() {
		return cards.elements();
	}
	
	public final void shuffle() {
		Random r = new Random();
		// nextInt(4) gives 0..3, so the full swap pass runs one to four times.
		int roundCount = r.nextInt(4) + 1;
		for(int c = 0; c < roundCount; c++) {
			for (int w = 0; w < cards.size(); w++) {
				// Each position w swaps with a random position, which may be itself.
				int a = r.nextInt(cards.size());
				Word tmp = (Word)cards.elementAt(w);
				cards.setElementAt(cards.elementAt(a), w);
				cards.setElementAt(tmp, a);
			}
		}
	}
	
	public final Word current() {
		// Vector.elementAt throws ArrayIndexOutOfBoundsException when the deck is empty.
		return (Word) cards.elementAt(index);
	}
	
	public final Word previous() {
		index--;
		// Wraps backwards: with 5 cards, index 0 becomes 4.
		if(index < 0) index = cards.size()-1;
		return this.current();
	}

	public final Word next() {
		index++;
		if(index >= cards.size()) index = 0;
		return this.current();
	}
	
	public final void sortBy(int type) {
		comparator = new WordComparator(new IntHolder(type));
		comparator.sort(this.cards);
		// The comparator is held only for the length of this sort.
		comparator = null;
	}
}
