/*
 * Consumes MQ messages that report vouchers being attached to or detached from expense bills, and
 * carries that change into the billing-pool link tables and to the invoice cloud. onMessage
 * normalises the bill-to-voucher map. getVoucherInfoList turns it into one Voucher per voucher id
 * with header data from gl_voucher, and fillBillInfos attaches per-bill invoice data and drops
 * bills without qualifying invoice rows. Each remaining voucher then goes to saveVoucher or
 * deleteVoucher, which first update t_er_billingpool_voucher and the billing-pool head and then
 * call InvoiceService in batches of OFFSET bill ids. fillBillInfos must run before either, since
 * both read the billInfos it fills.
 */
package kd.fi.er.business.voucher.mq;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.invoicecloud.InvoiceService;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.provider.param.req.DeleteVoucherRequestParam;
import kd.fi.er.business.invoicecloud.provider.param.req.SaveVoucherRequestParam;
import kd.fi.er.business.invoicecloud.v2.InvoiceFrom;
import kd.fi.er.business.log.InvoiceLogUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.InvoiceUtils;

import org.apache.commons.lang3.StringUtils;

public class ErDapWbInvoiceConsumer implements MessageConsumer {

    /**
     * Number of bill ids sent per invoice-cloud request; for example 250 bill ids are sent as
     * three requests of 100, 100 and 50.
     */
    private static final int OFFSET = 100;
    private static Log logger = LogFactory.getLog(ErDapWbInvoiceConsumer.class);
    /**
     * Pattern for voucher period numbers stored into fperiod, one formatter per consuming thread.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMM"));

    /**
     * Handles one message, which must be a Map carrying voucherOpValue, billEntityNumber,
     * billPkMap and vchMap; a voucherOpValue of "2" deletes the voucher links, and any other
     * value, including null, saves them.
     */
    @Override
    public void onMessage(Object message, String messageId, boolean resend, MessageAcker acker) {
        // The try covers all work so that the finally acks the message on every path: normal
        // completion, the early return for an empty billPkMap, a non-Map message, and any
        // exception, which is only logged.
        try {
            if (message instanceof Map) {
                //同步凭证数据到发票云（费用挂凭证后回写，和反写）
                logger.info("同步凭证数据到发票云，接收到mq消息：{}", JSON.toJSON(message));
                Map<String, Object> param = (Map<String, Object>) message;

                String voucherOpValue = (String) param.get("voucherOpValue");
                String billEntityNumber = (String) param.get("billEntityNumber");
                // The raw message is logged before any parsing, so it is recorded even when a
                // later step throws.
                InvoiceLogUtils.insertLog(InvoiceLogUtils.InvoiceOpType.VOUCHER_WRITE_BACK, billEntityNumber, InvoiceLogUtils.InvoiceOpType.VOUCHER_WRITE_BACK.getDesc(), message.toString());
                Map<Long, List<Long>> billPkMap = null;
                //如果是老代码调用来的场景，billPkMap中转换一下
                Map<Long, Object> rawBillPkMap = (Map<Long, Object>) param.get("billPkMap");
                // An empty map leaves nothing to sync; the return still passes through the finally
                // and acks.
                if (rawBillPkMap.isEmpty()) {
                    return;
                }
                // Only the first entry's value decides the format: a Long means the older shape of
                // one voucher id per bill id, and anything else is cast as a list of voucher ids
                // per bill.
                Object firstValue = rawBillPkMap.entrySet().iterator().next().getValue();
                if (firstValue instanceof Long) {
                    logger.info("这是二开的老代码调用");
                    // Wraps each single voucher id in a one-element list, so {1001=5001} becomes
                    // {1001=[5001]} and the rest of the flow sees one shape.
                    billPkMap = new HashMap<>(rawBillPkMap.size());
                    for (Map.Entry<Long, Object> mapEntry : rawBillPkMap.entrySet()) {
                        Long billId = mapEntry.getKey();
                        Long voucherId = (Long) mapEntry.getValue();
                        List<Long> voucherIds = new ArrayList<>(1);
                        voucherIds.add(voucherId);
                        billPkMap.put(billId, voucherIds);
                    }
                } else {
                    billPkMap = (Map<Long, List<Long>>) param.get("billPkMap");
                }
                // Maps a voucher id to a voucher number that getVoucherInfoList uses in place of
                // the billno stored on gl_voucher.
                Map<Long, String> vchMap = (Map<Long, String>) param.get("vchMap");
                List<Voucher> voucherInfoList = getVoucherInfoList(billPkMap, vchMap);
                logger.info("getVoucherInfoList后的数据: {}", JSON.toJSONString(voucherInfoList));
                //填充单据信息
                fillBillInfos(billEntityNumber, voucherInfoList);
                logger.info("fillBillInfos后的数据: {}", JSON.toJSONString(voucherInfoList));

                // Link-table errors are caught inside save and delete, but an exception from an
                // invoice-cloud call propagates to the outer catch, so later vouchers in the list
                // are not processed for this message.
                for (int i = 0; i < voucherInfoList.size(); i++) {
                    Voucher voucher = voucherInfoList.get(i);
                    //同步/更新凭证至发票云,2表示删除
                    if ("2".equals(voucherOpValue)) {
                        deleteVoucher(billEntityNumber, voucher);
                    } else {
                        saveVoucher(billEntityNumber, voucher);
                    }
                }
            } else {
                logger.error("凭证反写发票云consumer执行,失败:参数不正确");
            }
        } catch (Exception e) {
            logger.error("凭证反写发票云consumer执行,失败:", e);
        } finally {
            //向MQ-Server确认消息已经被消费
            acker.ack(messageId);
        }
    }

