/*
 * How a search text is matched against a log statement.
 */
package io.cyrizo.search;

public enum MatchCriteria {
    /** Case-insensitive contains. */
    NONE,
    /** Case-sensitive contains. */
    CASE_SENSITIVE,
    /** The text is a regular expression found anywhere in the statement, in any case. */
    REGEX,
    /** The text is a regular expression found anywhere in the statement, case-sensitive. */
    REGEX_CASE_SENSITIVE
}
