package sdk;

/**
 * Told how the check of the ffmpeg program goes.
 */
public interface SdkCallback {
    /**
     * initialize calls onStart first and onFinish last, unless starting the program throws.
     */
    void onStart();

    void onFailure();

    void onSuccess();

    void onFinish();
}
