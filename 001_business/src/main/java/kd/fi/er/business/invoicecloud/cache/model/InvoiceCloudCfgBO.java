package kd.fi.er.business.invoicecloud.cache.model;

/**
 * An org's invoice-cloud config: the client credentials the org calls the cloud with.
 */
public class InvoiceCloudCfgBO {
    private final String clientId;
    private final String clientSecret;

    public InvoiceCloudCfgBO(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
