package unnamed;

// ============================================================
//  AnswerStats
//  Tracks correct/incorrect answer counts and average response
//  times, and derives a priority score from them.
// ============================================================
public final class AnswerStats {

  public int  correct          = 0;
  public int  incorrect        = 0;
  public long correctAverage   = 0;     // average time for correct answers
  public long incorrectAverage = 0;     // average time for wrong answers

  /** Record one answer. timeMillis = time taken to respond. */
  public final void record(boolean right, long timeMillis) {
    if (right) {
      correct++;
    } else {
      incorrect++;
    }
    // Running average: ( prev_avg*(n-1) + new_sample ) / n
    if (right) {
      correctAverage = (correctAverage * (correct - 1) + timeMillis) / correct;
    } else {
      incorrectAverage = (incorrectAverage * (incorrect - 1) + timeMillis) / incorrect;
    }
  }

  /** Overall average across all answers; 0 when nothing was answered. */
  public final long average() {
    if (correct + incorrect == 0)
      return 0;
    return (correctAverage * correct + incorrectAverage * incorrect)
        / (correct + incorrect);
  }

  /** Positive = more correct than wrong answers, negative = more wrong. */
  public final int balance() {
    return correct - incorrect;
  }

  /**
   * Priority score.
   *
   * More wrong than correct answers: -incorrectAverage.
   * Equal counts: correctAverage - incorrectAverage.
   * Otherwise: 100000 - correctAverage.
   */
  public final long priority() {
    if (incorrect > correct)
      return -incorrectAverage;
    if (incorrect == correct)
      return correctAverage - incorrectAverage;
    return 100000L - correctAverage;
  }
}
