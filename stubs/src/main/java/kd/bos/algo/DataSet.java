// Stand-in for the host platform: a query result read row by row.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private static final Set<DataSet> OPEN = ConcurrentHashMap.newKeySet();
    private final List<Row> rows = new ArrayList<>();

    public DataSet(List<DynamicObject> rows) {
        for (DynamicObject r : rows) {
            this.rows.add(new Row(r));
        }
        OPEN.add(this);
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    /** Releases the rows; a data set left open holds them until the host reports it as leaked. */
    @Override
    public void close() {
        rows.clear();
        OPEN.remove(this);
    }

    /** Data sets handed out and not closed yet. */
    public static int openCount() {
        return OPEN.size();
    }
}
