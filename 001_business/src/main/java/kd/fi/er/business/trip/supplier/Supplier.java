package kd.fi.er.business.trip.supplier;

/** The trip suppliers, by the server number stored on trip records (name()). */
public enum Supplier {
    /** 携程 */
    XIECHENG,
    /** 滴滴 */
    DIDI,
    /** 差旅壹号 */
    CHAILVYIHAO
}
