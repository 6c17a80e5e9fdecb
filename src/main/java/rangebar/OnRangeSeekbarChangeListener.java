package rangebar;

/**
 * Told each time a thumb of a range bar moves.
 */
public interface OnRangeSeekbarChangeListener {
    /**
     * This is called for every move during a drag, not only once it ends.
     */
    void onValuesChanged(Number minValue, Number maxValue);
}
