package rangebar;

/**
 * Told the chosen range once a thumb of a range bar is let go.
 */
public interface OnRangeSeekbarFinalValueListener {
    /**
     * Work that should run once per drag belongs here rather than in the change listener.
     */
    void onFinalValues(Number minValue, Number maxValue);
}
