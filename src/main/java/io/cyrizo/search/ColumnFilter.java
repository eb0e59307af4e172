/*
 * One selected value of one table column; a row passes a column when its cell equals one of the
 * values selected for that column.
 */
package io.cyrizo.search;

public class ColumnFilter {
    private final int columnIndex;
    private final String value;

    public ColumnFilter(int columnIndex, String value) {
        this.columnIndex = columnIndex;
        this.value = value;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public String getValue() {
        return value;
    }
}
