/*
 * Turns one Ctrip car settlement record, given as a fastjson object, into a list holding at most
 * one vehicle reconciliation detail. The record's SettlementBaseInfo decides the path: a
 * ProductType other than 4 yields an empty list. Otherwise the OrderBaseInfo, CorpInfo and
 * QuickProductInfo sections of OrderDetail fill the descriptive fields. The happened date comes
 * from the settlement create time unless a sync switch says to read it from the batch number.
 * Amounts are then split by SelType, with M handled as company-billed and N as personally paid,
 * and toCarProductType maps the same code to the product type.
 */
package kd.fi.er.business.trip.supplier.ctrip.invoke.convert;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.VehicleCheckingBillDetailModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;

public class CTripCarCheckingDetailConvert {

	/**
	 * 携程用车结算明细json转换为对账明细
	 * 
	 * @param settlementInfoDetailObject
	 * @return
	 */
	public static List<VehicleCheckingBillDetailModel> convert(JSONObject settlementInfoDetailObject) {
		// The list is returned even when no detail is built, so a skipped record gives an empty
		// list rather than null.
		List<VehicleCheckingBillDetailModel> detailsList = new ArrayList<VehicleCheckingBillDetailModel>(4);

		VehicleCheckingBillDetailModel vehicleCheckingBillDetailModel = new VehicleCheckingBillDetailModel();

		// SettlementBaseInfo is required: without it this is null and reading ProductType throws
		// NullPointerException.
		JSONObject settlementBaseInfo = settlementInfoDetailObject.getJSONObject("SettlementBaseInfo");
		// A missing ProductType reads as 0, so such a record is skipped like any type other than
		// 4.
		int productType = settlementBaseInfo.getIntValue("ProductType");

		if (productType != 4) {
			return detailsList;
		}

		// Past the type check, OrderDetail and all three of its sections are dereferenced below,
		// so each must be present.
		JSONObject orderDetail = settlementInfoDetailObject.getJSONObject("OrderDetail");
		JSONObject carOrderBaseInfo = orderDetail.getJSONObject("OrderBaseInfo");
		JSONObject carOrderCorpInfo = orderDetail.getJSONObject("CorpInfo");
		JSONObject carOrderQuickProductInfo = orderDetail.getJSONObject("QuickProductInfo");
		// 基本信息
		vehicleCheckingBillDetailModel.setServer(Supplier.XIECHENG.name());
		vehicleCheckingBillDetailModel.setAccountID(carOrderCorpInfo.getIntValue("AccountId"));
		// This value does not survive: the CorpInfo JouneryId is written to the same field further
		// down, and that is what the detail finally holds.
		vehicleCheckingBillDetailModel.setOaBillNum(carOrderBaseInfo.getString("CorpTravelEndorsementId"));
		vehicleCheckingBillDetailModel.setOperationType(AbstractOrderModel.OperationType.C);
		vehicleCheckingBillDetailModel.setOrderstatus(carOrderBaseInfo.getString("OrderStatus"));
		String createTimeStr = settlementBaseInfo.getString("CreateTime");
		Date createTime = TripCommonUtil.strToDate(createTimeStr, "yyyy-MM-dd HH:mm:ss");
		String orderDateStr = carOrderBaseInfo.getString("OrderDate");
		Date orderDate = TripCommonUtil.strToDate(orderDateStr, "yyyy-MM-dd HH:mm:ss");
		// The settlement create time is the default happened date, and the batch-number branch
		// below may replace it.
		vehicleCheckingBillDetailModel.setHappendDate(createTime);
		// 配置ttrip_period_value（默认true）关闭时，发生日期取对账批次号最后一个"_"后的yyyyMMdd日期
		boolean periodConfig = TripSyncConfigUtil.getBoolean("ttrip_period_value", Boolean.TRUE);

		if (!periodConfig) {
			if (settlementBaseInfo.containsKey("BatchNo")
					&& settlementBaseInfo.getString("BatchNo").contains("_")) {
				// Only the segment after the final underscore counts, so earlier underscores in
				// the batch number are ignored.
				String date = settlementBaseInfo.getString("BatchNo")
						.substring(settlementBaseInfo.getString("BatchNo").lastIndexOf("_") + 1);
				// A segment of any other length keeps the create time, while eight characters that
				// are not all digits make Integer.parseInt throw NumberFormatException.
				if (date.length() == 8) {
					// Cleared first, so the date is taken at midnight. Month is zero-based, so a
					// suffix month of 03 becomes Calendar month 2.
					Calendar cal = Calendar.getInstance(); // 同样返回一个默认初始化的日历对象
					cal.clear();
					cal.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1,
							Integer.parseInt(date.substring(6, 8)));
					vehicleCheckingBillDetailModel.setHappendDate(cal.getTime());
				}
			}
		}

