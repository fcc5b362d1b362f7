/*
 * Looks up a user's credit archive through the task service and either formats its level and score
 * as display text or opens a form for it. Each public lookup builds a parameter map under the
 * userid, entitynumber and billentity keys. The text path and the ID path both go through
 * getCreditInfoByTask, which calls the remote service, parses its JSON reply and deserializes the
 * first task_creditfiles object. A failed or empty lookup yields an empty string or null rather
 * than an exception. The show methods open the archive form as a dialog by primary key, or open a
 * control form inside a given container, keyed by user id.
 */
package kd.fi.er.business.servicehelper;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;

import org.apache.commons.lang.StringUtils;

public class CreditLevelServiceHelper {
    /**
     * Keys of the parameter map sent to the task service; the deprecated overloads fill only the
     * user key, the view-based ones fill all three.
     */
    private static final String USER_ID = "userid";//用户id
    private static final String ENTITY_NUMBER = "entitynumber";//单据标识
    private static final String BILL_ENTITY = "billentity";//单据实体

    private CreditLevelServiceHelper() {
    }

    private static Log logger = LogFactory.getLog(
            CreditLevelServiceHelper.class);

    /**
     * @Description: 根据用户id查询
     * @Param [userId]
     * @return java.lang.String
     */
    @Deprecated
    public static String getCreditLevelByTask(final Object userId) {
        Map<String, Object> param = new HashMap<>();
        param.put(USER_ID, userId);
        return getCreditLevelByParam(param);
    }

    /**
     * @Description: 根据用户id、单据视图查询
     * @Param [userId, view]
     * @return java.lang.String
     */
    public static String getCreditLevelByUserAndView(final Object userId, final IFormView view) {
        // The bill's entity name is sent as the entity number, with a trailing _ssc removed from
        // er_ names, so er_x_ssc becomes er_x; names without the er_ prefix keep the suffix.
        DynamicObject dataEntity = view.getModel().getDataEntity();
        String entityNumber = dataEntity.getDataEntityType().getName();
        if (entityNumber.startsWith("er_") && entityNumber.endsWith("_ssc")) {
            entityNumber = entityNumber.substring(0, entityNumber.lastIndexOf("_ssc"));// 去掉"_ssc"后缀
        }
        Map<String, Object> param = new HashMap<>();
        param.put(USER_ID, userId);
        param.put(ENTITY_NUMBER, entityNumber);
        // The whole data entity travels with the request, not just its id.
        param.put(BILL_ENTITY, dataEntity);
        return getCreditLevelByParam(param);
    }

    /**
     * @Description: 根据ExtMap查询
     * @Param [param]
     * @return java.lang.String
     */
    private static String getCreditLevelByParam(final Map<String, Object> param) {
        // Stays empty when no archive is found or the lookup failed, so callers can display the
        // result directly.
        String creditLeveInfo = "";
        DynamicObject userArchive = getCreditInfoByTask(param);
        if (userArchive != null) {
            String curLevName = userArchive.getString("creditlevel.name");
            // One decimal place with ties rounded down: 87.25 shows as 87.2, and 87.26 as 87.3.
            BigDecimal curLevScoreBG = userArchive.getBigDecimal("creditvalue")
                    .setScale(1, BigDecimal.ROUND_HALF_DOWN);
            // The localized template takes the level name as its first argument and the score as
            // its second.
            creditLeveInfo = String.format(ResManager.loadKDString("%1$s 分数:%2$s",
                "CreditLevelServiceHelper_3", "fi-er-business", new Object[0]), curLevName, curLevScoreBG);
        }
        return creditLeveInfo;
    }

