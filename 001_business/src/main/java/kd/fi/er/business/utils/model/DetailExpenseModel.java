/*
 * Holds one detail entry row along with its own row index and the index of the header row it
 * belongs to, so both positions travel with the row as one mutable object.
 */
package kd.fi.er.business.utils.model;

import kd.bos.dataentity.entity.DynamicObject;

public class DetailExpenseModel {

    /*分录行实体*/
    private DynamicObject dynamicObject;

    /*分录当前行索引*/
    private int rowIndex;

    /*头部所属的rowIndex*/
    private int parentIndex;

    /**
     * Stores the three values as given, with no null or range checks.
     */
    public DetailExpenseModel(DynamicObject dynamicObject, int rowIndex, int parentIndex) {
        this.dynamicObject = dynamicObject;
        this.rowIndex = rowIndex;
        this.parentIndex = parentIndex;
    }

    public DynamicObject getDynamicObject() {
        return dynamicObject;
    }

    public void setDynamicObject(DynamicObject dynamicObject) {
        this.dynamicObject = dynamicObject;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getParentIndex() {
        return parentIndex;
    }

    public void setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    @Override
    public String toString() {
        // Leaves out the row entity, so the text shows only the two indexes.
        return "DetailExpenseModel{" +
                "rowIndex=" + rowIndex +
                ", parentIndex=" + parentIndex +
                '}';
    }
}