		vehicleCheckingBillDetailModel.setOrderDate(orderDate);
		vehicleCheckingBillDetailModel.setOrderNatrue(AbstractOrderModel.OrderNatrue.A);// 单据是否消费/退票，带出默认为消费
		vehicleCheckingBillDetailModel.setOrderSort(AbstractCheckingBillDetailModel.OrderSort.A);// 携程为订单
		vehicleCheckingBillDetailModel.setOrderNum(carOrderBaseInfo.getString("OrderID"));
		vehicleCheckingBillDetailModel.setParentordernum(carOrderBaseInfo.getString("OrderID"));
		vehicleCheckingBillDetailModel.setOrderType(AbstractOrderModel.OrderType.O);
		// Set from SelType here; the N branch below sets B again, which is the value this mapping
		// already gives for N.
		vehicleCheckingBillDetailModel.setProductType(toCarProductType(settlementBaseInfo.getString("SelType")));
		vehicleCheckingBillDetailModel.setBatchno(settlementBaseInfo.getString("BatchNo"));// 批次号
		vehicleCheckingBillDetailModel.setSubBatchno(settlementBaseInfo.getString("SubAccCheckBatchNo"));
		// PreEmployeeID fills both the booker id and the passenger, and UserName below fills both
		// names, so booker and passenger always match on these fields.
		vehicleCheckingBillDetailModel.setSourceBookedId(carOrderBaseInfo.getString("PreEmployeeID"));// 员工id，预定人员
		vehicleCheckingBillDetailModel.setPasseger(carOrderBaseInfo.getString("PreEmployeeID"));// 员工id，乘车人
		vehicleCheckingBillDetailModel
				.setCityName(carOrderQuickProductInfo.getString("DepartureCityName"));
		vehicleCheckingBillDetailModel
				.setDepartAddress(carOrderQuickProductInfo.getString("DepartureAddressDetail")); // 出发地址
		vehicleCheckingBillDetailModel.setArriveAddress(
				carOrderQuickProductInfo.getString("ArrivalAddressDetail"));// 到达地址
		String serviceBeginTimeStr = carOrderQuickProductInfo.getString("ServiceBeginTime");
		String serviceEndTimeStr = carOrderQuickProductInfo.getString("ServiceEndTime");
		String useTimeStr = carOrderQuickProductInfo.getString("UseTime");
		// The service times are parsed with a millisecond pattern, unlike the second-precision
		// pattern used for the settlement and order dates above.
		Date serviceBeginTime = TripCommonUtil.strToDate(serviceBeginTimeStr,
				"yyyy-MM-dd HH:mm:ss.SSS");
		Date serviceEndTime = TripCommonUtil.strToDate(serviceEndTimeStr, "yyyy-MM-dd HH:mm:ss.SSS");
		Date useTime = TripCommonUtil.strToDate(useTimeStr, "yyyy-MM-dd HH:mm:ss.SSS");
		vehicleCheckingBillDetailModel.setServiceBeginTime(serviceBeginTime);// 开始时间
		vehicleCheckingBillDetailModel.setServiceEndTime(serviceEndTime);// 结束时间
		vehicleCheckingBillDetailModel.setUseTime(useTime);// 用车时间
		vehicleCheckingBillDetailModel.setOaBillNum(carOrderCorpInfo.getString("JouneryId"));
		vehicleCheckingBillDetailModel.setBookedname(carOrderBaseInfo.getString("UserName"));
		vehicleCheckingBillDetailModel.setPassegerName(carOrderBaseInfo.getString("UserName"));

