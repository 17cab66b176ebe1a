package unnamed;

import java.io.Serializable;
import java.util.Date;

/** One brochure of a list as the older layer's screens show it: its ids, retailer, store and tracking. */
public class RetailerInfo implements Serializable {
    public String id;
    public String brochureId;
    public String campaignId;
    public String retailerId;
    public String retailerName;
    public String storeId;
    public String title;
    public String infoUrl;
    public String previewUrl;
    public String trackingInfo;
    public Date validFrom;
    public Date validUntil;
    public int lastPage;
    public int pageCount;
    /** The brochure's preview image. */
    public String url;
    /** Whether the retailer is not a customer, so ads may be shown with its brochures (null: unknown). */
    public Boolean nonCustomer;
}