    /**
     * Loads the invoice entries of all bills referenced by the vouchers, builds one BillInfo per
     * bill, and prunes bill links and whole vouchers that have no qualifying invoice entry; it
     * mutates the vouchers in place.
     */
    private void fillBillInfos(String entityName, List<Voucher> voucherInfoList) {
        // Bill ids from all vouchers are merged into one set, so a bill shared by two vouchers is
        // queried once.
        Set<Long> billIds = voucherInfoList.stream().flatMap(v -> v.billPks.stream()).collect(Collectors.toSet());
        QFilter idQfilter = new QFilter("id", "in", billIds);
        //需回写发票使用情况的单据行条件，无流水号，无需回写
        QFilter serialNoQFilter = QFilter.of("invoiceentry.serialno != null and invoiceentry.serialno != '' and invoiceentry.serialno != ' '");
        //发票来源条件：发票云或手工新增
        QFilter invoiceFromQFilter = QFilter.of("invoiceentry.invoicefrom = ?", InvoiceFrom.InvoiceCloud.getValue());
        // The source condition is an OR of the two values, and it is ANDed with the id and
        // serial-number filters as separate QFilter array entries.
        invoiceFromQFilter = invoiceFromQFilter.or(QFilter.of("invoiceentry.invoicefrom = ?", InvoiceFrom.ManualAdd.getValue()));
        //er_checkingpaybill的公司字段为company，其余为costcompany
        String costCompanyField = "costcompany";
        // The company column is aliased to costcompanyid for both field names, so the row reading
        // below needs no branch.
        if ("er_checkingpaybill".equalsIgnoreCase(entityName)) {
            costCompanyField = "company";
        }
        boolean isPublicBill = ErEntityTypeUtils.isPublicReimburseBill(entityName);
        // The trailing comma lets this optional column sit between serialno and the company
        // column, giving "serialno serialno, invoiceentry.billingpoolid billingpoolid,
        // costcompany.id costcompanyid" for public bills.
        String entryBillingIdField = "invoiceentry.billingpoolid billingpoolid,";
        DataSet dataSet = QueryServiceHelper.queryDataSet(ErDapWbInvoiceConsumer.class.getCanonicalName(),
                entityName, String.format("id, billno, invoiceentry.id entryid, invoiceentry.serialno serialno, %s %s.id costcompanyid",
                        isPublicBill ? entryBillingIdField : "", costCompanyField), new QFilter[]{idQfilter, serialNoQFilter, invoiceFromQFilter}, null);
        Map<Long, BillInfo> billInfoByPkId = new HashMap<>();
        // Each row is one qualifying invoice entry, so a bill appears once per entry; for example
        // bill 1001 with entries of serial A and B folds into one BillInfo with serialNos [A, B],
        // its header fields rewritten with the same values.
        for (Row row : dataSet) {
            Long billId = row.getLong("id");
            Long costCompanyId = row.getLong("costcompanyid");
            String serialNo = row.getString("serialno");
            // getOrDefault does not store the new BillInfo, so the put further down is what keeps
            // it for the next row of the same bill.
            BillInfo billInfo = billInfoByPkId.getOrDefault(billId, new BillInfo());
            if (isPublicBill) {
                Long billingPoolId = row.getLong("billingpoolid");
                // Null or zero billing ids are skipped, so billingIds holds only real billing-pool
                // records.
                if (billingPoolId != null && billingPoolId.longValue() != 0L) {
                    billInfo.billingIds.add(billingPoolId);
                }
            }
            billInfo.billId = billId;
            billInfo.billNo = row.getString("billno");
            billInfo.entityName = entityName;
            billInfo.invoiceOrgId = costCompanyId;
            billInfo.serialNos.add(serialNo);
            billInfoByPkId.put(billId, billInfo);
        }
        dataSet.close();

        // Only bills with at least one qualifying invoice entry are keys of this map.
        Set<Long> pkIdsHasInvoice = billInfoByPkId.keySet();
        //去掉单据没有发票的关联（场景：一个billId 对应多个voucherId，如果billPK没有发票明细，则移除）
        for (Voucher voucher : voucherInfoList) {
            // For example a voucher linked to bills [1001, 1002] where only 1001 has a qualifying
            // entry keeps [1001]; a voucher left with no bills is removed next and is neither
            // saved nor deleted.
            voucher.billPks.removeIf(pkid -> !pkIdsHasInvoice.contains(pkid));
        }
        //移除单据没有发票的凭证关联
        voucherInfoList.removeIf(voucher -> voucher.billPks.isEmpty());
        //填充凭证
        voucherInfoList.forEach(voucher -> voucher.billInfos.addAll(voucher.billPks.stream().map(pkid -> billInfoByPkId.get(pkid)).collect(Collectors.toList())));
    }

