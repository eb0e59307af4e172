/*
 * How an error line is marked: ERROR shows the error icon, ERROR_WITHOUT_ICON only colours the line
 * (the stack-trace lines that follow an error).
 */
package io.cyrizo.entity;

public enum Highlight {
    ERROR,
    ERROR_WITHOUT_ICON
}
