/*
 * Tells whether a log line speaks of an error: the word ERROR or FATAL, or an exception or error
 * class name such as java.lang.IllegalStateException or OutOfMemoryError.
 */
package io.cyrizo.detective;

import java.util.regex.Pattern;

public class ErrorDetective {
    /**
     * A class name, simple or dotted, ending in Exception or Error; a bare "Error" is not one.
     */
    public static final Pattern ERROR_CLASS = Pattern.compile("\\b(?:[A-Za-z_$][\\w$]*\\.)*[A-Za-z_$][\\w$]*(?:Exception|Error)\\b");
    /**
     * The upper-case words ERROR and FATAL, as a level writes them.
     */
    public static final Pattern ERROR_WORD = Pattern.compile("\\b(?:ERROR|FATAL)\\b");

    public static boolean containsError(String line) {
        return line != null && (ERROR_WORD.matcher(line).find() || ERROR_CLASS.matcher(line).find());
    }
}
