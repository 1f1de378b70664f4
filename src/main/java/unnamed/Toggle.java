package unnamed;

/**
 * Simple class which remembers a flag state and a timestamp
 */
public final class Toggle {
    private boolean flag = false;
    public long timestamp = 0;
    public Toggle(CardSet question, boolean defaultValue) {
        flag = defaultValue;
        timestamp = 0;
    }
    public final Boolean getFlag(){
        if(flag)
            return Boolean.TRUE;
        return Boolean.FALSE;
    }
}
