package kd.fi.er.business.trip.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One line of a supplier's settlement (对账单明细): the order it settles, its batch, and the
 * company and personal amounts. The kinds are those of {@link AbstractOrderModel}.
 */
public abstract class AbstractCheckingBillDetailModel {
    /** A a line settling an order (订单). */
    public enum OrderSort { A }

    private String server;
    private int accountID;
    private String oaBillNum;
    private String orderNum;
    private String parentordernum;
    private String orderstatus;
    private String batchno;
    private String subBatchno;
    private String sourceBookedId;
    private String bookedname;
    private String passeger;
    private String passegerName;
    private Date happendDate;
    private Date orderDate;
    private BigDecimal totalAmount;
    private BigDecimal serviceFee;
    private BigDecimal dealAmount;
    private BigDecimal personalFee;
    /** 1 the company pays the service fee, 0 the person does. */
    private String serviceFeePaytype;
    private AbstractOrderModel.OperationType operationType;
    private AbstractOrderModel.OrderNatrue orderNatrue;
    private AbstractOrderModel.OrderType orderType;
    private AbstractOrderModel.ProductType productType;
    private OrderSort orderSort;

    public void setServer(String server) {
        this.server = server;
    }

    public void setAccountID(int accountID) {
        this.accountID = accountID;
    }

    public void setOaBillNum(String oaBillNum) {
        this.oaBillNum = oaBillNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setParentordernum(String parentordernum) {
        this.parentordernum = parentordernum;
    }

    public void setOrderstatus(String orderstatus) {
        this.orderstatus = orderstatus;
    }

    public void setBatchno(String batchno) {
        this.batchno = batchno;
    }

    public void setSubBatchno(String subBatchno) {
        this.subBatchno = subBatchno;
    }

    public void setSourceBookedId(String sourceBookedId) {
        this.sourceBookedId = sourceBookedId;
    }

    public void setBookedname(String bookedname) {
        this.bookedname = bookedname;
    }

    public void setPasseger(String passeger) {
        this.passeger = passeger;
    }

    public void setPassegerName(String passegerName) {
        this.passegerName = passegerName;
    }

    public void setHappendDate(Date happendDate) {
        this.happendDate = happendDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public void setDealAmount(BigDecimal dealAmount) {
        this.dealAmount = dealAmount;
    }

    public void setPersonalFee(BigDecimal personalFee) {
        this.personalFee = personalFee;
    }

    public void setServiceFeePaytype(String serviceFeePaytype) {
        this.serviceFeePaytype = serviceFeePaytype;
    }

    public void setOperationType(AbstractOrderModel.OperationType operationType) {
        this.operationType = operationType;
    }

    public void setOrderNatrue(AbstractOrderModel.OrderNatrue orderNatrue) {
        this.orderNatrue = orderNatrue;
    }

    public void setOrderType(AbstractOrderModel.OrderType orderType) {
        this.orderType = orderType;
    }

    public void setProductType(AbstractOrderModel.ProductType productType) {
        this.productType = productType;
    }

    public void setOrderSort(OrderSort orderSort) {
        this.orderSort = orderSort;
    }
}
