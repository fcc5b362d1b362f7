// Stand-in for the host platform: runs an operation plug-in over bills as the host does.
package kd.bos.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class OperationRunner {

    /**
     * Sets the operation key, fires onPreparePropertys and onAddValidators, runs each validator
     * over all bills, then beginOperationTransaction on the bills without errors and saves them.
     * A KDBizException thrown by the plug-in or a validator fails the whole operation.
     */
    public static Result run(AbstractOperationServicePlugIn plugin, String operationKey, DynamicObject... bills) {
        return run(plugin, operationKey, true, bills);
    }

    /** As above; with save false the host saves nothing itself (a custom operation such as a confirm). */
    public static Result run(AbstractOperationServicePlugIn plugin, String operationKey, boolean save, DynamicObject... bills) {
        Result result = new Result();
        Map<String, Object> meta = new HashMap<>();
        meta.put("key", operationKey);
        plugin.setOperateMeta(meta);
        ExtendedDataEntity[] entities = new ExtendedDataEntity[bills.length];
        for (int i = 0; i < bills.length; i++) {
            entities[i] = new ExtendedDataEntity(bills[i]);
        }
        try {
            plugin.onPreparePropertys(new PreparePropertysEventArgs());
            AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
            plugin.onAddValidators(validators);
            for (AbstractValidator validator : validators.getValidators()) {
                validator.setDataEntities(entities);
                validator.validate();
                validator.getErrors().forEach((entity, messages) -> result.errors
                        .computeIfAbsent(pk(entity.getDataEntity()), k -> new ArrayList<>()).addAll(messages));
            }
            List<DynamicObject> passed = new ArrayList<>();
            for (DynamicObject bill : bills) {
                if (result.errors.containsKey(pk(bill))) {
                    result.failed.add(pk(bill));
                } else {
                    passed.add(bill);
                }
            }
            if (!passed.isEmpty()) {
                DynamicObject[] toSave = passed.toArray(new DynamicObject[0]);
                plugin.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, toSave));
                if (save) {
                    SaveServiceHelper.save(toSave);
                }
                passed.forEach(bill -> result.succeeded.add(pk(bill)));
            }
        } catch (KDBizException e) {
            result.message = e.getMessage();
            result.succeeded.clear();
            result.failed.clear();
            for (DynamicObject bill : bills) {
                result.failed.add(pk(bill));
            }
        }
        return result;
    }

    private static String pk(DynamicObject bill) { return String.valueOf(bill.getPkValue()); }

    /** What the host prints: errors per bill id, the saved and the failed bill ids, the failure message. */
    public static class Result {
        private final Map<String, List<String>> errors = new LinkedHashMap<>();
        private final List<String> succeeded = new ArrayList<>();
        private final List<String> failed = new ArrayList<>();
        private String message;

        public boolean isSuccess() { return message == null && failed.isEmpty(); }
        public Map<String, List<String>> getErrors() { return errors; }
        public List<String> getSucceeded() { return succeeded; }
        public List<String> getFailed() { return failed; }
        public String getMessage() { return message; }
    }
}
