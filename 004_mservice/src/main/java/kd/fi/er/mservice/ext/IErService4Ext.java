package kd.fi.er.mservice.ext;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * er业务深度扩展接口，尽量使用其他获取方式
 * <p>
 * 注意接口不要修改
 *
 */
public interface IErService4Ext {
	/**
	 * 获取构造报销，申请单 ， 冲借款 数据map，只能进行初始化等赋值动作
	 * 
	 * @param view
	 *            当前单据视图
	 * @param billMap
	 *            初始化数据map
	 */
	default void initNewDataMap(IFormView view, Map<String, Object> billMap) {
		
	}
	
	/**
	 * 校验金额是否占用控件
	 * @param dataEntity
	 *            单据数据实体
	 * @return true:校验 false:不校验，默认校验
	 */
	default boolean amountControl(DynamicObject dataEntity) {
		// The default keeps the amount check on; override and return false to skip it.
		return true;
	}
	
	/**
	 * 费用单据：改变应收金额计算方式
	 * @param model
	 *            datamodel
	 * @return 默认true
	 */
	default boolean changeReciveAmount(IDataModel model) {
		return true;
	}
	
	/**
	 * 上游付款申请单汇总时，本次申请金额计算规则扩展
	 * @param dataModel
	 *            单据模型
	 * @param writeOffType
	 *            冲销类型
	 * @param orgiPayAmount
	 *            原付款金额
	 * @param currPayAmount
	 *            本次付款金额
	 * @return 计算结果，默认null
	 */
    default Object payamountCalc(IBillModel dataModel, String writeOffType,
			BigDecimal orgiPayAmount, BigDecimal currPayAmount) {
		// Null means no extended amount is supplied, so callers must accept null.
		return null;
	}
	
	/**
	 * 流程扩展点，用于扩展
	 * @param model
	 *            datamodel
	 * @return 默认空字符串
	 */
	default String extendHandle(IDataModel model) {
		// The default is an empty string, not null, so callers can compare it without a null
		// check.
		return "";
	}
}
