package cysalio;

/**
 * Outcome codes of a query, as OcrCallbacks.ResultCallback receives them.
 */
public final class OcrResult {
    public static final class Code {
        public static final int SUCCESS = 0;
        public static final int FAILURE = 1;
    }
}
