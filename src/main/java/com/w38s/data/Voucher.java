/*
 * Immutable voucher read from one JSON object, as SessionManager parses each cached entry. Any
 * missing or mistyped field throws JSONException, so the whole object is rejected. VoucherAdapter
 * shows its name and price.
 */
package com.w38s.data;

import org.json.JSONException;
import org.json.JSONObject;

/** A voucher of a category. Status 0 means it can be bought now. */
public class Voucher {
    private final int id, price, providerId, status;
    private final String name, providerName;

    public Voucher(JSONObject o) throws JSONException {
        id = o.getInt("id");
        name = o.getString("name");
        // Read with getInt, so a decimal price is cut to its whole part before VoucherAdapter
        // formats it as rupiah.
        price = o.getInt("price");
        providerId = o.getInt("provider_id");
        providerName = o.getString("provider_name");
        status = o.getInt("status");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public int getProviderId() {
        return providerId;
    }

    public String getProviderName() {
        return providerName;
    }

    public int getStatus() {
        return status;
    }
}
