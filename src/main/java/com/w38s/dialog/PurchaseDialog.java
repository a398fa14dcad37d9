/*
 * Builds a confirm dialog from the voucher and the target given through the setters. Its positive
 * button posts a purchase request made of the session's request parameters plus voucher id, phone
 * and customer id. While the request runs, a loading dialog that cannot be cancelled covers the
 * screen, and it is dismissed before any result reaches the listener. The voucher and listener
 * must be set before show, because show and the response handlers use them without a null check.
 * An answer with success true passes results.id to onPurchaseSuccess; the server message, a JSON
 * parse error or a transport failure goes to onPurchaseError.
 */
package com.w38s.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.app.gjmpulsa.lite.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.w38s.data.SessionManager;
import com.w38s.data.Voucher;
import com.w38s.network.ApiClient;
import com.w38s.spinner.LoadingDialog;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks to confirm a voucher for a phone number or customer id, sends the purchase, and reports the
 * new transaction's id or the error.
 */
public class PurchaseDialog {
    private final Activity activity;
    private Voucher voucher;
    /**
     * Both start empty rather than null, so the isEmpty checks in show still work when a setter
     * was never called.
     */
    private String phone = "", customerId = "";
    private PurchaseListener listener;

    public interface PurchaseListener {
        void onPurchaseSuccess(int id);

        void onPurchaseError(String error);
    }

    public PurchaseDialog(Activity activity) {
        this.activity = activity;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setPurchaseListener(PurchaseListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Picks the target text: only phone when customer id is empty, only customer id when phone
        // is empty, otherwise both, for example "123456 / 0812"; with both empty it is the empty
        // phone.
        String target = customerId.isEmpty() ? phone : (phone.isEmpty() ? customerId : customerId + " / " + phone);
        // The Indonesian locale groups thousands with dots, so a price of 50000 shows as "Rp
        // 50.000".
        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.purchase_title)
                .setMessage(activity.getString(R.string.purchase_message, voucher.getName(),
                        String.format(new Locale("in", "ID"), "Rp %,d", voucher.getPrice()), target))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.purchase, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        purchase();
                    }
                })
                .show();
    }

    private void purchase() {
        LoadingDialog.Builder builder = new LoadingDialog.Builder(activity);
        builder.setLabel(activity.getString(R.string.processing));
        builder.setCancelable(false);
        final LoadingDialog loadingDialog = builder.build();
        loadingDialog.show();

        SessionManager session = SessionManager.getInstance(activity);
        Map<String, String> params = session.getRequestParams();
        params.put("voucher_id", String.valueOf(voucher.getId()));
        params.put("phone", phone);
        params.put("customer_id", customerId);
        new ApiClient(activity).request(session.getApiUrl("purchase"), params, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Dismissed before parsing, so the spinner closes whether the answer is a success,
                // an error or unreadable JSON.
                loadingDialog.dismiss();
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("success")) {
                        // A successful answer must carry results.id; if it is missing, the
                        // JSONException branch reports that as an error instead.
                        listener.onPurchaseSuccess(jo.getJSONObject("results").getInt("id"));
                    } else {
                        listener.onPurchaseError(jo.getString("message"));
                    }
                } catch (JSONException e) {
                    listener.onPurchaseError(e.getMessage());
                }
            }

            @Override
            public void onFailure(String message) {
                loadingDialog.dismiss();
                listener.onPurchaseError(message);
            }
        });
    }
}
