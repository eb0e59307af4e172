/*
 * Removes square brackets from a log token by turning them into spaces and trimming the result.
 */
package io.cyrizo.util;

import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CyriZoUtil {
    private static final Logger s_logger = LogManager.getLogger(CyriZoUtil.class);

    public static String stripBrackets(String s) {
        try {
            // Input that StringUtil.isValid rejects is returned unchanged.
            if (!StringUtil.isValid(s)) return s;
            // Brackets become spaces, so "[INFO]" trims to "INFO", but "a[b]c" keeps inner spaces
            // as "a b c".
            s = s.replace('[', ' ');
            s = s.replace(']', ' ');
            return s.trim();
        } catch (Exception e) {
            s_logger.error("Failed to Strip the Brackets: " + ExceptionUtil.getDetails(e));
            return s;
        }
    }
}
