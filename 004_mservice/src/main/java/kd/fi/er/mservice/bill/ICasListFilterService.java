package kd.fi.er.mservice.bill;

import java.util.HashMap;

import kd.bos.orm.query.QFilter;

/**
 * Callers of the filter method must handle a checked Exception of any type.
 */
public interface ICasListFilterService {

    /**
     * 关联费用的上游单据筛选条件扩展
     *
     * @param param
     *            参数
     * @return 筛选条件
     */
    QFilter getUpDrawCasBillFilter(HashMap param) throws Exception;

}
