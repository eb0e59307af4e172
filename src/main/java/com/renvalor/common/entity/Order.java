/*
 * One ordering of a DataTables request: the column index and the direction (asc or desc).
 */
package com.renvalor.common.entity;

public class Order
{
    private final int column;
    private final String dir;

    public Order(int column, String dir)
    {
        this.column = column;
        this.dir = dir;
    }

    public int getColumn()
    {
        return column;
    }

    public String getDir()
    {
        return dir;
    }
}
