/*
 * Moves old reimbursement-control apply bills that have no rows in t_er_applydetail into the
 * entry-based layout, writing one row into t_er_applydetail and one quota-control row into
 * t_er_reimctldetail for each such bill. afterExecuteSqlWithResult first counts the bills that
 * still lack detail rows and stores the count in the shared countnum cell. It then streams those
 * bills through a second handler, which reserves that many ids in each target table, builds the
 * two insert parameter lists side by side, and writes them with two batch inserts. The expense
 * item's control method decides how each bill's control total is derived. The returned
 * UpgradeResult carries a log line with the number of bills written.
 */
package kd.fi.er.mservice.upgrade;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.common.constant.ErExpenseItemConstant;

public class UpgradeReimctlEntryHistoryServiceImpl implements IUpgradeService {

    private static Log logger = LogFactory.getLog(UpgradeReimctlEntryHistoryServiceImpl.class);

    private static final int BATCH_UPDATE_COUNT = 1000;
    /**
     * A single-element array lets the anonymous count handler store a value that the insert
     * handler later reads to size its id reservations. Because the array is static, every instance
     * and every call shares it.
     */
    private static final int[] countnum=new int[1];
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        Long start = System.currentTimeMillis();

        // 处理历史单据
        String  sql = "select fid, famounttype, fcompanyid, femployee, fexpenseitem, fcurrency, " +
                "ftotalamount, fjanuaryamount, ffebruaryamount, fmarchamount, fapplierid, " +
                "forgid, ftel, fformid, fapplyamount, fapproveamount, fimagenumber, fnextauditor, " +
                "fapplierpositionstr, faprilamount, fmayamount, fjuneamount, fjulyamount, faugustamount, " +
                "fseptemberamount, foctoberamount, fnovemberamount, fdecemberamount, fquarter1, fquarter2, fquarter3, fquarter4," +
                "fbillno, fbillstatus, fcreatorid, fmodifierid, fauditorid, fauditdate, fmodifytime, fcreatetime, " +
                "fbizdate, fdescription, feffectivedate, fduedate, freimbursecontrolcomany, fstdbilltype, funauditmsg, " +
                "fbalanceamount, floanedamount, fbillcanloanamount, fwithholdingamount, fstdcostcenterid, fcostcompanyid, fcostdeptid  " +
                "from t_er_reimctlapplybill t  where  t.fid   not in (select b.fid  from t_er_applydetail b)  ";

        // This count must run before the main query, because its result fixes how many ids are
        // reserved in each table. It counts bills that have no t_er_applydetail row with the same
        // fid.
        String countSql = "select count(fid) as countnum  from t_er_reimctlapplybill t where not exists (select fid   from t_er_applydetail b  where t.fid=b.fid)  ";
        //查询行数
        DB.query(DBRoute.of("er"), countSql,  new ResultSetHandler<Object>() {
            public Object handle(java.sql.ResultSet r) throws Exception {
                // The count query yields one row, so the loop just copies its single value into
                // the shared cell.
                while(r.next()){
                    countnum[0]=r.getInt("countnum");
                }
                return null;
            }
        });

