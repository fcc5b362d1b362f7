/*
 * Confirms supplier checking bills for the two supported trip suppliers by calling their
 * confirmation APIs while the operation is validated, then records the outcome locally. The
 * validator reduces the selected bills to base bill numbers (the part before "-"), loads every
 * stored suffixed row for those numbers, and groups the rows by base number. It builds one request
 * body per group, sends the batch, and receives a map from base number to either "success" or an
 * error text. Successful rows get status "3" and are saved, and failed selected bills receive
 * validation error messages.
 */
package kd.fi.er.opplugin.trip.checking;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.didi.systemexternal.DiDiServiceUtil;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TravelNoOneSync;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;
import kd.fi.er.common.ExternalConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * onPreparePropertys must run first so that the selected entities carry server, billnum and
 * operationtype, which the validator reads.
 */
public class CheckingBillConfirmOp extends AbstractOperationServicePlugIn {

    /**
     * Separator between a base bill number and its suffix; every comparison and grouping step cuts
     * at its first occurrence.
     */
    private  String splitSign = "-";

    private static Log logger = LogFactory.getLog(CheckingBillConfirmOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("billnum");
        fieldKeys.add("billstatusname");
        fieldKeys.add("server");
        fieldKeys.add("operationtype");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // All supplier calls and status saves happen inside this validator, so confirmation runs
        // before the operation itself proceeds.
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] billEntitys = this.getDataEntities();
                String server = "";
                List<String> billExpressionList = Lists.newArrayListWithCapacity(16);
                Map<String, String> billNumAndBusinessTypeMap = Maps.newHashMapWithExpectedSize(16);

                // The helper fills both collections and returns the server of the last selected
                // bill whose server is non-empty; that single server drives the whole batch.
                server = buildFilter(billEntitys, server, billExpressionList, billNumAndBusinessTypeMap);

