// Stand-in for the host platform: the data model of an open form (one bill, its entries and their events).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    Object getValue(String key);
    Object getValue(String key, int row);
    void setValue(String key, Object value);
    void setValue(String key, Object value, int row);
    IDataEntityProperty getProperty(String key);
    DynamicObjectCollection getEntryEntity(String entryKey);
    MainEntityType getDataEntityType();
    DynamicObject getDataEntity();
    DynamicObject getDataEntity(boolean includeEntry);
    int getEntryRowCount(String entryKey);
    int createNewEntryRow(String entryKey);
    void setEntryCurrentRowIndex(String entryKey, int row);
    void deleteEntryRows(String entryKey, int[] rows);
    void deleteEntryData(String entryKey);
}