    /**
     * Recomputes the head of each given billing-pool record from its voucher entries:
     * fisgenvoucher becomes '1' when at least one entry has a non-empty voucher number, and
     * fvoucherno gets those numbers joined.
     */
    private void updateBillHeadVoucherInfo(Set<Long> billingIds, Voucher voucher) {
        QFilter filter = new QFilter("id", "in", billingIds);
        DataSet ds = QueryServiceHelper.queryDataSet(ErDapWbInvoiceConsumer.class.getCanonicalName(),
          "er_billingpool", "id, voucherentity.vouchernum vouchernum", new QFilter[]{filter}, null);
        // Keys are billing ids that the query returns; a requested id with no row is not updated.
        Map<Long, Set<String>> voucherMap = new HashMap<>(1);
        for (Row row : ds) {
            Long billingId = row.getLong("id");
            Set<String> voucherNums = voucherMap.get(billingId);
            if (voucherNums == null) {
                voucherNums = new HashSet<>(1);
            }
            String num = row.getString("vouchernum");
            if (num != null && num.length() > 0) {
                voucherNums.add(num);
            }
            // The put runs even when no number was added, so a record whose entries all lack a
            // number still gets '0' and an empty fvoucherno.
            voucherMap.put(billingId, voucherNums);
        }
        ds.close();
        List<Object[]> headVoucherUpdateParams = new ArrayList<>(0);
        List<Object[]> headExtendTableParams = new ArrayList<>(0);
        for (Map.Entry<Long, Set<String>> en : voucherMap.entrySet()) {
            Long billingId = en.getKey();
            boolean isGenVoucher = en.getValue().size() > 0;
            headVoucherUpdateParams.add(new Object[] {isGenVoucher ? '1' : '0', billingId});
            // Numbers are joined with commas in set order and passed with a limit of 500 to
            // InvoiceUtils.getLimitedLenStr before being written.
            String voucherNums = InvoiceUtils.getLimitedLenStr(StringUtils.join(en.getValue(), ","), 500);
            headExtendTableParams.add(new Object[] {voucherNums, billingId});
        }
        // 更新
        if (headVoucherUpdateParams.size() > 0) {
            // 单据头是否挂凭证
            DB.executeBatch(DBRoute.of("er"), "update t_er_billingpool set fisgenvoucher = ? where fid =?", headVoucherUpdateParams);
            // 回填挂账凭证号
            DB.executeBatch(DBRoute.of("er"), "update t_er_billingpool_E set fvoucherno = ? where fid =?", headExtendTableParams);
        }
    }

