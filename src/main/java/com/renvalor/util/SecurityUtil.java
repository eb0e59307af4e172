/*
 * Escapes text for safe output in HTML, through the OWASP encoder.
 */
package com.renvalor.util;

import org.owasp.encoder.Encode;

public class SecurityUtil
{
    public static String forHtmlContent(String s)
    {
        return Encode.forHtmlContent(s);
    }
}
