/*
 * Stand-in for the host platform's DataSet: the rows a query gave, read ahead. Leaves out the row
 * access, joins and the other operations of a data set.
 */
package kd.bos.algo;

public class DataSet {

    private final int rows;

    private int read;

    public DataSet(int rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return read < rows;
    }

    public void close() {
        read = rows;
    }
}