        // 2. 将符合条件的报销单导入单据详情分录
        DB.query(DBRoute.of("er"), sql, new ResultSetHandler<Object>() {
            public Object handle(java.sql.ResultSet rs) throws Exception {
                // i indexes both reserved-id arrays and advances once per bill. seq is never
                // incremented, so each migrated bill gets exactly one detail row and one control
                // row, both numbered 1.
                int i = 0,seq=1;
                // Ids for each table are reserved in a single call, sized by the earlier count,
                // and handed out by position i. The entry id and the control-row id of the same
                // bill therefore share an index.
                long[] ids = DB.genLongIds("t_er_applydetail", countnum[0]);//申请单分录id
                long[] rids = DB.genLongIds("t_er_reimctldetail", countnum[0]);//专属额度控制行id pk


                List<Object[]> insList = new LinkedList<Object[]>();
                String insertdateSql = "insert into t_er_applydetail (fseq,fentryid,fid,fentrycompany,fentryemployee,fentrycostcompany,"
                        +"fexpenseitem,fentrycurrency,fexpenseamount,fentryeffectivedate,fentryduedate,"
                        +"fentryremark,fquotetype,fcurrexpenseamount,fexpeapproveamount,fexpeapprovecurramount,fexchangerate) "
                        +"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                List<Object[]> reimctlList=new LinkedList<Object[]>();
                String reimctInsertSql="INSERT INTO  t_er_reimctldetail (fid, fentryid, fseq, freimctlcompany, freimctlemployee, freimctlcostcompany, freimctlexpenseitem,"
                        + "freimctlcurrency, freimctlremark,freimctldatayear, freimctltotalamount, freimctlquarter1, freimctlquarter2, freimctlquarter3, freimctlquarter4, "
                        + "freimctlmonth1, freimctlmonth2, freimctlmonth3, freimctlmonth4, freimctlmonth5, freimctlmonth6, freimctlmonth7, freimctlmonth8, freimctlmonth9, freimctlmonth10, "
                        + "freimctlmonth11,freimctlmonth12 )  values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                // For each bill, derive the control total, then append one row to each list, so
                // the two lists always have equal length.
                while (rs.next()) {
                    Long billid = rs.getLong("fid");
                    BigDecimal famount = rs.getBigDecimal("FAPPLYAMOUNT");
                    // Bills without an expense item, or whose item no longer exists, keep method
                    // "A" and fall through to the monthly sum below.
                    String controlMethod=ErExpenseItemConstant.ReimburseAmountCtlMethod.Monthly.getValue();
                    //查询费用项目，确定额度控制方式
                    if(rs.getLong("fexpenseitem")!=0){
                        QFilter[] qFilters =  { new QFilter("id", "=", rs.getLong("fexpenseitem")) };
                        // One lookup runs per bill with a nonzero expense item, reading only the
                        // item's control-method field plus name and count.
                        DynamicObject expenseItem = QueryServiceHelper.queryOne("er_expenseitemedit", "reimburseamountctlmethod,name,reimburseamountctlcount",qFilters);
                        controlMethod=expenseItem==null?controlMethod:expenseItem.getString("reimburseamountctlmethod");
                    }
                    BigDecimal ftotalamount=BigDecimal.ZERO;
                    // Method values are compared case-insensitively. For Yearly, the total is the
                    // applied amount. For Quarterly, the four quarter columns are summed; for
                    // example 100 + 200 + 0 + 50 gives 350. Any other method sums the twelve month
                    // columns. Each summed column must be non-null, because BigDecimal.add throws
                    // NullPointerException on null.
                    if(controlMethod.equalsIgnoreCase(ErExpenseItemConstant.ReimburseAmountCtlMethod.Yearly.getValue())){
                        ftotalamount= rs.getBigDecimal("FAPPLYAMOUNT");
                    }else  if(controlMethod.equalsIgnoreCase(ErExpenseItemConstant.ReimburseAmountCtlMethod.Quarterly.getValue())) {
                        ftotalamount = ftotalamount.add(rs.getBigDecimal("FQUARTER1"))
                                .add(rs.getBigDecimal("FQUARTER2"))
                                .add(rs.getBigDecimal("FQUARTER3"))
                                .add(rs.getBigDecimal("FQUARTER4"));
                    }else{
                        ftotalamount = ftotalamount.add(rs.getBigDecimal("FJANUARYAMOUNT"))
                                .add(rs.getBigDecimal("FFEBRUARYAMOUNT"))
                                .add(rs.getBigDecimal("FMARCHAMOUNT"))
                                .add(rs.getBigDecimal("FAPRILAMOUNT"))
                                .add(rs.getBigDecimal("FMAYAMOUNT"))
                                .add(rs.getBigDecimal("FJUNEAMOUNT"))
                                .add(rs.getBigDecimal("FJULYAMOUNT"))
                                .add(rs.getBigDecimal("FAUGUSTAMOUNT"))
                                .add(rs.getBigDecimal("FSEPTEMBERAMOUNT"))
                                .add(rs.getBigDecimal("FOCTOBERAMOUNT"))
                                .add(rs.getBigDecimal("FNOVEMBERAMOUNT"))
                                .add(rs.getBigDecimal("FDECEMBERAMOUNT"));
                    }
                    // The values follow the 17 placeholders of insertdateSql in order. The applied
                    // amount is reused as expense amount, currency amount and both approve
                    // amounts, with quote type "0" and an exchange rate of 1, so the currency and
                    // approved figures equal the original application.
                    insList.add(new Object[]{seq ,
                            ids[i],
                            billid,
                            rs.getLong("freimbursecontrolcomany"),//申请公司
                            rs.getLong("femployee"),//申请人
                            rs.getLong("fcompanyid"),//费用承担公司
                            rs.getLong("fexpenseitem"),//费用项目
                            rs.getLong("fcurrency"), //币种
                            rs.getBigDecimal("fapplyamount"),//申请金额
                            rs.getTimestamp("feffectivedate"),//有效日期
                            rs.getTimestamp("fduedate"),//截止日期
                            rs.getString("fdescription"),//备注
                            "0", //报销标准
                            rs.getBigDecimal("fapplyamount"),//币种报销金额
                            rs.getBigDecimal("fapplyamount"),//费用审批报销金额
                            rs.getBigDecimal("fapplyamount"),//费用审批币种报销金额
                            BigDecimal.ONE //汇率
                    });
                    //额度控制行
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
                    // The quota year is the four-digit year of the effective date, formatted in
                    // the JVM default time zone. It is stored as a string in freimctldatayear.
                    String year= simpleDateFormat.format( rs.getTimestamp("feffectivedate"));
                    // The values follow the 27 placeholders of reimctInsertSql. Unlike the detail
                    // row, the bill id comes first and the entry id second. The quarter and month
                    // amounts are copied unchanged next to the derived total.
                    reimctlList.add(new Object[]{
                            billid,
                            rids[i],
                            seq,
                            rs.getLong("freimbursecontrolcomany"),//额度控制公司
                            rs.getLong("femployee"),//申请人
                            rs.getLong("fcompanyid"),//费用承担公司
                            rs.getLong("fexpenseitem"),//费用项目
                            rs.getLong("fcurrency"), //币种
                            rs.getString("fdescription"),//备注

                            year, //额度年度
                            ftotalamount, //控制总额度

                            rs.getBigDecimal("FQUARTER1"),
                            rs.getBigDecimal("FQUARTER2"),
                            rs.getBigDecimal("FQUARTER3"),
                            rs.getBigDecimal("FQUARTER4"),
                            rs.getBigDecimal("FJANUARYAMOUNT"),
                            rs.getBigDecimal("FFEBRUARYAMOUNT"),
                            rs.getBigDecimal("FMARCHAMOUNT"),
                            rs.getBigDecimal("FAPRILAMOUNT"),
                            rs.getBigDecimal("FMAYAMOUNT"),
                            rs.getBigDecimal("FJUNEAMOUNT"),
                            rs.getBigDecimal("FJULYAMOUNT"),
                            rs.getBigDecimal("FAUGUSTAMOUNT"),
                            rs.getBigDecimal("FSEPTEMBERAMOUNT"),
                            rs.getBigDecimal("FOCTOBERAMOUNT"),
                            rs.getBigDecimal("FNOVEMBERAMOUNT"),
                            rs.getBigDecimal("FDECEMBERAMOUNT")
                    });

                    i++;
                }

                // 批量执行数据插入
                if (!insList.isEmpty()) {
                    // Inserts run only when at least one bill was read, so an empty source table
                    // produces no batch calls.
                    DB.executeBatch(DBRoute.of("er"), insertdateSql, insList);
                }
                // This checks insList rather than reimctlList, which is equivalent because both
                // lists receive one row per bill.
                if (!insList.isEmpty()) {
                    DB.executeBatch(DBRoute.of("er"), reimctInsertSql, reimctlList);
                }
                // The reported count is the number of bills processed in this run, which equals
                // the number of rows inserted into each table.
                result.setLog(String.format(ResManager.loadKDString("共计已更新 %1$s 条数据。", "UpgradeReimctlEntryHistoryServiceImpl_0", "fi-er-mservice",
                        new Object[0]), insList.size()));
                return null;
            }
        });

        Long end = System.currentTimeMillis();
        return result;
    }

}
