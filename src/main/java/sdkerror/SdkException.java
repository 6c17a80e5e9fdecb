package sdkerror;

/**
 * Thrown when the ffmpeg program cannot be started at all.
 */
public class SdkException extends Exception {
    /**
     * This wraps the IOException from starting the process, which getCause returns.
     */
    public SdkException(Throwable cause) {
        super(cause);
    }
}
