package cysalio;

/**
 * Switches stack traces of the messenger's reflective calls on.
 */
public final class DebugConfig {
    public static boolean DEBUG = false;
}
