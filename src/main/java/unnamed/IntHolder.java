package unnamed;

public final class IntHolder {

    public int value = 0;          // public fields allow direct access without getters/setters

    public IntHolder(int initialValue) {
        this.value = initialValue;
    }
}
