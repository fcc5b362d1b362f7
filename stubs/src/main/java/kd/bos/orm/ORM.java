// Stand-in for the host platform: the object-relational layer (id generation).
package kd.bos.orm;

import kd.bos.db.DB;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long[] genLongIds(String entity, int count) {
        return DB.genLongIds(entity, count);
    }
}