    /**
     * Writes voucher data into t_er_billingpool_voucher for every billing-pool record tied to the
     * voucher's bills, then refreshes those records' heads; errors are logged and not rethrown, so
     * saveVoucher still goes on to the invoice cloud.
     */
    private void saveBillingPoolVoucherInfo(Voucher voucher) {
        try {
            // Only public reimburse bills fill billingIds, so for other bill types this set is
            // empty and the method does nothing.
            Set<Long> billingIds = voucher.getBillInfos().stream().flatMap(v -> v.getBillingIds().stream()).collect(Collectors.toSet());
            if (billingIds.size() > 0) {
                QFilter idFilter = new QFilter("id", "in", billingIds);
                // Collects the bill ids already present on link rows of these billing records,
                // which decides update versus insert below.
                DataSet dataSet = QueryServiceHelper.queryDataSet(ErDapWbInvoiceConsumer.class.getCanonicalName(), "er_billingpool", "voucherentity.relbillid relbillid", new QFilter[]{idFilter}, null);
                Set<Long> existIds = new HashSet<>(0);
                for (Row row : dataSet) {
                    Long id = row.getLong("relbillid");
                    if (id != null && id.longValue() != 0L) {
                        existIds.add(id);
                    }
                }
                dataSet.close();
                List<Object[]> insertParams = new ArrayList<>(billingIds.size());
                List<Object[]> updateParams = new ArrayList<>(billingIds.size());
                for (BillInfo billInfo : voucher.getBillInfos()) {
                    // Period is parsed from the voucher's period number with the yyyyMM pattern,
                    // so "202403" gives 1 March 2024 at midnight; if parsing fails, for example on
                    // a null period, the error is logged and the current time is used.
                    Date period = new Date();
                    try {
                        period = dateFormat.get().parse(voucher.getVoucherPeriod());
                    } catch (Exception e) {
                        logger.error(e);
                    }
                    for (Long billingId : billInfo.getBillingIds()) {
                        // The existence check is by bill id, not billing id: if any link row
                        // already names this bill, an update keyed by frelbillid is queued for
                        // each billing id, otherwise one insert per billing id.
                        if (existIds.contains(billInfo.getBillId())) {
                            Object[] param = {voucher.getVoucherId(), voucher.getSubmitter(), period, voucher.getVouchertype(), voucher.getVoucherNo(), billInfo.getBillId()};
                            updateParams.add(param);
                        } else {
                            // Values follow the column order of the insert in insertNewRecords;
                            // the 0 in the second slot is overwritten there with a generated id.
                            Object[] param = {billingId, 0, period, voucher.getVouchertype(), voucher.getVoucherNo(),voucher.getSubmitter(),
                                    billInfo.getBillId(), billInfo.getEntityName(), billInfo.getBillNo(), voucher.getVoucherId()};
                            insertParams.add(param);
                        }
                    }
                }
                // Updates run before inserts, and both before updateBillHeadVoucherInfo, so the
                // head recount sees the new voucher numbers.
                if (updateParams.size() > 0) {
                    DB.executeBatch(DBRoute.of("er"), "update t_er_billingpool_voucher set fvoucherid = ?, fvouchercreator = ?, " +
                            "fperiod = ?, fvouchertype = ?, fvouchernum = ? where frelbillid =?", updateParams);
                }
                if (insertParams.size() > 0) {
                    insertNewRecords(insertParams);
                }
                //单据头信息也要更新
                updateBillHeadVoucherInfo(billingIds, voucher);
            }
        } catch (Exception e) {
            logger.error("saveBillingPoolVoucherInfo error :", e);
        }
    }

