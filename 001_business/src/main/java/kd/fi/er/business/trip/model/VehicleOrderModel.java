/*
 * Holds one car order in the common order form of AbstractOrderModel, plus the ride's places,
 * vendor, city, control type and distance. Each of the three nested enums maps a supplier code,
 * returned by getKey(), to a constant. ConvertUtil.getEnum finds a constant by that code through
 * reflection, so each enum must keep a public getKey().
 */
package kd.fi.er.business.trip.model;

import java.util.Date;

/** A car (用车) order: the common order fields plus the ride, its vehicle and its states. */
public class VehicleOrderModel extends AbstractOrderModel {
    /** The supplier's order status; only a completed order (G) is taken. */
    public enum OrderStatus {
        /**
         * There is only one constant, so any code other than "Successful" matches nothing and
         * getEnum returns null for it.
         */
        G("Successful");

        private final String key;

        OrderStatus(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /** The supplier's payment status. */
    public enum PaymentStatus {
        /**
         * getEnum matches codes with equals, so case counts: "paid" gives null, while "Refunded"
         * gives C.
         */
        A("Paid"), B("Unpaid"), C("Refunded");

        private final String key;

        PaymentStatus(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /** The supplier's vehicle class, by its vehicle id: 经济型, 舒适型, 商务型, 豪华型. */
    public enum VehicleType {
        /**
         * The key is the vehicle id as text, so getEnum("2", VehicleType.class) gives B, and "5"
         * or "" gives null.
         */
        A("1"), B("2"), C("3"), D("4");

        private final String key;

        VehicleType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Null until set; a code that getEnum cannot match leaves these null.
     */
    private OrderStatus orderStatus;
    private PaymentStatus paymentStatus;
    private VehicleType vehicleType;
    private Date useTime;
    private String departAddress;
    private String arriveAddress;
    private String vendorName;
    private String cityName;
    private String carControlType;
    private String distance;

    public void setOrderStatus(OrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setPaymentStatus(PaymentStatus paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setVehicleType(VehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setUseTime(Date useTime) {
        this.useTime = useTime;
    }

    public void setDepartAddress(String departAddress) {
        this.departAddress = departAddress;
    }

    public void setArriveAddress(String arriveAddress) {
        this.arriveAddress = arriveAddress;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCarControlType(String carControlType) {
        this.carControlType = carControlType;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
