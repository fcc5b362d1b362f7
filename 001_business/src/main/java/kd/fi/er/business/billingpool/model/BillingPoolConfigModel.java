/*
 * Holds the settings of one billing-pool config record. Callers fill it field by field through the
 * setters, which store each value as given without checks, and they can read back the modification
 * time.
 */
package kd.fi.er.business.billingpool.model;

import java.util.Date;

/**
 * One billing-pool config (er_bd_billingpoolcfg record) as read by BillingPoolConfigUtils.
 */
public class BillingPoolConfigModel {
    /**
     * A Long, so it stays null until setId is called.
     */
    private Long id;
    private String number;
    private String name;
    /** 制单组织 */
    private Long createOrg;
    /**
     * A primitive int, so a config whose strategy was never set reads as 0 rather than as missing.
     * The same holds for period and upToMonth.
     */
    private int ctrlStrategy;
    /**
     * The switches from here to dupExpense are kept as the strings passed in. Nothing here turns
     * them into booleans or checks their values.
     */
    private String canImport;
    private String canManualAdd;
    private String equalWl;
    private String equalCostCompany;
    private String rangOfSync;
    private String uniqueCon;
    private String enableOffset;
    private String ctlType;
    private int period;
    private String isCrossYear;
    private int upToMonth;
    private String dupExpense;
    private Date modifytime;

    public void setId(Long id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreateOrg(Long createOrg) {
        this.createOrg = createOrg;
    }

    public void setCtrlStrategy(int ctrlStrategy) {
        this.ctrlStrategy = ctrlStrategy;
    }

    public void setCanImport(String canImport) {
        this.canImport = canImport;
    }

    public void setCanManualAdd(String canManualAdd) {
        this.canManualAdd = canManualAdd;
    }

    public void setEqualWl(String equalWl) {
        this.equalWl = equalWl;
    }

    public void setEqualCostCompany(String equalCostCompany) {
        this.equalCostCompany = equalCostCompany;
    }

    public void setRangOfSync(String rangOfSync) {
        this.rangOfSync = rangOfSync;
    }

    public void setUniqueCon(String uniqueCon) {
        this.uniqueCon = uniqueCon;
    }

    public void setEnableOffset(String enableOffset) {
        this.enableOffset = enableOffset;
    }

    public void setCtlType(String ctlType) {
        this.ctlType = ctlType;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setIsCrossYear(String isCrossYear) {
        this.isCrossYear = isCrossYear;
    }

    public void setUpToMonth(int upToMonth) {
        this.upToMonth = upToMonth;
    }

    public void setDupExpense(String dupExpense) {
        this.dupExpense = dupExpense;
    }

    /**
     * Returns the stored Date itself, so a caller that changes it also changes this model's value.
     */
    public Date getModifytime() {
        return modifytime;
    }

    public void setModifytime(Date modifytime) {
        this.modifytime = modifytime;
    }
}
