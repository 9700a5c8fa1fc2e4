package ocr;

/** Keeps the service's text recognizer between screenshots: ScreenshotCallback creates it on first use and release() closes it. */
public final class RecognizerHolder {
    public Object recognizer;

    public RecognizerHolder(int kind, boolean flag) {
    }
}