    /**
     * Saves the billing-pool links first, then sends the voucher to the invoice cloud in batches
     * of bill ids, using the first bill company that has an invoice-cloud config.
     */
    private void saveVoucher(String entityName, Voucher voucher) {
        //添加凭证关联->回填关联已挂凭证的款项
        saveBillingPoolVoucherInfo(voucher);
        List<String> billPkIds = voucher.billPks.stream().map(id -> String.valueOf(id)).collect(Collectors.toList());
        int total = billPkIds.size();
        // Returns null when no bill's company has a config, in which case only the link tables
        // were updated.
        Long invoiceOrgId = getAnyEnabledInvoiceOrgId(voucher);
        if (invoiceOrgId == null) {
            logger.info("单据：{}, id: {}，没有一个承担公司启用发票云", entityName, JSONArray.toJSONString(billPkIds));
            return;
        }
        // Trace for total 250: i=0 takes 0..100 as 0 < 150, i=100 takes 100..200, and i=200 takes
        // 200..250; for total 100, i=0 fails 0 < 0 and takes 0..100.
        for (int i = 0; i < total; i += OFFSET) {
            if (i % OFFSET == 0) {
                List<String> idBatch = null;
                if (i < total - OFFSET) {
                    idBatch = billPkIds.subList(i, i + OFFSET);
                } else {
                    idBatch = billPkIds.subList(i, total);
                }
                SaveVoucherRequestParam saveRequestParam = new SaveVoucherRequestParam();
                saveRequestParam.setEntityName(entityName);
                // The sublist is copied so the request does not hold a view over billPkIds.
                saveRequestParam.setExpenseIdArray(new ArrayList<>(idBatch));
                // Serial numbers of all the voucher's bills are sent with every batch, not only
                // those of the bills in the batch.
                List<String> serialNos = voucher.billInfos.stream().flatMap(bill -> bill.serialNos.stream()).collect(Collectors.toList());
                saveRequestParam.setSerialNoArray(serialNos);
                saveRequestParam.setInvoiceOrgId(invoiceOrgId);
                SaveVoucherRequestParam.VoucherInfo voucherInfo = new SaveVoucherRequestParam.VoucherInfo();
                voucherInfo.setPeriod(voucher.voucherPeriod);
                voucherInfo.setAccountDate(voucher.bookedDate);
                voucherInfo.setBusinessDate(voucher.bizDate);
                //凭证DO的ID
                voucherInfo.setVouchId(String.valueOf(voucher.voucherId));
                //凭证号
                voucherInfo.setVouchNo(voucher.voucherNo);
                saveRequestParam.setVoucherInfo(voucherInfo);
                InvoiceService.getInstanceService().saveVoucherToInvoiceCloud(saveRequestParam, null);
            }
        }
    }

    /**
     * 记录新凭证信息
     * @param newRecords 待插入的凭证关联记录
     */
    private void insertNewRecords(List<Object[]> newRecords) {
        // 预分配id
        String tableName = "t_er_billingpool_voucher";
        // Generates one id per pending record and writes it into slot 1 (fentryid); slot 0 (fid)
        // keeps the billing id.
        final long[] ids = DB.genLongIds(tableName, newRecords.size());
        // 分配的id填入参数数组第二位（fentryid）
        for (int j = 0; j < ids.length; j++) {
            newRecords.get(j)[1] = ids[j];
        }
        String insertSql = "insert into t_er_billingpool_voucher(fid, fentryid, fperiod, fvouchertype, fvouchernum," +
                                " fvouchercreator, frelbillid, fentityid, frelbills, fvoucherid) " +
                                "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        DB.executeBatch(DBRoute.of("er"), insertSql, newRecords);
        // Empties the caller's list once the batch has run.
        newRecords.clear();
    }

    /**
     * Blanks the voucher fields on every link row carrying this voucher id, whichever billing
     * record it belongs to, then recounts the heads of the voucher's billing records; errors are
     * logged and not rethrown.
     */
    private void clearBillingPoolVoucher(Voucher voucher) {
        try {
            Long voucherId = voucher.getVoucherId();
            // Rows are kept and only their voucher fields reset, so a later save for the same bill
            // finds the row by frelbillid and updates it instead of inserting.
            DB.execute(DBRoute.of("er"), String.format("update t_er_billingpool_voucher set fvoucherid = 0, fvouchernum = '', fvouchercreator = '', fperiod = null, fvouchertype = '' where fvoucherid = '%s'", voucherId.toString()));
            Set<Long> billingIds = voucher.getBillInfos().stream().flatMap(v -> v.getBillingIds().stream()).collect(Collectors.toSet());
            if (billingIds.size() > 0) {
                // Runs after the reset, so entries just blanked no longer count and a record left
                // with no voucher number gets fisgenvoucher '0'.
                updateBillHeadVoucherInfo(billingIds, voucher);
            }
        } catch (Exception e) {
            logger.error("deleteBillingPoolVoucher error :", e);
        }
    }

