// Stand-in for the host platform: a query result read row by row.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<Row> rows = new ArrayList<>();

    public DataSet(List<DynamicObject> rows) {
        for (DynamicObject r : rows) {
            this.rows.add(new Row(r));
        }
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    /** Releases the rows. */
    @Override
    public void close() {
        rows.clear();
    }
}
