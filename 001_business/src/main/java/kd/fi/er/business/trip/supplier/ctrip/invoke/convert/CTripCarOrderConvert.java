/*
 * Turns one Ctrip car order, given as a fastjson object, into a list holding at most one vehicle
 * order model. The BasicInfo section is checked first. The list is empty when BasicInfo is
 * missing, when PaymentType is not ACCNT, or when OrderStatus differs from the key of status G.
 * Orders that pass are filled from BasicInfo, PassengerInfo and OrderProduct. getCarControlType
 * joins the car control codes, and two small mappers turn payment and fee codes into enums.
 */
package kd.fi.er.business.trip.supplier.ctrip.invoke.convert;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.VehicleOrderModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

// 携程车票订单
public class CTripCarOrderConvert {
	// Log
	private static final Log logger = LogFactory.getLog(CTripCarOrderConvert.class);

	private static String ACCNT = "ACCNT";

	/**
	 * 携程用车订单json转换为订单模型
	 * 
	 * @param carObj
	 * @return
	 * @throws CloneNotSupportedException
	 */
	public static List<AbstractOrderModel> convert(JSONObject carObj) throws CloneNotSupportedException {
		// This list is filled only on the success path; each early exit returns a fresh empty
		// list, dropping the fields already set on the model.
		List<AbstractOrderModel> carList = new ArrayList<AbstractOrderModel>(4);

		VehicleOrderModel orderModel = new VehicleOrderModel();
		JSONObject basicInfo = carObj.getJSONObject("BasicInfo");
		if (basicInfo == null) {
			return new ArrayList<AbstractOrderModel>();
		}

		orderModel.setOrderNum(basicInfo.getString("OrderId"));
		orderModel.setParentOrderNum(basicInfo.getString("OrderId"));
		orderModel.setOrderDate(basicInfo.getDate("CreateTime"));
		orderModel.setServer(Supplier.XIECHENG.name());
		orderModel.setOrderType(AbstractOrderModel.OrderType.O);
		orderModel.setOaBillNum(basicInfo.getString("JouneryID"));
		orderModel.setOrderSort(AbstractOrderModel.OrderSort.A);
		orderModel.setOrderNatrue(toOrderNatrue(basicInfo.getString("FeeType")));// OrderNatrueA消费OrderNatrueB退票

		// 只处理支付方式为ACCNT的订单
		if(!ACCNT.equals(basicInfo.getString("PaymentType"))){
			return new ArrayList<AbstractOrderModel>();
		}
		
		String orderStatus = basicInfo.getString("OrderStatus");
		logger.info("商旅集成,携程订单,订单状态：" + orderStatus);
		// Only orders whose status equals the G key go on; others are dropped after their status
		// is logged.
		if (!VehicleOrderModel.OrderStatus.G.getKey().equals(orderStatus)) {
			return new ArrayList<AbstractOrderModel>();
		}

		// Because non-ACCNT orders have already returned, this mapping always yields A here.
		orderModel.setProductType(toProductType(basicInfo.getString("PaymentType")));
		orderModel.setBooknum(basicInfo.getString("PreEmployeeID"));
		// 关于预定人
		orderModel.setSourceBookedId(basicInfo.getString("PreEmployeeID"));// 员工ID
		orderModel.setBookedname(basicInfo.getString("PreEmployeeName"));// 员工姓名

		// 关于发生日期及行程附费
		JSONArray paymentInfoList = carObj.getJSONArray("PaymentInfoList");
		// Only the presence of PaymentInfoList is checked, never its contents; without it the
		// happened date and deal amount stay unset.
		if (paymentInfoList != null) {
			orderModel.setHappendDate(basicInfo.getDate("CreateTime"));
			orderModel.setDealAmount(BigDecimal.ZERO);
		}

		orderModel.setOperationType(AbstractOrderModel.OperationType.C);// 操作类型放在后面
		orderModel.setOrderStatus(
				ConvertUtil.getEnum(orderStatus, VehicleOrderModel.OrderStatus.class));
		orderModel.setPaymentStatus(ConvertUtil.getEnum(basicInfo.getString("PaymentStatus"),
				VehicleOrderModel.PaymentStatus.class));
		orderModel.setTotalAmount(ConvertUtil.getOrderAmountInit());
		orderModel.setServiceFee(BigDecimal.ZERO);
		orderModel.setPasseger(basicInfo.getString("EmployeeId"));
		// PassengerInfo, OrderProduct, and the DepartAddress, ArriveAddress, Vendor and Vehicle
		// objects inside OrderProduct are dereferenced directly, so a missing one throws
		// NullPointerException.
		orderModel.setPassegername(carObj.getJSONObject("PassengerInfo").getString("PassengerName"));
		JSONObject orderProduct = carObj.getJSONObject("OrderProduct");// 订单产品
		orderModel.setUseTime(
				TripCommonUtil.convertToDate(orderProduct.getString("UseTime")));// 用车时间
		orderModel.setDepartAddress(
				orderProduct.getJSONObject("DepartAddress").getString("Address"));// 出发地址
		orderModel.setArriveAddress(
				orderProduct.getJSONObject("ArriveAddress").getString("Address"));// 到达地址
		orderModel.setVendorName(orderProduct.getJSONObject("Vendor").getString("VendorName"));// 供应商
		orderModel.setVehicleType(ConvertUtil.getEnum(
				orderProduct.getJSONObject("Vehicle").getString("VehicleId"),
				VehicleOrderModel.VehicleType.class));// 车型枚举
		orderModel.setCityName(orderProduct.getJSONObject("DepartAddress").getString("CityName"));

		orderModel.setCarControlType(
				getCarControlType(orderProduct.getJSONArray("CarQuickControlList")));

		orderModel.setDistance(orderProduct.getString("NormalDistance"));//订单行程距离
		carList.add(orderModel);
		return carList;
	}

	/**
	 * 携程车辆约束信息转换
	 *
	 * @param jsonArray
	 * @return
	 */
	private static String getCarControlType(JSONArray jsonArray) {
		if (jsonArray != null) {
			StringBuilder sb = new StringBuilder();
			for (Iterator<Object> iterator = jsonArray.iterator(); iterator.hasNext();) {
				// Each element is cast to JSONObject, so a non-object entry throws
				// ClassCastException, and an entry without CarControlType appends the text "null".
				JSONObject next = (JSONObject) iterator.next();
				sb.append(next.getString("CarControlType")).append('-');
			}
			// Drops the trailing dash, so codes A and B give "A-B". An empty array gives "", while
			// a missing array gives null.
			return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
		}
		return null;
	}

	/**
	 * 支付方式转换为产品类型
	 * 
	 * @param paymentType
	 * @return
	 */

	private static AbstractOrderModel.ProductType toProductType(String paymentType) {
		return ACCNT.equals(paymentType) ? AbstractOrderModel.ProductType.A : AbstractOrderModel.ProductType.B;
	}

	/**
	 * 枚举类转换1消费，2退票
	 *
	 * @param feeType
	 * @return
	 */

	private static AbstractOrderModel.OrderNatrue toOrderNatrue(String feeType) {
		// Only "C" maps to A; every other value, null included, maps to B.
		return "C".equals(feeType) ? AbstractOrderModel.OrderNatrue.A : AbstractOrderModel.OrderNatrue.B;
	}

}
