package kd.fi.er.business.trip.exception;

/**
 * The log of one trip-sync run, handed to every field-mapping method: the run's trace id, and the
 * status ("B" failed) and message a mapping method records when it cannot give its value.
 */
public class TripSyncLogParam {
    private final String traceid;
    private String status;
    private String message;

    public TripSyncLogParam(String traceid) {
        this.traceid = traceid;
    }

    public String getTraceid() {
        return traceid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
