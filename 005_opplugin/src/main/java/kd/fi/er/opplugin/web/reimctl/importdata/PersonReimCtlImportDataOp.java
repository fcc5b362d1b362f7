/*
 * Checks and prepares each row of a person reimbursement quota import, then hands the rows that
 * pass to the batch import save. save first gives each row a cost company: either the one the row
 * names, or the accounting org of the applicant company. It then loads the org-structure rows of
 * all those cost companies in one query into costCompanyMap. validBillData then checks each row in
 * turn: company, frozen cost company, expense item quota control, employee, currency, period
 * amounts by the item's control method, and duplicates both within the batch and against stored
 * quota records. Rows that get a message are logged and removed. A row matching a stored record
 * gets its id, so the save updates that record.
 */
package kd.fi.er.opplugin.web.reimctl.importdata;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.common.constant.ErExpenseItemConstant;

import org.apache.commons.lang3.StringUtils;

/**
 * 人员报销额度导入
 *
 */
public class PersonReimCtlImportDataOp extends BatchImportPlugin {

    /**
     * Inside save, the ImportLogger parameter of the same name hides this field; in the other
     * methods logger is this Log.
     */
    private static final Log logger = LogFactory.getLog(PersonReimCtlImportDataOp.class);

    /**
     * Import mode values for the importtype option; of these, only NEW is compared, in
     * validBillData.
     */
    public static final String NEW = "new";

    public static final String OVERRIDE = "override";

    public static final String OVERRIDE_NEW = "overridenew";

    /**
     * Org-structure rows (org.id, org.number, isfreeze) keyed by org number, filled by
     * QueryCostCompany and read by validBillData for the frozen check.
     */
    private Map<String, DynamicObject> costCompanyMap = new ConcurrentHashMap<>(3);

    /**
     * The first pass may throw and abort the whole batch. The second pass removes failing rows, so
     * super.save can receive a shorter list, or an empty one if every row fails.
     */
    @Override
    public ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        // 使用 HashMap，不需要保证线程安全，内部使用后即可释放
        HashMap<String, Integer> validMap = new HashMap<>();

