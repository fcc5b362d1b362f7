/*
 * Holds one settlement line of a car ride. The common settlement and order fields come from
 * AbstractCheckingBillDetailModel, and this class adds the city, the two addresses, the distance
 * and three times, each filled through its own setter.
 */
package kd.fi.er.business.trip.model;

import java.util.Date;

/** A settlement line of a car ride: the common line plus the ride's places and times. */
public class VehicleCheckingBillDetailModel extends AbstractCheckingBillDetailModel {
    private String cityName;
    private String departAddress;
    private String arriveAddress;
    /**
     * The distance is kept as the supplier's text, not as a number.
     */
    private String distance;
    /**
     * The start and end of the service, kept apart from useTime.
     */
    private Date serviceBeginTime;
    private Date serviceEndTime;
    private Date useTime;

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setDepartAddress(String departAddress) {
        this.departAddress = departAddress;
    }

    public void setArriveAddress(String arriveAddress) {
        this.arriveAddress = arriveAddress;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setServiceBeginTime(Date serviceBeginTime) {
        this.serviceBeginTime = serviceBeginTime;
    }

    public void setServiceEndTime(Date serviceEndTime) {
        this.serviceEndTime = serviceEndTime;
    }

    public void setUseTime(Date useTime) {
        this.useTime = useTime;
    }
}
