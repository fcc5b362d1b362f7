// Stand-in for the host platform: the base of operation validators; errors are kept per bill.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private final Map<ExtendedDataEntity, List<String>> errors = new LinkedHashMap<>();

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() { return dataEntities; }

    /** Set by the host before validate(). */
    public void setDataEntities(ExtendedDataEntity[] dataEntities) { this.dataEntities = dataEntities; }

    public void addErrorMessage(ExtendedDataEntity entity, String message) {
        errors.computeIfAbsent(entity, k -> new ArrayList<>()).add(message);
    }

    /** Read by the host after validate(). */
    public Map<ExtendedDataEntity, List<String>> getErrors() { return errors; }
}