        //获取核算组织
        Set<String> costCompanyNumberSet = new HashSet<>(rowdatas.size());
        // Every row adds one cost company number to the set, so one query in QueryCostCompany
        // covers the batch.
        for (ImportBillData rowdata : rowdatas) {

            JSONObject data = rowdata.getData();
            // A row that already names a cost company skips the rest of this block: its company
            // entry is not rewritten to import by id, and only the cost company's number is
            // collected for the frozen check.
            if (data.getJSONObject("costcompany") != null) {
                //用户自己改的，跳过验证
                costCompanyNumberSet.add(data.getJSONObject("costcompany").getString("number"));
                continue;
            }
            Integer rownum = data.getInteger("rowNum");
            JSONObject companyJson = data.getJSONObject("company");
            DynamicObject companyDymObj = QueryServiceHelper.queryOne("bos_org", "id",
                    new QFilter[]{new QFilter("number", "=", companyJson.getString("number"))});
            if (null != companyDymObj) {
                long companyId = companyDymObj.getLong("id");
                companyJson.put("importprop", "id");
                companyJson.put("id", companyId);
                JSONObject costcompanyJsonObj = new JSONObject();
                // A null, 0 or -1 accounting org id counts as none and throws below, stopping the
                // whole save rather than failing only this row.
                Long accountOrgId = CoreBaseBillServiceHelper.getAccountOrgId(companyId, true);
                if (accountOrgId != null && accountOrgId.compareTo(0L) != 0 && accountOrgId.compareTo(-1L) != 0) {
                    DynamicObject accountOrg = QueryServiceHelper.queryOne("bos_org", "number", new QFilter[]{new QFilter("id", "=", accountOrgId)});
                    String accountNumber = accountOrg.getString("number");
                    costcompanyJsonObj.put("importprop", "id");
                    costcompanyJsonObj.put("id", accountOrgId);
                    costcompanyJsonObj.put("number", accountNumber);
                    data.put("costcompany", costcompanyJsonObj);
                    // Only the number is kept here; the frozen flag for all rows is fetched at
                    // once in QueryCostCompany.
                    costCompanyNumberSet.add(accountNumber);
                } else {
                    throw new KDBizException(ResManager.loadKDString("申请人公司无对应核算组织，请核对“申请人公司”，或联系系统管理员。", "PersonReimCtlImportDataOp_24", "fi-er-opplugin", new Object[0]));
                }
            } else {
                throw new KDBizException(ResManager.loadKDString("申请人公司在系统中不存在，请核对。", "PersonReimCtlImportDataOp_23", "fi-er-opplugin", new Object[0]));
            }
        }
        // 查询核算组织信息，减少查询次数
        QueryCostCompany(costCompanyMap, costCompanyNumberSet);
        //对数据的前置业务校验
        Iterator<ImportBillData> it = rowdatas.iterator();
        while (it.hasNext()) {
            ImportBillData data = it.next();
            // Rows are removed through the iterator, so the list passed on holds only rows for
            // which validBillData returned null.
            String validMsg = validBillData(data, validMap);
            if (StringUtils.isNotBlank(validMsg)) {
                logger.log(data.getStartIndex(), validMsg);
                logger.fail();
                it.remove();
            }
        }
        // 释放资源
        validMap.clear();
        // validMap lives for one call only, so duplicate detection never spans save calls.
        validMap = null;
        return super.save(rowdatas, logger);
    }

    /**
     * 1、查询核算组织
     */
    private void QueryCostCompany(Map<String, DynamicObject> costCompanyMap, Set<String> costCompanyNumberSet) {
        // When several structure rows share an org number, the last one read replaces the earlier
        // map entry.
        QFilter orgFilter = new QFilter("org.number", "in", costCompanyNumberSet);
        QFilter viewType = new QFilter("view.id", "=", 10);
        DynamicObjectCollection costCompanys = QueryServiceHelper.query("bos_org_structure", "org.id,org.number,isfreeze"
                , new QFilter[]{orgFilter, viewType});
        for (DynamicObject costCompany : costCompanys) {
            costCompanyMap.put(costCompany.getString("org.number"), costCompany);
        }
    }

    /**
     * Returns null when the row may be saved, otherwise the first failure message; checking stops
     * at that failure. Along the way it may rewrite totalamount or set id in the row data. It also
     * records each passing row in validMap.
     */
    private String validBillData(ImportBillData data, HashMap<String, Integer> validMap) {
        String validMsg = "";
        // 校验外层实体字段
        validMsg = validateNumber(data, "company", "bos_org", ResManager.loadKDString("公司", "PersonReimCtlImportDataOp_0", "fi-er-opplugin", new Object[0]));
        if (validMsg != null) {
            return validMsg;
        }
        String expenseItemNumber = data.getData().getJSONObject("expenseitem").getString("number");
        // 校验内层实体字段
        // 校验费用项目
        QFilter qfNumber = new QFilter("number", "=", expenseItemNumber);
        QFilter qfEnable = new QFilter("enable", "=", true);
        DynamicObject company = null;
        // 获取公司主键
        QFilter orgNumber = new QFilter("number", "=", getBasedataNumber(data, "company"));
        // validateNumber has just found an enabled org with this number, so this lookup returns a
        // row.
        company = QueryServiceHelper.queryOne("bos_org", "id", new QFilter[]{orgNumber, qfEnable});
        Long costCompanyPK = CoreBaseBillServiceHelper.getAccountOrgId(company.getLong("id"), true);
        QFilter baseDataFilter = null;
        // With a null or zero accounting org id, baseDataFilter stays null and is still passed to
        // the expense item query below.
        if (costCompanyPK != null && costCompanyPK != 0) {
            baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("er_expenseitemedit", costCompanyPK);
        }
        JSONObject costcompanyJSONObject = data.getData().getJSONObject("costcompany");
        DynamicObject costCompany = null;
        // Only a cost company found in costCompanyMap with isfreeze true fails here; a number with
        // no structure row passes.
        if (costCompanyMap != null && costcompanyJSONObject != null
                && (costCompany = costCompanyMap.get(costcompanyJSONObject.getString("number"))) != null
                && costCompany.getBoolean("isfreeze")) {
            validMsg = ResManager.loadKDString("此条数据中的核算组织已封存。", "DeptReimCtlImportDataOp_20", "fi-er-opplugin", new Object[0]);
            logger.info("核算组织已经封存, 这条数据导入失败:" + JSONObject.toJSONString(data.getData()));
            return validMsg;
        }
        //费用项目不存储在单据，无需校验核算组织中心
        DynamicObject expenseItemDO = QueryServiceHelper.queryOne("er_expenseitemedit", "reimburseamountctlmethod,isreimburseamountctl", new QFilter[]{qfNumber, qfEnable, baseDataFilter});
        if (null == expenseItemDO) {
            validMsg = ResManager.loadKDString("此条数据中的费用项目在系统中不存在或不可用，请修改费用项目编号。", "PersonReimCtlImportDataOp_1", "fi-er-opplugin", new Object[0]);
            logger.info("对应的费用项目不存在, 这条数据导入失败:" + JSONObject.toJSONString(data.getData()));
            return validMsg;
        }
        // 此类额度控制只能是个人额度控制（开启额度控制且控制维度为个人）
        if (!"1".equals(expenseItemDO.getString("isreimburseamountctl"))) {
            // Only the stored value "1" for isreimburseamountctl passes; any other value,
            // including null, fails the row.
            validMsg = ResManager.loadKDString("此条数据中的费用项目不是个人额度控制。", "PersonReimCtlImportDataOp_2", "fi-er-opplugin", new Object[0]);
            logger.info("费用项目不是个人额度控制, 这条数据导入失败:" + JSONObject.toJSONString(data.getData()));
            return validMsg;
        }
        // 校验员工
        validMsg = validateNumber(data, "employee", "bos_user", ResManager.loadKDString("职员", "PersonReimCtlImportDataOp_3", "fi-er-opplugin", new Object[0]));
        // Employee and currency are checked by number and enabled flag only; the frozen-org check
        // in validateNumber applies to bos_org alone.
        if (null != validMsg) {
            return validMsg;
        }
        // 校验币别
        validMsg = validateNumber(data, "currency", "bd_currency", ResManager.loadKDString("币别", "PersonReimCtlImportDataOp_4", "fi-er-opplugin", new Object[0]));
        if (null != validMsg) {
            return validMsg;
        }

        // 检查额度控制， 根据费用项目的控制方式分别取值并存入DO
        List<Object> recorder = Lists.newArrayListWithExpectedSize(0);
        boolean isUpdatePartOfData = false;
        String ctrlMethod = expenseItemDO.getString("reimburseamountctlmethod");
        // The control method picks the expected template: yearly rows carry totalamount, monthly
        // and accumulative rows month1 to month12, quarterly rows quarter1 to quarter4. Any other
        // method skips all period checks and leaves recorder empty.
        if (StringUtils.equals(ctrlMethod, ErExpenseItemConstant.ReimburseAmountCtlMethod.Yearly.getValue())) {
            // 与导入模板不兼容，不允许引入非法模板
            if (data.getData().containsKey("month1")) {
                // The yearly template test looks only for the month1 key.
                validMsg = ResManager.loadKDString("此条费用项目为按年控制，请使用“额度表维护（按年控制）”模板引入。", "PersonReimCtlImportDataOp_5", "fi-er-opplugin", new Object[0]);
                logger.info("按年控制, 这条数据导入失败:" + JSONObject.toJSONString(data.getData()));
                return validMsg;
            }
            String rawTotalAmount = data.getData().getString("totalamount");
            // A blank total counts as zero and so passes; nothing is written back in this branch.
            BigDecimal totalAmount = (StringUtils.isBlank(rawTotalAmount) ? BigDecimal.ZERO : new BigDecimal(rawTotalAmount));
            if (totalAmount.compareTo(BigDecimal.ZERO) < 0) {
                validMsg = ResManager.loadKDString("总额度不能为负数。", "PersonReimCtlImportDataOp_6", "fi-er-opplugin", new Object[0]);
                return validMsg;
            }
        } else if (StringUtils.equals(ctrlMethod, ErExpenseItemConstant.ReimburseAmountCtlMethod.Monthly.getValue())
                || StringUtils.equals(ctrlMethod, ErExpenseItemConstant.ReimburseAmountCtlMethod.Accumulative.getValue())) {
            // 与导入模板不兼容，不允许引入非法模板
            if (data.getData().keySet().stream().noneMatch(key -> key.contains("month"))) {
                // Reached only when no key contains "month". The test is a substring match on
                // keys, so a single key such as month7 is enough to pass.
                validMsg = ResManager.loadKDString("此条费用项目为按月/累积控制，请使用“额度表维护”模板引入。", "PersonReimCtlImportDataOp_7", "fi-er-opplugin", new Object[0]);
                logger.info("按月/累积控制, 这条数据导入失败:" + JSONObject.toJSONString(data.getData()));
                return validMsg;
            }
            // 记录每个月是否都填写元素数据，若存在某个月的CELL为空，控制更复杂
            BigDecimal totalAmount = BigDecimal.ZERO;
            // recorder keeps the raw month values in order, index 0 for month1, so blank months
            // can be filled from a stored record later.
            recorder = new ArrayList<>(12);
            for (int i = 1; i <= 12; i++) {
                Object rawAmount = data.getData().get("month" + i);
                recorder.add(rawAmount);
                // The flag turns true at the first blank month; blanks add zero to the running
                // sum.
                isUpdatePartOfData = isUpdatePartOfData || Objects.isNull(rawAmount);
                totalAmount = totalAmount.add(Objects.isNull(rawAmount) ? BigDecimal.ZERO : new BigDecimal(rawAmount.toString()));
            }
            // 全部数据存在时才允许修改其依赖的总金额
            if (!isUpdatePartOfData) {
                // Example: twelve months of 100 write totalamount "1200" as a string. If month5
                // were blank, the imported total is kept and recomputed only when a stored record
                // is found.
                data.getData().put("totalamount", totalAmount.toString());
            }
            // 校验数据合法性
            for (int i = 1; i <= 12; i++) {
                String name = "month" + i;
                Object rawAmount = data.getData().get(name);
                BigDecimal amount = (rawAmount == null ? BigDecimal.ZERO : new BigDecimal(rawAmount.toString()));
                if (amount.compareTo(BigDecimal.ZERO) < 0) {
                    validMsg = String.format(ResManager.loadKDString("%s额度不能为负数", "PersonReimCtlImportDataOp_21", "fi-er-opplugin", new Object[0]), name);
                    return validMsg;
                }
            }
        } else if (StringUtils.equals(ctrlMethod, ErExpenseItemConstant.ReimburseAmountCtlMethod.Quarterly.getValue())) {
            // 与导入模板不兼容，不允许引入非法模板
            if (data.getData().keySet().stream().noneMatch(key -> key.contains("quarter"))) {
                // Same substring test as the monthly branch, on "quarter".
                validMsg = ResManager.loadKDString("此条费用项目为按季控制，请使用“额度表维护（按季控制）”模板引入。", "PersonReimCtlImportDataOp_9", "fi-er-opplugin", new Object[0]);
                logger.info("按季控制, 这条数据导入失败:" + JSONObject.toJSONString(data.getData()));
                return validMsg;
            }
            BigDecimal totalAmount = BigDecimal.ZERO;
            recorder = new ArrayList<>(4);
            for (int i = 1; i <= 4; i++) {
                // A blank cell gives null. Unlike the monthly branch, each quarter is checked for
                // a negative value before it is added; the message is filled with "quarter" and
                // the index.
                BigDecimal rawAmount = data.getData().getBigDecimal("quarter" + i);
                recorder.add(rawAmount);
                isUpdatePartOfData = isUpdatePartOfData || Objects.isNull(rawAmount);
                if (rawAmount != null && rawAmount.compareTo(BigDecimal.ZERO) < 0) {
                    validMsg = String.format(ResManager.loadKDString("%1$s%2$s额度不能为负数", "PersonReimCtlImportDataOp_22", "fi-er-opplugin", new Object[0]), "quarter", i);
                    return validMsg;
                }
                totalAmount = totalAmount.add(Objects.isNull(rawAmount) ? BigDecimal.ZERO : rawAmount);
            }
            // 全部数据存在时才允许修改其依赖的总金额
            if (!isUpdatePartOfData) {
                // Example: quarters 300, 300, 200 and 200 write totalamount "1000".
                data.getData().put("totalamount", totalAmount.toString());
            }
        }
        // 检查是否重复数据（这里忽略额度方案的影响，不为其添加新类型）
        String importType = (String) ctx.getOption().get("importtype");
        String companyNumber = getBasedataNumber(data, "company");
        String employeeNumber = getBasedataNumber(data, "employee");
        String currencyNumber = getBasedataNumber(data, "currency");
        String year = data.getData().getString("dateyear");
        // The in-batch duplicate key is the five numbers as a JSON array, so that different numbers
        // never run together into the same key.
        String pk_key = JSONObject.toJSONString(Lists.newArrayList(companyNumber, employeeNumber, expenseItemNumber, currencyNumber, year));
        // A second row with the same company, employee, expense item, currency and year fails, and
        // its message reports the start index of the first such row.
        if (null != validMap.get(pk_key)) {
            // 本批次中已有相同维度的数据
            validMsg = String.format(ResManager.loadKDString("第%1$s行报销额度数据（年：%2$s，职员：%3$s，公司：%4$s，费用项目：%5$s，币种：%6$s）已存在，不能新增，请选择覆盖方式导入。","PersonReimCtlImportDataOp_10", "fi-er-opplugin", new Object[0]),
                    validMap.get(pk_key), year, employeeNumber, companyNumber, expenseItemNumber, currencyNumber);
            return validMsg;
        }
        // Stored records whose auditstatus is '2' are left out of the match.
        QFilter qFilter = QFilter.of("company.number=? and employee.number=? and expenseitem.number=? and currency.number=? and dateyear=? and auditstatus != '2'",
                companyNumber, employeeNumber, expenseItemNumber, currencyNumber, year);
        DynamicObjectCollection reimburseAmountDOs = QueryServiceHelper.query("er_reimburseamount", "id,auditstatus,month1,month2,month3,month4,month5,month6,month7,month8,month9,month10,month11,month12,quarter1,quarter2,quarter3,quarter4", new QFilter[]{qFilter});
        if (reimburseAmountDOs != null) {
            // More than one stored match fails the row; no match leaves the row without an id, so
            // it is saved as a new record.
            if (reimburseAmountDOs.size() > 1) {
                validMsg = ResManager.loadKDString("查询结果不唯一，请先清理后再导入。（数据匹配维度：公司、职员、费用项目、币别、年度）", "PersonReimCtlImportDataOp_11", "fi-er-opplugin", new Object[0]);
                logger.info(String.format("公司(%s)+职员(%s)+费用项目(%s)+币别(%s)+年度(%s) 查询结果不唯一, 有脏数据, 查询结果为:%s", companyNumber, employeeNumber, expenseItemNumber,
                        currencyNumber, year, SerializationUtils.toJsonString(reimburseAmountDOs)));
                return validMsg;
            } else if (reimburseAmountDOs.size() == 1) {
                // In NEW mode any stored match is an error; the other modes go on to update it.
                if (StringUtils.equals(importType, NEW)) {
                    // 若为新增, 则存在重名数据, 直接报错
                    String errorMsg = String.format(ResManager.loadKDString("报销额度数据（年：%1$s, 职员：%2$s，公司：%3$s, 费用项目：%4$s, 币种：%5$s）已存在，不能新增，请选择覆盖方式导入。", "PersonReimCtlImportDataOp_12", "fi-er-opplugin", new Object[0]),
                            year, employeeNumber, companyNumber, expenseItemNumber, currencyNumber);
                    validMsg = errorMsg;
                    logger.info(errorMsg);
                    logger.info(String.format(ResManager.loadKDString("当前引入模式为“新增”，但数据库中已经存在对应的额度数据，新增失败。", "PersonReimCtlImportDataOp_13", "fi-er-opplugin", new Object[0]), SerializationUtils.toJsonString(reimburseAmountDOs)));
                    return validMsg;
                }
                // Putting this record's id into the row makes the save update it, matching id as
                // the default key field.
                DynamicObject reimburseAmountDO = reimburseAmountDOs.get(0);
                // 根据业务开关判断是否允许覆盖已审核数据
                boolean iscover = ErStdConfig.getIsCoverAuditForReimburseAmount();
                // 如果不覆盖已审核, 则已审核数据直接报错
                if (!iscover && "1".equals(reimburseAmountDO.getString("auditstatus"))) {
                    String errorMsg = String.format(ResManager.loadKDString("%1$s年，职员%2$s在%3$s公司，费用项目为%4$s，币种为%5$s的报销额度数据状态为已审核，不允许覆盖，请反审核后重新引入。","PersonReimCtlImportDataOp_14","fi-er-opplugin", new Object[0]),
                            year,employeeNumber,companyNumber,expenseItemNumber,currencyNumber);
                    validMsg=errorMsg;
                    logger.info(errorMsg);
                    return validMsg;
                }
                // 空缺的期间取已有数据的值，再重新计算总额度
                if (isUpdatePartOfData) {
                    // A size of 4 means quarters and any other size means months. Yearly rows
                    // never reach this block because their flag stays false.
                    int size = recorder.size();
                    if (size == 4) {
                        for (int i = 0; i < 4; i++) {
                            if (recorder.get(i) == null) {
                                recorder.set(i, reimburseAmountDO.getBigDecimal("quarter" + (i + 1)));
                            } else {
                                // Given values are re-parsed from their text so that every entry
                                // is a BigDecimal for the sum.
                                recorder.set(i, new BigDecimal(recorder.get(i).toString()));
                            }
                        }
                    } else {
                        for (int i = 0; i < 12; i++) {
                            if (recorder.get(i) == null) {
                                recorder.set(i, reimburseAmountDO.getBigDecimal("month" + (i + 1)));
                            } else {
                                recorder.set(i, new BigDecimal(recorder.get(i).toString()));
                            }
                        }
                    }
                    // Example: months 1 and 2 imported as 100 with the rest blank, and a stored
                    // record holding 50 each month, give 100 + 100 + 10 × 50 = 700. This is put as
                    // a BigDecimal, while the blank month cells stay blank in the row data.
                    BigDecimal sum = (BigDecimal) recorder.stream().reduce((a, b) -> ((BigDecimal) a).add((BigDecimal) b)).orElse(BigDecimal.ZERO);
                    data.getData().put("totalamount", sum);
                }
                // 存在可覆盖的数据，设置主键得到更新操作
                data.getData().put("id", reimburseAmountDO.getLong("id"));
            }
        }
        // Only rows passing every check are recorded, so a later row with the same key as a
        // rejected row is not reported as a duplicate.
        validMap.put(pk_key, data.getStartIndex());
        return null;
    }

    /**
     * Looks up an enabled record of entityName by the number in the row's fieldName entry. For
     * bos_org it also needs a bos_org_structure row for that org with isfreeze false, so a frozen
     * org gets the same "number does not exist" message. Returns null when the record is found.
     */
    private String validateNumber(ImportBillData data, String fieldName, String entityName, String showName) {
        String validMsg = "";
        // 校验外层实体字段
        String number = data.getData().getJSONObject(fieldName).getString("number");
        QFilter qfNumber = new QFilter("number", "=", number);
        QFilter qfEnable = new QFilter("enable", "=", true);
        DynamicObject DO = QueryServiceHelper.queryOne(entityName, "id", new QFilter[]{qfNumber, qfEnable});
        // 增加封存校验
        if ("bos_org".equals(entityName) && DO != null) {
            // 若果组织已经启用，需要检查是否封存（注意，如果不指定 isfreeze 的值会把两种都查出来）
            QFilter isFreezeFilter = new QFilter("org", "=", DO.getLong("id")).and("isfreeze", "=", false);
            // When no unfrozen structure row exists, DO becomes null and the row fails below.
            DO = QueryServiceHelper.queryOne("bos_org_structure", "id", new QFilter[]{isFreezeFilter});
        }
        if (null == DO) {
            validMsg = String.format(ResManager.loadKDString("此条数据中的%s编号不存在, 请修改正确后再导入", "PersonReimCtlImportDataOp_15", "fi-er-opplugin", new Object[0]), showName);
            logger.info("此条数据中的" + showName + "编号不存在, 这条数据导入失败:" + JSONObject.toJSONString(data.getData()));
            return validMsg;
        }
        return null;
    }

    /**
     * 获取不同类型基础数据编码
     */
    private String getBasedataNumber(ImportBillData data, String fieldName) {
        // Supplies the company, employee and currency numbers for the duplicate key and the
        // stored-record query.
        return data.getData().getJSONObject(fieldName).getString("number");
    }


    /**
     * Offers the id field as the only choice for matching rows when overriding.
     */
    @Override
    public List<ComboItem> getOverrideFieldsConfig() {
        return Lists.newArrayList(new ComboItem(new LocaleString(ResManager.loadKDString("内码", "PersonReimCtlImportDataOp_17", "fi-er-opplugin", new Object[0])), "id"));
    }

    /**
     * id is the same field that validBillData sets on rows matching a stored record.
     */
    @Override
    public String getDefaultKeyFields() {
        return "id";
    }

    /**
     * Returns the single entry "keyfields" as the default lock list.
     */
    @Override
    public List<String> getDefaultLockUIs() {
        return Lists.newArrayList("keyfields");
    }
}