		// getBigDecimal gives null for an absent key, so in the M branch a missing
		// RealAmountHasPost throws at setScale.
		BigDecimal amount = settlementBaseInfo.getBigDecimal("RealAmountHasPost");
		if ("M".equals(settlementBaseInfo.getString("SelType"))) { // 级联
			vehicleCheckingBillDetailModel.setTotalAmount(amount.setScale(2, BigDecimal.ROUND_HALF_UP));// 订单总金额

			// This sum is not rounded, unlike the total and deal amounts, so its scale follows the
			// inputs; for example, ServerFee 5, PostServiceFee 3 and ExpressFee 0 give 8.
			vehicleCheckingBillDetailModel.setServiceFee(settlementBaseInfo.getBigDecimal("ServerFee")
					.add(settlementBaseInfo.getBigDecimal("PostServiceFee"))
					.add(settlementBaseInfo.getBigDecimal("ExpressFee")));// 服务费
			// Sums seven fee fields and rounds the result half-up to two places. Each key must be
			// present, since a null operand makes add throw. For example, Amount 50,
			// CarValueAddFee 0, CarAddTaxAmount 2, PenaltyFee 0, ServerFee 5, ExpressFee 0 and
			// PostServiceFee 3 give 60.00.
			vehicleCheckingBillDetailModel.setDealAmount(
					settlementBaseInfo.getBigDecimal("Amount")
							.add(settlementBaseInfo.getBigDecimal("CarValueAddFee"))
							.add(settlementBaseInfo.getBigDecimal("CarAddTaxAmount"))
							.add(settlementBaseInfo.getBigDecimal("PenaltyFee"))
							.add(settlementBaseInfo.getBigDecimal("ServerFee"))
							.add(settlementBaseInfo.getBigDecimal("ExpressFee"))
							.add(settlementBaseInfo.getBigDecimal("PostServiceFee"))
							.setScale(2, BigDecimal.ROUND_HALF_UP));// 交易金额
			// A missing key falls back to zero.
			BigDecimal personAmount = TypeUtils.castToBigDecimal(settlementBaseInfo.getOrDefault("PersonAmount",
					BigDecimal.ZERO));
			vehicleCheckingBillDetailModel
					.setPersonalFee(personAmount.setScale(2, BigDecimal.ROUND_HALF_UP));// 个人自付金额
			vehicleCheckingBillDetailModel.setServiceFeePaytype("1");// 服务费支付方式1企业支付0个人支付
		} else if ("N".equals(settlementBaseInfo.getString("SelType"))) { // 个人买单
			// Unlike the M branch, each value here is read through getOrDefault, so a missing key
			// counts as zero instead of failing.
			BigDecimal postServiceFee = TypeUtils.castToBigDecimal(settlementBaseInfo.getOrDefault("PostServiceFee",
					BigDecimal.ZERO));
			BigDecimal carAddTaxAmount = TypeUtils.castToBigDecimal(settlementBaseInfo
					.getOrDefault("CarAddTaxAmount", BigDecimal.ZERO));
			// The total is the post service fee plus tax, and the personal fee is the paid amount
			// minus that total. For example, RealAmountHasPost 45.5, PostServiceFee 3 and
			// CarAddTaxAmount 1.5 give a total of 4.50 and a personal fee of 41.00, with service
			// fee and deal amount both 3.00.
			BigDecimal totalAmount = postServiceFee.add(carAddTaxAmount);
			vehicleCheckingBillDetailModel.setTotalAmount(totalAmount.setScale(2, BigDecimal.ROUND_HALF_UP));
			BigDecimal realAmountHasPost = TypeUtils.castToBigDecimal(settlementBaseInfo
					.getOrDefault("RealAmountHasPost", BigDecimal.ZERO));
			vehicleCheckingBillDetailModel
					.setPersonalFee(realAmountHasPost.subtract(totalAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
			vehicleCheckingBillDetailModel
					.setServiceFee(postServiceFee.setScale(2, BigDecimal.ROUND_HALF_UP));// 服务费
			vehicleCheckingBillDetailModel
					.setDealAmount(postServiceFee.setScale(2, BigDecimal.ROUND_HALF_UP));// 交易金额
			vehicleCheckingBillDetailModel.setProductType(AbstractOrderModel.ProductType.B);
			vehicleCheckingBillDetailModel.setServiceFeePaytype("1");// 服务费支付方式1企业支付0个人支付
		}
		// A SelType other than M or N skips both branches, so the detail is still added with its
		// amount fields left unset.
		vehicleCheckingBillDetailModel.setDistance(carOrderQuickProductInfo.getString("NormalDistance"));//订单行程距离
		detailsList.add(vehicleCheckingBillDetailModel);

		return detailsList;
	}

	/**
	 * 枚举类转换
	 *
	 * @param selType
	 * @return
	 */
	private static AbstractOrderModel.ProductType toCarProductType(String selType) {
		// Only an exact "M" gives A; N, any other code and null all give B.
		return "M".equals(selType) ? AbstractOrderModel.ProductType.A : AbstractOrderModel.ProductType.B;// M企业级联
																			// N个人买单
	}

}
