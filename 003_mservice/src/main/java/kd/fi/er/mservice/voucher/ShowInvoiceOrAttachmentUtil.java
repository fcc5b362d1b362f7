/*
 * Builds InvoiceResult objects for viewing a bill's invoices. getShowInvoiceParamter resolves the
 * bill's cost-bearing company, that company's invoice-cloud configuration and the bill's
 * invoiceentry serial numbers. It returns a buildFailResult result at the first piece that is
 * missing. Otherwise it returns a successful result whose FormShowParameter comes from one of two
 * InvoiceService.XhInvoiceService builders, chosen by the aws flag. ErViewInvoicePlugin also calls
 * buildFailResult directly for bills that could not be loaded.
 */
package kd.fi.er.mservice.voucher;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.fi.invoice.param.InvoiceResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.InvoiceService;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;

public class ShowInvoiceOrAttachmentUtil {

   private static  Log log = LogFactory.getLog(ShowInvoiceOrAttachmentUtil.class);


   /**
    * 根据是否启用星瀚发票云，获取不同的查看发票入参
    **/
   public static InvoiceResult getShowInvoiceParamter (boolean aws,
                                                       DynamicObject   d) {


      // The entity id reported in every result is the bill's dynamic type name, not a key from the
      // caller's map.
      String entityId =d.getDynamicObjectType().getName();


      // 费用承担公司
      Long costCompany = KingdeeInvoiceCloudConfig.getCostCompanyId(d);
      // A company id of 0 is treated the same as null, so a bill without a cost-bearing company
      // fails before any configuration lookup.
      if(costCompany == null || costCompany == 0){
         log.warn("费用承担公司为空");
         return  buildFailResult( entityId ,  d.getLong("id"), ResManager.loadKDString("费用承担公司为空。", "ErViewInvoicePlugin_0", "fi-er-business", new Object[0]));
      }
      InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(costCompany);
      if(config ==null){
         log.warn("未配置发票云。");
         return  buildFailResult(entityId , d.getLong("id"), ResManager.loadKDString("请先维护组织的发票云配置。", "ErViewInvoicePlugin_3", "fi-er-business", new Object[0]));
      }

      Set<String> serialnos = new HashSet<>(2);
         // A bill type without an invoiceentry collection skips the serial-number check entirely
         // and passes an empty set to the builder.
         boolean containInvoice =   d.getDynamicObjectType().getProperties().contains("invoiceentry");
         if(containInvoice){
            // Collecting into a set drops duplicate serial numbers. A bill whose invoice entry has
            // no rows yields an empty set and a failure result.
            serialnos = d.getDynamicObjectCollection("invoiceentry").stream()
                  .map(m -> m.getString("serialno")).collect(Collectors.toSet());
            if(serialnos == null || serialnos.size() ==0 ){
               log.warn("单据无发票信息");
               return buildFailResult(entityId, d.getLong("id"), ResManager.loadKDString("单据无发票信息。", "ErViewInvoicePlugin_2", "fi-er-business", new Object[0]));
            }
         }

      FormShowParameter parameter = null;
      // When aws is true, the bill, serial numbers and config go to buildOutShowInvoiceParamter.
      // Otherwise buildXhShowInvoiceParamter opens the rim_view_invoice form in a new window.
      if(aws){
			// 非星瀚发票云的查看发票入参
         parameter =   InvoiceService.XhInvoiceService.buildOutShowInvoiceParamter(
               d,  serialnos,  config, null
         );
      }else{
         // 星瀚的查看发票入参
         parameter =    InvoiceService.XhInvoiceService.buildXhShowInvoiceParamter(
               null ,d, serialnos, config, null ,"rim_view_invoice", ShowType.NewWindow
         );
      }

      // A success result carries no error message, only the form parameter and the bill's
      // identity.
      InvoiceResult result = new InvoiceResult();
      result.setSuccess(true);
      result.setFormShowParameter(parameter);
      result.setEntityId(entityId);
      result.setBillId(d.getLong("id"));


      return   result;
   }

   /**
    * 构建失败的查看发票结果
    **/
   public static InvoiceResult  buildFailResult(String entityId, Long  id,  String msg){
      InvoiceResult result = new InvoiceResult();

      result.setSuccess(false);
      result.setEntityId(entityId);
      result.setBillId(id);
      result.setErrorMsg(msg);
      return result;
   }


}