                // When no selected bill has a bill number, nothing is queried or sent and no
                // errors are added.
                if (CollectionUtils.isNotEmpty(billExpressionList)) {
                    QFilter qFilter = new QFilter("server", "=", server);
                    QFilter billNumFilter = null;

                    List<DynamicObject> needConfirmData;

                    // 账单号可能带有-后缀，需要like查询
                    int index = 0;
                    // Builds an OR of prefix LIKE clauses, one for each selected base number, and
                    // ANDs them with the server filter below.
                    for(String billNum : billExpressionList){

                        if(index == 0){
                            index++;
                            billNumFilter = QFilter.like("billnum", billNum);
                        }
                        if(index != 0){
                            billNumFilter.or(QFilter.like("billnum", billNum));
                        }

                    }
                    qFilter.and(billNumFilter);

                    // The prefix match also returns rows whose number merely starts with the base
                    // number, such as "B1001" for "B100"; the loop below removes them.
                    DynamicObject[] allSelectedListData = BusinessDataServiceHelper.load("er_checkingbill", "operationtype,id,settlementamount,server,billnum,billstatusname,formid",
                            new QFilter[]{qFilter});

                    Set<String> validateBillNums = billNumAndBusinessTypeMap.keySet();
                    needConfirmData = Arrays.stream(allSelectedListData).collect(Collectors.toList());

                    // Keeps a row only if its number with any suffix cut off equals a selected
                    // base number. For selected "B100", "B100" and "B100-1" stay while "B1001" is
                    // dropped.
                    for(String validateBillNum : validateBillNums){
                        List<DynamicObject> samePreBillNums = needConfirmData.stream().filter(row -> row.getString("billnum").startsWith(validateBillNum)).collect(Collectors.toList());
                        for(DynamicObject dynamicObject : samePreBillNums){
                            String billnum = dynamicObject.getString("billnum");

                            // 账单号如果包含-，去掉-之后的部分再比较
                            String newBillNum = "";
                            if(billnum.contains(splitSign)){
                                newBillNum = billnum.substring(0,billnum.indexOf(splitSign));
                            }else{
                                newBillNum = billnum;
                            }

                            if(newBillNum.equals(validateBillNum)){
                                continue;
                            }else{
                                needConfirmData.remove(dynamicObject);
                            }
                        }
                    }

                    allSelectedListData = needConfirmData.toArray(new DynamicObject[0]);


                    Map<String, String> resultMap;
                    // 将需要申请的单据进行 key=账单号，value = 单据 分组
                    Map<String, List<String>> formIdAndBillNumMap = Maps.newHashMapWithExpectedSize(16);
                    // Groups rows by base number and, as a side result, collects the full suffixed
                    // bill numbers of each form id, which groupCount needs.
                    Map<String, List<DynamicObject>> groupBillData = groupData(allSelectedListData, formIdAndBillNumMap);
                    Set<Map.Entry<String, List<DynamicObject>>> entries = groupBillData.entrySet();
                    // 总笔数统计
                    Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(16);
                    // 差旅壹号确认账单统计总笔数
                    if (Supplier.CHAILVYIHAO.name().equals(server)) {
                        // Only the CHAILVYIHAO request carries a consumption count, so the detail
                        // counts are queried only for that server.
                        Set<String> formIds = Arrays.stream(allSelectedListData).filter(dynamicObject -> dynamicObject != null
                                && StringUtils.isNotEmpty(dynamicObject.getString("formid"))).map(dynamicObject -> dynamicObject.getString("formid")).collect(Collectors.toSet());
                        countMap = groupCount(formIdAndBillNumMap, formIds);
                    }
                    JSONArray jsonArray = new JSONArray();

                    // Each map entry becomes one JSON body; the map's iteration order decides
                    // which DIDI bill is sent first.
                    for(Map.Entry<String, List<DynamicObject>> entry : entries ){
                        String billNum = entry.getKey();
                        List<DynamicObject> bills = entry.getValue();
                        if (Supplier.CHAILVYIHAO.name().equals(server)) {

                            // countMap has no entry for a base number when no detail rows were
                            // found, so the count passed may be null.
                            JSONObject jsonObject = buildTravelNoOneConfrimBodyParams(billNum, bills, countMap.get(billNum));

                            jsonArray.add(jsonObject);
                        } else if (Supplier.DIDI.name().equals(server)) {
                            // businessType comes from the selected bill's operationtype and was
                            // mapped in buildFilter.
                            String businessType = billNumAndBusinessTypeMap.get(billNum);
                            JSONObject jsonObject = buildDiDiConfrimBodyParams(billNum, businessType);

                            jsonArray.add(jsonObject);
                            // 滴滴一次只确认一条账单
                            break;
                        }
                    }

                    // Both steps expect resultMap to be keyed by base bill number, matching the
                    // keys used in the request bodies.
                    resultMap = sendRequest(server, jsonArray);
                    dealResultMap(billEntitys, server, allSelectedListData, resultMap);
                }
            }

            // Writes "3" as status on the loaded rows that succeeded and reports errors on the
            // selected entities that failed. An empty or null result map skips both saving and
            // error reporting.
            private void dealResultMap(ExtendedDataEntity[] billEntitys, String server, DynamicObject[] allSelectedListData, Map<String, String> resultMap) {
                if(resultMap == null || resultMap.isEmpty()){
                    return;
                }
                // 确认成功的单据状态需要更新
                for(DynamicObject dynamicObject : allSelectedListData){
                    // Every loaded row is mapped back to its base number, so all suffixed parts of
                    // a confirmed bill change status together.
                    String billnum = dynamicObject.getString("billnum");
                    if(billnum.contains(splitSign)){
                        billnum = billnum.substring(0,billnum.indexOf(splitSign));
                    }
                    String result = resultMap.get(billnum);
                    if(StringUtils.isNotEmpty(result) && result.equals("success")){
                        dynamicObject.set("billstatusname", "3");
                    }
                }
                // Saves every loaded row, including rows whose status stayed unchanged.
                SaveServiceHelper.save(allSelectedListData);

                // A selected bill with no entry in the map, such as a DIDI bill left out by the
                // one-bill limit, gets no error.
                for(ExtendedDataEntity billEntity : billEntitys){
                    DynamicObject bill = billEntity.getDataEntity();
                    String erpBillNum = bill.getString("billnum");
                    if ((Supplier.DIDI.name().equalsIgnoreCase(server) || Supplier.CHAILVYIHAO.name().equalsIgnoreCase(server)) &&
                            StringUtils.isNotEmpty(erpBillNum) && erpBillNum.contains(splitSign)) {
                        erpBillNum = erpBillNum.substring(0, erpBillNum.indexOf(splitSign));
                    }

                    // Only an explicit non-success text becomes an error, and that text comes from
                    // the supplier response or a localized failure message.
                    if (resultMap.containsKey(erpBillNum) && !"success".equals(resultMap.get(erpBillNum))) {
                        addErrorMessage(billEntity, resultMap.get(erpBillNum));
                    }
                }
            }
        });
    }

    /**
     * Collects a base number with a "%" pattern and a business type for each selected bill,
     * skipping bills without a number. For DIDI or CHAILVYIHAO, "B100-2" becomes "B100" with
     * pattern "B100%"; other servers keep the full number.
     */
    private String buildFilter(ExtendedDataEntity[] billEntitys, String server, List<String> billExpressionList, Map<String, String> billNumAndBusinessTypeMap) {
        for (ExtendedDataEntity billEntity : billEntitys) {
            DynamicObject bill = billEntity.getDataEntity();
            String serverName = bill.getString("server");
            String erpBillNum = bill.getString("billnum");
            if (StringUtils.isEmpty(erpBillNum)) {
                continue;
            }
            String operationtype = bill.getString("operationtype");
            if ((Supplier.DIDI.name().equalsIgnoreCase(serverName) || Supplier.CHAILVYIHAO.name().equalsIgnoreCase(serverName)) && erpBillNum.contains(splitSign)) {
                erpBillNum = erpBillNum.substring(0, erpBillNum.indexOf(splitSign));
            }
            // A later bill with a non-empty server overwrites the earlier value, so mixed
            // selections are treated as the last one's server.
            if (StringUtils.isNotEmpty(serverName)) {
                server = serverName;
            }

            billExpressionList.add(erpBillNum.concat("%"));
            // operationtype为3时business_type为0，否则为1
            if ("3".equals(operationtype)) {
                // A duplicate base number keeps the business type of the last bill processed.
                billNumAndBusinessTypeMap.put(erpBillNum, "0");
            } else {
                billNumAndBusinessTypeMap.put(erpBillNum, "1");
            }
        }
        return server;
    }

    /**
     * Counts detail records per base bill number by querying each form's entity on batchno, which
     * holds the full suffixed bill numbers.
     */
    private Map<String, Integer> groupCount(Map<String, List<String>> formIdAndBillNumMap, Set<String> formIds) {
        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(16);
        for (String formId : formIds) {
            List<String> billNums = formIdAndBillNumMap.get(formId);
            if (CollectionUtils.isEmpty(billNums)) {
                continue;
            }
            // Form ids without collected bill numbers, or whose query returns no rows, add nothing
            // to the counts.
            DynamicObjectCollection data = QueryServiceHelper.query(formId,
                    "id,batchno", new QFilter[]{new QFilter("batchno", "in", billNums)});
            if (data.isEmpty()) {
                continue;
            }
            // Rows are grouped by batchno and the group sizes are summed after the suffix is cut.
            // Batch "B100-1" with 3 rows and "B100-2" with 2 rows give B100 = 5.
            Map<String, List<DynamicObject>> detailCheckingBills = data.stream().collect(Collectors.groupingBy(k -> k.getString("batchno")));
            Set<Map.Entry<String, List<DynamicObject>>> entries = detailCheckingBills.entrySet();
            for (Map.Entry<String, List<DynamicObject>> entry : entries) {
                String key = entry.getKey();
                if(key.contains(splitSign)){
                    key = key.substring(0,key.indexOf(splitSign));
                }
                if (countMap.containsKey(key)) {
                    Integer count = countMap.get(key);
                    count = count + entry.getValue().size();
                    countMap.put(key, count);
                } else {
                    countMap.put(key, entry.getValue().size());
                }
            }
        }
        return countMap;
    }

    /*
     * 将所有单据按照key=账单号，value = 单据 分组
     * */
    private Map<String, List<DynamicObject>> groupData(DynamicObject[] allSelectedListData, Map<String, List<String>> formIdAndBillNumMap) {
        // Each list is created holding its first row, so every group passed on later has at least
        // one element.
        Map<String, List<DynamicObject>> groupBillData = Maps.newHashMapWithExpectedSize(16);
        for(DynamicObject dynamicObject : allSelectedListData){
            String billNum = dynamicObject.getString("billnum");
            if (StringUtils.isEmpty(billNum)) {
                continue;
            }
            if(billNum.contains(splitSign)){
                billNum = billNum.substring(0,billNum.indexOf(splitSign));
            }

            // 如果包含相同key的billNum，添加到同一个list
            if(groupBillData.containsKey(billNum)){
                groupBillData.get(billNum).add(dynamicObject);
            }else{
                List<DynamicObject> dataList = Lists.newArrayListWithCapacity(16);
                dataList.add(dynamicObject);
                groupBillData.put(billNum, dataList);
            }

            // The full billnum with its suffix is stored here because groupCount matches it
            // against batchno.
            String formId = dynamicObject.getString("formid");
            if (formIdAndBillNumMap.containsKey(formId)) {
                List<String> billNumList = formIdAndBillNumMap.get(formId);
                billNumList.add(dynamicObject.getString("billnum"));
            } else {
                List<String> billNumList = Lists.newArrayListWithCapacity(16);
                billNumList.add(dynamicObject.getString("billnum"));
                formIdAndBillNumMap.put(formId, billNumList);
            }
        }

        return groupBillData;
    }


    /**
     * Posts the prepared bodies to the supplier and turns the response into a map from base bill
     * number to "success" or an error text. An unknown server or an empty body array yields an
     * empty map.
     */
    private Map<String, String> sendRequest(String server, JSONArray jsonArray) {

        String errcodeKey = "";
        String errMsgKey = "errmsg";
        String responseData = "";

        if (!StringUtils.equalsAny(server, Supplier.CHAILVYIHAO.name(), Supplier.DIDI.name())) {
            return Maps.newHashMap();
        }
        if (jsonArray == null || jsonArray.size() == 0) {
            return Maps.newHashMap();
        }
        Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(16);

        switch (server) {
            case "CHAILVYIHAO":
                // 差旅壹号确认账单接口
                errcodeKey = "errcode";
                JSONObject jsonObject = new JSONObject();
                // CHAILVYIHAO receives all bodies in one call, wrapped with a login token under
                // "data".
                jsonObject.put("access_token", TravelNoOneSync.getLoginToken());
                jsonObject.put("data", jsonArray);
                logger.info("商旅集成,差旅壹号确认账单,上送数据postdata: "+ SerializationUtils.toJsonString(jsonArray));
                responseData = HttpServiceHelper.PostData(TripCommonUtil.getTravelNoOneApiUrl("batchConfirmCheckingBillUrlKey"), SerializationUtils.toJsonString(jsonObject));
                logger.info("差旅壹号确认账单返回{}", responseData);

                // A response that does not parse to an object leaves travelNoOneJson null, and
                // dealTravelNoOneResult then adds no entries.
                JSONObject travelNoOneJson = JSONObject.parseObject(responseData);
                dealTravelNoOneResult(jsonArray, errcodeKey, resultMap, travelNoOneJson);
                break;
            case "DIDI":
                // DIDI takes only the first body, which is the single bill put in by the loop in
                // validate.
                String postData = SerializationUtils.toJsonString(jsonArray.getJSONObject(0));
                // 滴滴确认账单接口
                errcodeKey = "errno";
                responseData = HttpServiceHelper.PostData(ExternalConstants.DIDIURLMAP.get("billConfirmKey"), postData);
                logger.info("滴滴确认账单返回{}", responseData);

                JSONObject didiJson = JSONObject.parseObject(responseData);
                JSONObject requestJson = JSONObject.parseObject(postData);
                // The result key is taken from the request, because the DIDI response is read only
                // for its code and message.
                String bill_id = requestJson.getString("bill_id");

                // A non-zero errno whose message says the bill is already confirmed counts as
                // success, so a repeated confirmation does not fail.
                if (didiJson != null && !didiJson.getString(errcodeKey).equals("0")) {
                    String errmsg = didiJson.getString("errmsg");
                    if(errmsg.contains(ResManager.loadKDString("已确认","OrderBillListForEM_11", "fi-er-formplugin", new Object[0]))){
                        resultMap.put(bill_id,"success");
                    }
                    else {
                        resultMap.put(bill_id, didiJson.getString(errMsgKey));
                    }
                }
                else if(didiJson != null && didiJson.getString(errcodeKey).equals("0")){
                    // A null DIDI response adds no entry, so that bill gets neither a status
                    // change nor an error.
                    resultMap.put(bill_id, "success");
                }
                break;
            default:
        }
        return resultMap;
    }

    /**
     * Fills resultMap for CHAILVYIHAO from the "result" object of the response, keyed by bill
     * number, with "left" marking success and "right" holding the message.
     */
    private void dealTravelNoOneResult(JSONArray jsonArray, String errcodeKey, Map<String, String> resultMap, JSONObject travelNoOneJson) {

        // The billNo values sent in the request are collected so that bills the response leaves
        // out can be marked as failed at the end.
        Set<String> billNoSet = Sets.newHashSetWithExpectedSize(16);
        for (int i = 0; i < jsonArray.size(); i++) {
            String billNo = jsonArray.getJSONObject(i).getString("billNo");
            billNoSet.add(billNo);
        }
        List<String> billNoList = new ArrayList<>(billNoSet);
        if (travelNoOneJson != null) {
            Object result = travelNoOneJson.get("result");
            // A response without "result" marks every requested bill as failed with the localized
            // message.
            if (result == null) {
                logger.info("返参解析异常{}", travelNoOneJson);
                for(String billNo : billNoList){
                    resultMap.put(billNo, String.format(ResManager.loadKDString("账单确认失败。", "CheckingBillConfirmOp_02",
                            "fi-er-formplugin", new Object[0]),billNo));
                }
                return;
            }

            // 视result是jsonObject
            Map<String, JSONObject> returnResultMap = (Map<String, JSONObject>) result;
            Set<Map.Entry<String, JSONObject>> entries = returnResultMap.entrySet();
            for (Map.Entry<String, JSONObject> entry : entries) {
                String billNo = entry.getKey();
                JSONObject value = entry.getValue();
                //确认账单返回success
                String left = value.getString("left");
                if ("true".equals(left)) {
                    resultMap.put(billNo, "success");
                } else {
                    //已确认/已锁定视为成功
                    String right = value.getString("right");
					// A bill the supplier reports as already confirmed or locked is treated as
					// confirmed.
					if(right.contains(ResManager.loadKDString("已确认","OrderBillListForEM_11", "fi-er-formplugin", new Object[0])) ||
							right.contains(ResManager.loadKDString("已锁定","CheckingBillConfirmOp_03", "fi-er-formplugin", new Object[0]))){
							resultMap.put(billNo, "success");
					}
                    else {
                        resultMap.put(billNo, right);
                    }
                }
            }

            // The requested numbers that are still missing after removing every answered key are
            // the bills the supplier did not answer.
            Set<String> resultBillNos = resultMap.keySet();

            billNoList.removeAll(resultBillNos);

            if(CollectionUtils.isNotEmpty(billNoList)){
                billNoList.forEach(v -> {
                    resultMap.put(v, ResManager.loadKDString("账单确认失败。", "CheckingBillConfirmOp_02",
                            "fi-er-formplugin", new Object[0]));
                });
            }
        }
    }

    /**
     * Builds one CHAILVYIHAO confirmation entry for a base bill number, with the corporation
     * number taken from the supplier's "orationid" setting and the current user as confirmer.
     */
    private JSONObject buildTravelNoOneConfrimBodyParams(String billNum, List<DynamicObject> dynamicObjects, Integer count) {
        Map<String, String> supplierMap = TripCommonUtil.getTripServiceInfo(Supplier.CHAILVYIHAO.name());
        String companyId = supplierMap.get("orationid");

        JSONObject dataObject = new JSONObject();
        dataObject.put("billNo", billNum);
        dataObject.put("confirmType", 1);
        dataObject.put("confirmState", 1);
        dataObject.put("corpConfirmName", RequestContext.get().getUserName());
        dataObject.put("corpNo", companyId);
        // 消费笔数、消费金额
        if(TripSyncConfigUtil.getBoolean("ttrip_orderbill_confirm")){
            dataObject.put("totalConsumeNum", count);
            // get() cannot fail here because each group from groupData holds at least one row.
            BigDecimal settlementAmount = dynamicObjects.stream().map(v -> v.getBigDecimal("settlementamount")).reduce(BigDecimal::add).get();
            // A sum that compares equal to zero, such as 0.00, is sent as plain BigDecimal.ZERO.
            dataObject.put("consumeMoney", BigDecimal.ZERO.compareTo(settlementAmount) == 0 ? BigDecimal.ZERO :settlementAmount);
        }
        return dataObject;
    }

    /**
     * Builds the signed DIDI confirmation body for one bill from the "appkey", "orationid" and
     * "reservedfield1" supplier settings.
     */
    private JSONObject buildDiDiConfrimBodyParams(String billNum, String businessType) {
        Map<String, String> supplierMap = TripCommonUtil.getTripServiceInfo(Supplier.DIDI.name());
        String client_id = supplierMap.get("appkey");
        String company_id = supplierMap.get("orationid");
        // DIDI expects the timestamp in seconds, so the milliseconds are divided by 1000.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        JSONObject jsonObject = new JSONObject();
        String signKey = supplierMap.get("reservedfield1");
        // A missing cached token aborts the whole validation with a business exception before any
        // request is sent.
        String access_token =  DiDiServiceUtil.getCacheToken(new Date());
        if(access_token == null){
            throw new KDBizException(ResManager.loadKDString("商旅集成，无法获取滴滴token，请检查配置。", "CheckingBillConfirmOp_12","fi-er-opplugin", new Object[0]));
        }

        jsonObject.put("bill_id", billNum);
        jsonObject.put("client_id", client_id);
        jsonObject.put("company_id", company_id);
        jsonObject.put("access_token", access_token);
        jsonObject.put("timestamp", timestamp);
        jsonObject.put("business_type", businessType);

        // The sign is computed over all fields placed so far, so every signed field must be set
        // before this call and "sign" only after it.
        String sign = DiDiServiceUtil.genSign(jsonObject, signKey);
        jsonObject.put("sign", sign);
        // 日志中不输出token
        JSONObject logObject = new JSONObject(new HashMap<>(jsonObject));
        logObject.remove("access_token");
        logger.info("商旅集成,滴滴确认账单,上送数据postdata: "+ SerializationUtils.toJsonString(logObject));
        return jsonObject;
    }
}
