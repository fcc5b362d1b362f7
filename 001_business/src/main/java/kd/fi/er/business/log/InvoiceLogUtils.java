package kd.fi.er.business.log;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Invoice operation log: one row of t_er_invoicelog (schema er_invoicelog.sql) per operation.
 */
public class InvoiceLogUtils {

    public enum InvoiceOpType {
        VOUCHER_WRITE_BACK("凭证反写发票云");

        private final String desc;

        InvoiceOpType(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * Writes one log row: the operation, the bill's entity number, a description and the content
     * (e.g. the message received), with the current user and time.
     */
    public static void insertLog(InvoiceOpType opType, String entityNumber, String desc, String content) {
        long id = DB.genLongIds("t_er_invoicelog", 1)[0];
        DB.execute(DBRoute.of("er"), "insert into t_er_invoicelog(fid, foptype, fentitynumber, fdesc, fcontent, fcreatorid, fcreatetime)"
                + " values (?, ?, ?, ?, ?, ?, ?)", new Object[]{id, opType.name(), entityNumber, desc, content,
                RequestContext.get().getCurrUserId(), new Date()});
    }
}
