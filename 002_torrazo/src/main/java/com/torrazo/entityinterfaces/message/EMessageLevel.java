package com.torrazo.entityinterfaces.message;

/**
 * Message severity, declared in ascending order of severity.
 */
public enum EMessageLevel {
    /** Debug trace. */
    Debug(0),
    /** Progress report. */
    Progress(1),
    /** Information. */
    Info(2),
    /** Warning. */
    Warning(3),
    /** Error. */
    Error(4);

    /**
     * Values rise in declaration order, so comparing severities agrees with comparing ordinal().
     */
    private final int severity;

    EMessageLevel(int severity) {
        this.severity = severity;
    }

    /** Numeric severity: larger means more severe. */
    public int getSeverity() {
        return severity;
    }
}
