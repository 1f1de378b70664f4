/*
 * Orders words by one of three statistics from their answer stats, chosen at call time through a
 * shared order holder.
 */
package unnamed;

public final class WordComparator extends ComparatorBase{
    private static boolean compareByAverageTime(Word a, Word b) {
        AnswerStats p1 = a.stats;
        AnswerStats p2 = b.stats;
        if(p1.average() <= p2.average())
            return true;
        return false;
    }

    private static boolean compareByBalance(Word a, Word b) {
        AnswerStats p1 = a.stats;
        AnswerStats p2 = b.stats;
        if(p1.balance() <= p2.balance())
            return true;
        return false;
    }

    private static boolean compareByPriority(Word a, Word b) {        
        AnswerStats p1 = a.stats;
        AnswerStats p2 = b.stats;
        if(p1.priority() <= p2.priority())
            return true;
        return false;
    }
    public IntHolder order = new IntHolder(0);
    /**
     * The holder is kept by reference, so a later change to its value switches this comparator's
     * ordering.
     */
    public WordComparator(IntHolder h) {
        order = h;
    }

    /**
     * Returns true when a's statistic is less than or equal to b's, so ties count as in order. 0
     * selects average, 1 balance and 2 priority; any other value returns false.
     */
    public final boolean compare(Object a, Object b) {
        boolean result = false;
        switch(order.value){
            case 0:
                result = compareByAverageTime((Word)a, (Word)b);
                break;
            case 1:
                result = compareByBalance((Word)a, (Word)b);
                break;
            case 2:
                result = compareByPriority((Word)a, (Word)b);
                break;
        }
        return result;
    }
}