    /**
     * Same flow as saveVoucher, with the link reset done first and a delete request carrying only
     * the entity, bill ids, company and voucher id.
     */
    private void deleteVoucher(String entityName, Voucher voucher) {
        //删除关联关系
        clearBillingPoolVoucher(voucher);
        //单据id数组
        List<String> billPkIds = voucher.billPks.stream().map(id -> String.valueOf(id)).collect(Collectors.toList());
        int total = billPkIds.size();
        Long invoiceOrgId = getAnyEnabledInvoiceOrgId(voucher);
        if (invoiceOrgId == null) {
            logger.info("单据：{}, id: {}，没有一个承担公司启用发票云", entityName, JSONArray.toJSONString(billPkIds));
            return;
        }
        // Batches exactly as in saveVoucher, OFFSET bill ids per request.
        for (int i = 0; i < total; i += OFFSET) {
            if (i % OFFSET == 0) {
                List<String> idBatch = null;
                if (i < total - OFFSET) {
                    idBatch = billPkIds.subList(i, i + OFFSET);
                } else {
                    idBatch = billPkIds.subList(i, total);
                }
                DeleteVoucherRequestParam deleteRequestParam = new DeleteVoucherRequestParam();
                deleteRequestParam.setEntityName(entityName);
                deleteRequestParam.setExpenseIdArray(new ArrayList<>(idBatch));
                deleteRequestParam.setInvoiceOrgId(invoiceOrgId);

                deleteRequestParam.setVouchId(String.valueOf(voucher.voucherId));

                InvoiceService.getInstanceService().deleteVoucherInInvoiceCloud(deleteRequestParam, null);
            }
        }
    }


    /**
     * Inverts the bill-to-vouchers map into voucher-to-bills and builds one Voucher per distinct
     * voucher id; for example {1001=[5001], 1002=[5001, 5002]} gives {5001=[1001, 1002],
     * 5002=[1002]}.
     */
    private List<Voucher> getVoucherInfoList(Map<Long, List<Long>> billPkMap, Map<Long, String> vchMap) {

        Map<Long, List<Long>> voucherBillIdMap = new HashMap<>(billPkMap.size());
        Set<Long> voucherPks = new HashSet<>();
        for (Map.Entry<Long, List<Long>> e : billPkMap.entrySet()) {
            List<Long> voucherPkLst = e.getValue();
            Long billPk = e.getKey();
            for (Long voucherPk : voucherPkLst) {
                List<Long> billPks = voucherBillIdMap.get(voucherPk);
                if (billPks == null) {
                    billPks = new ArrayList<>();
                }
                billPks.add(billPk);
                voucherBillIdMap.put(voucherPk, billPks);
            }
            voucherPks.addAll(voucherPkLst);
        }
        QFilter qFilter = new QFilter("id", "in", voucherPks);
        // Reads number, period, dates, submitter name and voucher type name for all voucher ids in
        // one query.
        DynamicObjectCollection vouchers = QueryServiceHelper.query("gl_voucher", "id, " +
                "billno, period.number, bizdate, bookeddate, submitter.name submitter, vouchertype.name vouchertype ", new QFilter[]{qFilter});
        List<Voucher> voucherInfoList = new ArrayList<>();
        for (DynamicObject voucherDO : vouchers) {
            Long voucherId = voucherDO.getLong("id");
            //可能多笔费用对应一个凭证
            List<Long> billPks = voucherBillIdMap.get(voucherId);
            String voucherNo = voucherDO.getString("billno");
            //消息中带有新凭证号时优先使用
            String voucherNewNo = vchMap.get(voucherId);
            // A number from the message takes precedence over the stored billno.
            if (voucherNewNo != null) {
                voucherNo = voucherNewNo;
            }
            String voucherPeriod = voucherDO.getString("period.number");
            Voucher voucher = new Voucher(voucherId, voucherNo, voucherPeriod, billPks);
            voucher.setBizDate(voucherDO.getDate("bizdate"));
            voucher.setBookedDate(voucherDO.getDate("bookeddate"));
            voucher.setSubmitter(voucherDO.getString("submitter"));
            voucher.setVouchertype(voucherDO.getString("vouchertype"));
            voucherInfoList.add(voucher);
        }
        //数据库中查不到的凭证，只按voucherId补齐
        HashSet<Long> voucherPksCopy = new HashSet<>(voucherPks);
        Set<Long> voucherPksFromDB = voucherInfoList.stream().map(v -> v.voucherId).collect(Collectors.toSet());
        voucherPksCopy.removeAll(voucherPksFromDB);
        for (Long voucherId : voucherPksCopy) {
            Voucher voucher = new Voucher();
            voucher.voucherId = voucherId;
            List<Long> billPks = voucherBillIdMap.get(voucherId);
            voucher.setBillPks(billPks);
            voucherInfoList.add(voucher);
        }

        return voucherInfoList;
    }