    /**
     * @Description: 根据查询参数，调用任务服务获取信用档案
     * @Param [param]
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    private static DynamicObject getCreditInfoByTask(final Map<String, Object> param) {
        String msg = "";
        DynamicObject creditInfo = null;
        try {
            // The service receives the map as its single argument and answers with a JSON string.
            msg = (String) DispatchServiceHelper.invokeBizService("ssc", "task",
                    "ITaskService", "getCreditInfoByUserId", new Object[]{param});
            logger.info("getCreditInfoByUserId - end");
            Map<String, Object> creditMap = (Map<String, Object>) JSONObject.parse(msg);
            // The creditinfo field holds the serialized archive objects, which are read back
            // against the task_creditfiles entity type; only the first deserialized object is
            // used.
            String credit = String.valueOf(creditMap.get("creditinfo"));
            if (StringUtils.isEmpty(credit)) {
                return creditInfo;
            } else {
                MainEntityType type = EntityMetadataCache.getDataEntityType("task_creditfiles");
                Object[] userArchives = DynamicObjectSerializeUtil.deserialize(credit, type);
                if (userArchives == null || userArchives.length == 0) {
                    return creditInfo;
                }
                creditInfo = (DynamicObject) userArchives[0];
                return creditInfo;
            }

        } catch (Exception e) {
            // Any failure, including a reply that does not parse, is logged with the raw reply and
            // ends in a null result.
            logger.error("getCreditLevelByTask_msg:" + msg, e);
        }
        return creditInfo;
    }

    /**
     * @Description: 显示信用档案表单
     * @Param [view, userId]
     * @return void
     */
    public static void showCreditFilesForm(final IFormView view, final String userId) {
        // An empty id and an archive that cannot be found produce the same message, filled with
        // the given id.
        if (kd.bos.util.StringUtils.isEmpty(userId)) {
            view.showMessage(String.format(ResManager.loadKDString("未查询到编号%s的信用档案。",
                    "CreditLevelServiceHelper_1", "fi-er-business", new Object[0]), userId));
        } else {
            // The view-based lookup uses the view's entity id as the entity number, without the
            // _ssc handling done for the credit-level text.
            Object id = getCreditFilesID(userId, view);
            if (id == null || StringUtils.isEmpty(id.toString())) {
                view.showMessage(String.format(ResManager.loadKDString("未查询到编号%s的信用档案。",
                        "CreditLevelServiceHelper_1", "fi-er-business", new Object[0]), userId));
            } else {
                BillShowParameter parameter = new BillShowParameter();
                parameter.setFormId("task_creditfiles");// 带出单据标识
                parameter.getOpenStyle().setShowType(ShowType.Modal);// 模态
                parameter.setCaption(ResManager.loadKDString("信用档案",
                        "CreditLevelServiceHelper_2", "fi-er-business", new Object[0]));
                // Opened in view status, so the archive cannot be edited from this dialog.
                parameter.setStatus(OperationStatus.VIEW);
                parameter.setPkId(id);// 主键
                parameter.setHasRight(true);// 不校验权限
                // The custom params mark the caller as the task list and pass the calling page id
                // to the opened form.
                Map<String, Object> map = new HashMap<>();
                // 来源于列表
                map.put("fromwhere", "tasklist");
                map.put("pageid", view.getPageId());
                parameter.setCustomParams(map);
                view.showForm(parameter);
            }
        }
    }

    /**
     * @Description: 根据用户id取信用档案ID
     * @Param [userId]
     * @return java.lang.Object
     */

    @Deprecated
    public static Object getCreditFilesID(final Object userId) {
        Map<String, Object> param = new HashMap<>();
        param.put(USER_ID, userId);
        return getCreditFilesID(param);
    }

    /**
     * @Description: 根据用户id、单据视图取信用档案ID
     * @Param [userId, view]
     * @return java.lang.Object
     */
    public static Object getCreditFilesID(final Object userId, final IFormView view) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        String entitynumber = view.getEntityId();
        Map<String, Object> param = new HashMap<>();
        param.put(USER_ID, userId);
        param.put(ENTITY_NUMBER, entitynumber);
        param.put(BILL_ENTITY, dataEntity);
        return getCreditFilesID(param);
    }

    /**
     * @Description: 根据ExtMap取信用档案ID
     * @Param [param]
     * @return java.lang.Object
     */
    private static Object getCreditFilesID(final Map<String, Object> param) {
        DynamicObject creditInfo = getCreditInfoByTask(param);
        // Returns the archive's primary key, or null whenever the lookup returned nothing.
        return creditInfo == null ? null : creditInfo.getPkValue();
    }

    /**
     * 根据单据上的申请人，展现信用严管控制值
     * @param view 视图
     * @param userid 申请人id
     * @param targetContainerNum 目标容器标识
     * */
    public static void showCreditInfoForm(final IFormView view, final long userid, final String targetContainerNum) {
        // Embeds the control form in view mode inside the container named by targetContainerNum
        // instead of opening a dialog; the form gets only the user id through its custom params
        // and no primary key.
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("task_creditfilecontrol");// 带出单据标识
        parameter.getOpenStyle().setTargetKey(targetContainerNum);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setHasRight(true);// 不校验权限
        Map<String, Object> map = new HashMap<>();
        map.put("userid", userid);
        parameter.setCustomParams(map);
        view.showForm(parameter);
    }
}
