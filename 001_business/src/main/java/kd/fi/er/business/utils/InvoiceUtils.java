package kd.fi.er.business.utils;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Invoice helpers of the expense bills.
 */
public class InvoiceUtils {
    private static final Log logger = LogFactory.getLog(InvoiceUtils.class);

    /**
     * Logs the given rows of an entry (their data) before they are deleted.
     */
    public static void outLog(IDataModel model, String entryKey, int[] rows) {
        DynamicObjectCollection entry = model.getEntryEntity(entryKey);
        if (entry == null || rows == null) {
            return;
        }
        for (int row : rows) {
            if (row >= 0 && row < entry.size()) {
                logger.info("删除分录{}第{}行：{}", entryKey, row + 1, entry.get(row));
            }
        }
    }

    /**
     * The text cut to at most {@code maxLen} characters (null stays null).
     */
    public static String getLimitedLenStr(String str, int maxLen) {
        return str == null || str.length() <= maxLen ? str : str.substring(0, maxLen);
    }
}
