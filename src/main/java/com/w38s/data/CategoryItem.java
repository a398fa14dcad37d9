package com.w38s.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product category of the site, as StartupActivity stores it: its key and the labels of its order
 * form. A category without a customer id label asks for none.
 */
public class CategoryItem {
    private final String id, name, customerIdLabel, providerLabel, voucherLabel;
    private final boolean requiresPhone;

    public CategoryItem(JSONObject o) throws JSONException {
        id = o.getString("id");
        name = o.getString("name");
        customerIdLabel = o.isNull("customer_id_label") ? null : o.getString("customer_id_label");
        providerLabel = o.getString("provider_label");
        voucherLabel = o.getString("voucher_label");
        requiresPhone = o.getBoolean("requires_phone");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCustomerIdLabel() {
        return customerIdLabel;
    }

    public String getProviderLabel() {
        return providerLabel;
    }

    public String getVoucherLabel() {
        return voucherLabel;
    }

    public boolean requiresPhone() {
        return requiresPhone;
    }
}
