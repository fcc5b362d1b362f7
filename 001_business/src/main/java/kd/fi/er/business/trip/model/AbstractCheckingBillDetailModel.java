package kd.fi.er.business.trip.model;

import java.math.BigDecimal;

/**
 * One line of a supplier's settlement (对账单明细): the order it settles (the common order form of
 * {@link AbstractOrderModel}), its batch, and the company and personal amounts.
 */
public abstract class AbstractCheckingBillDetailModel extends AbstractOrderModel {
    private int accountID;
    private String orderstatus;
    private String batchno;
    private String subBatchno;
    private BigDecimal personalFee;
    /** 1 the company pays the service fee, 0 the person does. */
    private String serviceFeePaytype;

    public void setAccountID(int accountID) {
        this.accountID = accountID;
    }

    /** The parent order number, as the settlement names it. */
    public void setParentordernum(String parentordernum) {
        setParentOrderNum(parentordernum);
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

    /** The passenger's name, as the settlement names it. */
    public void setPassegerName(String passegerName) {
        setPassegername(passegerName);
    }

    public void setPersonalFee(BigDecimal personalFee) {
        this.personalFee = personalFee;
    }

    public void setServiceFeePaytype(String serviceFeePaytype) {
        this.serviceFeePaytype = serviceFeePaytype;
    }
}
