/*
 * The two ways a parsed log is shown: as a table of columns, or as a list of plain lines.
 */
package io.cyrizo.entity;

public enum CyriZoView {
    TABLE_VIEW,
    LIST_VIEW
}
