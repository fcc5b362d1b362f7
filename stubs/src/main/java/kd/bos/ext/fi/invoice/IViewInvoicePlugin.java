// Stand-in for the host platform: the extension point that shows invoices of bills.
package kd.bos.ext.fi.invoice;

import java.util.List;
import java.util.Map;

import kd.bos.ext.fi.invoice.param.InvoiceResult;

public interface IViewInvoicePlugin {
    /** Bill ids per entity id in, one result per bill out. */
    List<InvoiceResult> view(Map<String, List<Long>> billIds);
}
