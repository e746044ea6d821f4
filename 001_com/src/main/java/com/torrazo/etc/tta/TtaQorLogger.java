package com.torrazo.etc.tta;

/**
 * <p>
 * A singleton class used to provide callbacks for instrumenting the tta
 * compiler and logging results.
 * </p>
 * 
 */
public class TtaQorLogger {
    private static IQorLogger _logger;

    private static IQorLogger _nullLogger;

    public static void setIQorLogger(IQorLogger logger) {
        _logger = logger;
    }

    /**
     * With no logger set, callers get a shared do-nothing logger and never need a null check.
     * Passing null to setIQorLogger restores it.
     */
    public static IQorLogger getLogger() {
        if (_logger == null) {
            if (_nullLogger == null) {
                _nullLogger = new _NullQorLogger();
            }
            _logger = _nullLogger;
        }
        return _logger;
    }

    /**
     * Discards every record.
     */
    private static class _NullQorLogger implements IQorLogger {
        public void programRecord(String component, long lines, long words) {
            // empty
        }

        public void quartusResource(String key, int resource, long value) {
            // empty
        }

        public void quartusResource(String key, int resource, String value) {
            // empty
        }

        public void quartusResource(String key, int resource, double[] value) {
            // empty
        }
    }

    /**
     * <p>
     * An interface for collecting place and route information from the Quartus
     * compiler and recording program sizes.
     * </p>
     * 
     */
    public static interface IQorLogger {
        /**
         * R_ constants are the resource indices passed as the resource argument of
         * quartusResource.
         */
        public static final int R_PWIDTH = 0;

        public static final int R_PSIZE = 1;

        public static final int R_LE = 2;

        public static final int R_MBITS = 3;

        public static final int R_DSP = 4;

        public static final int R_MRAM = 5;

        public static final int R_M4K = 6;

        public static final int R_M512 = 7;

        public static final int R_FMAX = 8;

        public static final int R_DEVICE = 9;

        /**
         * Records the size of one program component in lines and words.
         */
        void programRecord(String component, long lines, long words);

        void quartusResource(String key, int resource, long value);

        void quartusResource(String key, int resource, String value);

        void quartusResource(String key, int resource, double[] slowMax);
    }
}
