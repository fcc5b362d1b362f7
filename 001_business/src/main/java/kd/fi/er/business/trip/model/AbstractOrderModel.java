package kd.fi.er.business.trip.model;

import java.math.BigDecimal;
import java.util.Date;

/** A supplier order turned into the common order form: what was booked, by whom, and its amounts. */
public abstract class AbstractOrderModel {
    /** How the sync treats the record: C creates it, or updates the one with its order number. */
    public enum OperationType { C }

    /** A 消费 (consumption), B 退票 (refund). */
    public enum OrderNatrue { A, B }

    /** O an order of the supplier's booking system. */
    public enum OrderType { O }

    /** A company-paid (公司支付), B personally paid (个人支付). */
    public enum ProductType { A, B }

    /** A an order (订单). */
    public enum OrderSort { A }

    private String orderNum;
    private String parentOrderNum;
    private String server;
    private String oaBillNum;
    private String booknum;
    private String sourceBookedId;
    private String bookedname;
    private String passeger;
    private String passegername;
    private Date orderDate;
    private Date happendDate;
    private BigDecimal dealAmount;
    private BigDecimal totalAmount;
    private BigDecimal serviceFee;
    private OrderType orderType;
    private OrderSort orderSort;
    private OrderNatrue orderNatrue;
    private ProductType productType;
    private OperationType operationType;

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setParentOrderNum(String parentOrderNum) {
        this.parentOrderNum = parentOrderNum;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setOaBillNum(String oaBillNum) {
        this.oaBillNum = oaBillNum;
    }

    public void setBooknum(String booknum) {
        this.booknum = booknum;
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

    public void setPassegername(String passegername) {
        this.passegername = passegername;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public void setHappendDate(Date happendDate) {
        this.happendDate = happendDate;
    }

    public void setDealAmount(BigDecimal dealAmount) {
        this.dealAmount = dealAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public void setOrderSort(OrderSort orderSort) {
        this.orderSort = orderSort;
    }

    public void setOrderNatrue(OrderNatrue orderNatrue) {
        this.orderNatrue = orderNatrue;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public void setOperationType(OperationType operationType) {
        this.operationType = operationType;
    }
}
