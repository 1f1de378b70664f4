package unnamed;

public final class WordComparator extends ComparatorBase{
    private static boolean compareByCorrect(Word a, Word b) {
        AnswerStats p1 = a.stats;
        AnswerStats p2 = b.stats;
        if(p1.average() <= p2.average())
            return true;
        return false;
    }

    private static boolean compareByCorrectTime(Word a, Word b) {
        AnswerStats p1 = a.stats;
        AnswerStats p2 = b.stats;
        if(p1.balance() <= p2.balance())
            return true;
        return false;
    }

    private static boolean compareByWrong(Word a, Word b) {        
        AnswerStats p1 = a.stats;
        AnswerStats p2 = b.stats;
        if(p1.priority() <= p2.priority())
            return true;
        return false;
    }
    public IntHolder order = new IntHolder(0);
    public WordComparator(IntHolder h) {
        order = h;
    }

    public final boolean compare(Object a, Object b) {
        boolean result = false;
        switch(order.value){
            case 0:
                result = compareByCorrect((Word)a, (Word)b);
                break;
            case 1:
                result = compareByCorrectTime((Word)a, (Word)b);
                break;
            case 2:
                result = compareByWrong((Word)a, (Word)b);
                break;
        }
        return result;
    }
}