    /**
     * Walks billInfos in order and returns the first company id with a non-null invoice-cloud
     * config, or null when none has one or billInfos is empty.
     */
    private Long getAnyEnabledInvoiceOrgId(Voucher voucher) {
        for (BillInfo billInfo : voucher.billInfos) {
            Long costCompanyId = billInfo.invoiceOrgId;
            InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(costCompanyId);
            if (config != null) {
                return costCompanyId;
            }
        }
        return null;
    }

    /**
     * Mutable holder for one voucher: header values from gl_voucher, the bill ids linked to it,
     * and the BillInfo of each of those bills once fillBillInfos has run.
     */
    private static class Voucher {
        String voucherNo;
        String voucherPeriod;
        List<Long> billPks;
        /**
         * Filled by fillBillInfos in the same order as billPks, which sets the order
         * getAnyEnabledInvoiceOrgId checks companies in.
         */
        List<BillInfo> billInfos = new LinkedList<>();
        Long voucherId;
        Date bizDate;
        Date bookedDate;
        String submitter;
        String vouchertype;

        public Voucher(Long voucherId,String voucherNo, String voucherPeriod, List<Long> billPks) {
            this.voucherNo = voucherNo;
            this.voucherPeriod = voucherPeriod;
            this.billPks = billPks;
            this.voucherId = voucherId;
        }

        public Voucher() {
        }

        public String getVoucherNo() {
            return voucherNo;
        }

        public void setVoucherNo(String voucherNo) {
            this.voucherNo = voucherNo;
        }

        public String getVoucherPeriod() {
            return voucherPeriod;
        }

        public void setVoucherPeriod(String voucherPeriod) {
            this.voucherPeriod = voucherPeriod;
        }

        public List<Long> getBillPks() {
            return billPks;
        }

        public void setBillPks(List<Long> billPks) {
            this.billPks = billPks;
        }

        public List<BillInfo> getBillInfos() {
            return billInfos;
        }

        public void setBillInfos(List<BillInfo> billInfos) {
            this.billInfos = billInfos;
        }

        public Long getVoucherId() {
            return voucherId;
        }

        public void setVoucherId(Long voucherId) {
            this.voucherId = voucherId;
        }

        public Date getBizDate() {
            return bizDate;
        }

        public void setBizDate(Date bizDate) {
            this.bizDate = bizDate;
        }

        public Date getBookedDate() {
            return bookedDate;
        }

        public void setBookedDate(Date bookedDate) {
            this.bookedDate = bookedDate;
        }

        public String getSubmitter() {
            return submitter;
        }

        public void setSubmitter(String submitter) {
            this.submitter = submitter;
        }

        public String getVouchertype() {
            return vouchertype;
        }

        public void setVouchertype(String vouchertype) {
            this.vouchertype = vouchertype;
        }
    }

    /**
     * Per-bill data gathered from the bill's qualifying invoice entries in fillBillInfos.
     */
    private static class BillInfo {
        Long billId;
        String billNo;
        String entityName;
        /**
         * Holds the bill's costcompany id, or its company id for er_checkingpaybill, and is used
         * as the invoice-cloud organisation.
         */
        Long invoiceOrgId;
        /**
         * One serial number per qualifying invoice entry, appended in query order with duplicates
         * kept.
         */
        List<String> serialNos = new LinkedList<>();
        /**
         * Billing-pool ids from the invoice entries, filled only for public reimburse bills; null
         * and zero ids are not added.
         */
        Set<Long> billingIds = new HashSet<>(0);

        public Long getBillId() {
            return billId;
        }

        public void setBillId(Long billId) {
            this.billId = billId;
        }

        public Long getInvoiceOrgId() {
            return invoiceOrgId;
        }

        public void setInvoiceOrgId(Long invoiceOrgId) {
            this.invoiceOrgId = invoiceOrgId;
        }

        public List<String> getSerialNos() {
            return serialNos;
        }

        public void setSerialNos(List<String> serialNos) {
            this.serialNos = serialNos;
        }

        public void setBillingIds(Set<Long> billingIds) {
            this.billingIds = billingIds;
        }

        public Set<Long> getBillingIds() {
            return billingIds;
        }

        public String getBillNo() {
            return billNo;
        }

        public void setBillNo(String billNo) {
            this.billNo = billNo;
        }

        public String getEntityName() {
            return entityName;
        }

        public void setEntityName(String entityName) {
            this.entityName = entityName;
        }
    }

}
