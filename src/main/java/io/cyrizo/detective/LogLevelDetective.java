/*
 * Tells which log level a token names, in any case and with or without square brackets.
 */
package io.cyrizo.detective;

import io.cyrizo.entity.LogLevel;
import io.cyrizo.util.CyriZoUtil;

import java.util.Locale;

public class LogLevelDetective {

    /**
     * "[warn]" and "WARN" give WARN; anything that is not a level name gives null.
     */
    public static LogLevel doDetect(String text) {
        String stripped = CyriZoUtil.stripBrackets(text);
        if (stripped == null)
            return null;
        String name = stripped.toUpperCase(Locale.ROOT);
        for (LogLevel level : LogLevel.values()) {
            if (level.name().equals(name))
                return level;
        }
        return null;
    }
}
