/*
 * Tells whether a token is a dotted Java class name such as com.acme.Server.
 */
package io.cyrizo.detective;

import java.util.regex.Pattern;

public class ClassNameDetective {
    private static final Pattern CLASS_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)+");

    public static boolean doDetect(String text) {
        return text != null && CLASS_NAME.matcher(text).matches();
    }
}
