/*
 * Shows the vouchers of one product category and lets the user buy one. onCreate resolves the
 * category from the intent and loads cached vouchers and validators, and loadVouchers fetches
 * whichever of them is still empty. setupProviderDropdown then builds the provider list from the
 * vouchers. A provider comes from the dropdown, from the intent, or from matching the typed phone
 * number against validator regexes, and showVouchersForProvider sorts the grid and filters it to
 * that provider. Clicking a voucher checks the required inputs and opens a PurchaseDialog, which
 * leads to the transaction details screen on success.
 */
package com.w38s;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.gjmpulsa.lite.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.w38s.adapter.VoucherAdapter;
import com.w38s.dialog.PurchaseDialog;
import com.w38s.data.CategoryItem;
import com.w38s.data.SessionManager;
import com.w38s.data.Voucher;
import com.w38s.helper.MessageHelper;
import com.w38s.network.ApiClient;
import com.w38s.spinner.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends RequestContactActivity {
    ProviderAdapter providerAdapter;
    VoucherAdapter voucherAdapter;
    GridLayoutManager layoutManager;
    RecyclerView recyclerView;
    Context context;
    SessionManager sessionManager;
    CategoryItem product;
    /**
     * Each element holds a "regex" string and a "providers" array of integer provider ids, as read
     * by detectProvider.
     */
    JSONArray validators;
    /**
     * Maps a provider id, as a string, to the provider's name. It is filled from the vouchers, so
     * it also marks which providers have at least one voucher.
     */
    HashMap<String, String> providerNames;
    ArrayList<Voucher> vouchers;
    /**
     * Phone value that last matched a validator; detectProvider skips any input that starts with
     * it.
     */
    String lastQuery;
    /**
     * Pending debounce timer, which SearchWatcher cancels and replaces.
     */
    Timer searchTimer;
    /**
     * Set when the intent carries a non-zero provider_id, which setupProviderDropdown then
     * selects.
     */
    boolean hasPreselectedProvider = false;
    /**
     * Provider whose vouchers are shown; 0 means none, and showVouchersForProvider ignores 0.
     */
    int selectedProviderId = 0;
    /* UI */
    TextInputEditText customerIdInput, phoneInput;
    TextInputLayout customerIdLayout, phoneLayout;
    AutoCompleteTextView providerInput;
    /**
     * Picks a provider for the normalized phone number and shows its vouchers, or clears the
     * provider and the grid when none fits.
     */
    void detectProvider(String phone) {
        // Typing more digits after a match keeps the earlier result. With lastQuery "0812", input
        // "08123" returns here without matching again. Deleting back to "081" does not start with
        // lastQuery, so that value is matched again.
        if (lastQuery != null && phone.startsWith(lastQuery)) {
            return;
        }
        // This local shadows the field, so the field changes only when a provider is actually
        // found.
        int selectedProviderId = 0;
        try {
            for (int i = 0; i < validators.length(); i++) {
                JSONObject value = validators.getJSONObject(i);
                // find() accepts a match anywhere in the phone unless the regex itself is
                // anchored.
                Pattern pattern = Pattern.compile(value.getString("regex"));
                Matcher matcher = pattern.matcher(phone);
                if (!matcher.find()) {
                    continue;
                }
                // Recorded on any regex match, even if none of its providers has vouchers; the
                // else branch below resets it when nothing was chosen.
                lastQuery = phone;
                JSONArray providers = value.getJSONArray("providers");
                for (int j = 0; j < providers.length(); j++) {
                    final String pid = String.valueOf(providers.getInt(j));
                    if (providerNames.containsKey(pid)) {
                        // The first listed provider that has vouchers wins, across all matching
                        // validators in order; later matches never replace it.
                        if (selectedProviderId == 0) {
                            selectedProviderId = providers.getInt(j);
                        }
                    }
                }
            }
            if (selectedProviderId != 0) {
                this.selectedProviderId = selectedProviderId;
                providerInput.setText(providerNames.get(String.valueOf(selectedProviderId)));
                showVouchersForProvider(this.selectedProviderId);
            } else {
                // Clearing lastQuery lets the next keystroke be matched again instead of being
                // skipped.
                lastQuery = null;
                providerInput.setText("");
                voucherAdapter.clear();
            }
        } catch (JSONException e) {
            // A validator missing "regex" or "providers" ends detection here, leaving the
            // selection field and the grid unchanged.
            e.printStackTrace();
        }
    }
    /**
     * Redraws the voucher grid for one provider; callers pass 0 when nothing is selected, which
     * leaves the grid as it is.
     */
    private void showVouchersForProvider(final int providerId) {
        if (providerId == 0) {
            return;
        }
        // Sorting is done in place on the shared vouchers list, so the order persists for later
        // calls.
        if (sessionManager.isSortByPrice()) {
            Collections.sort(vouchers, new Comparator<Voucher>() {
                @Override
                public int compare(Voucher voucher, Voucher other) {
                    // Ascending by price: a voucher priced 5000 sorts before one priced 10000
                    // because 5000 - 10000 is negative.
                    return voucher.getPrice() - other.getPrice();
                }
            });
        } else {
            Collections.sort(vouchers, new Comparator<Voucher>() {
                @Override
                public int compare(Voucher voucher, Voucher other) {
                    // Ascending by name, in String's case-sensitive natural order.
                    return voucher.getName().compareTo(other.getName());
                }
            });
        }
        providerInput.setAdapter(providerAdapter);
        // Only this provider's vouchers with status 0 are added back, in the sorted order.
        voucherAdapter.clear();
        for (int j = 0; j < vouchers.size(); j++) {
            if (vouchers.get(j).getProviderId() == providerId) {
                if (vouchers.get(j).getStatus() == 0) {
                    voucherAdapter.addVoucher(vouchers.get(j));
                }
            }
        }
    }
    /**
     * Applies the category's labels to the inputs and wires up the contact buttons and the phone
     * watcher.
     */
    private void setupInputs() {
        /*
         * UI Customization
         * */
        if (product.getCustomerIdLabel() != null) {
            // The customer-id field is shown only when the category defines a label for it;
            // otherwise it keeps the visibility set in the layout.
            customerIdLayout.setHint(product.getCustomerIdLabel());
            customerIdLayout.setVisibility(View.VISIBLE);
        }
        ((TextInputLayout)providerInput.getParent().getParent()).setHint(product.getProviderLabel());
        ((TextView)findViewById(R.id.voucherLabel)).setText(product.getVoucherLabel());
        /* End of UI Customization */

        customerIdLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target must be set before the permission request, because the picked number
                // goes into whichever field was set last.
                setTargetInput(customerIdInput);
                requestContactPermission();
            }
        });
        phoneLayout.setVisibility(product.requiresPhone() ? View.VISIBLE : View.GONE);
        phoneLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTargetInput(phoneInput);
                requestContactPermission();
            }
        });
        // Only the phone field triggers provider detection, through SearchWatcher's debounced
        // lookup.
        phoneInput.addTextChangedListener(new SearchWatcher(this));
    }
    /**
     * Builds the voucher grid and the click handler that validates the inputs before opening the
     * purchase dialog.
     */
    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = sessionManager.createLayoutManager(sessionManager.getGridSpanCount());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        voucherAdapter = new VoucherAdapter();
        voucherAdapter.setOnVoucherClickListener(new VoucherAdapter.VoucherClickListener() {
            @Override
            public void onVoucherClick(int position) {
                // A customer id is required only when the category has a label for it; a null or
                // empty field shows a toast and stops the purchase.
                if (product.getCustomerIdLabel() != null) {
                    if (customerIdInput.getText() == null) {
                        Toast.makeText(context,
                                "Silakan masukan " + product.getCustomerIdLabel(),
                                Toast.LENGTH_SHORT)
                        .show();
                        return;
                    } else if (customerIdInput.getText().length() == 0) {
                        Toast.makeText(context,
                                "Silakan masukan " + product.getCustomerIdLabel(),
                                Toast.LENGTH_SHORT)
                        .show();
                        return;
                    }
                }
                if (product.requiresPhone()) {
                    if (phoneInput.getText() == null) {
                        Toast.makeText(context, "Silakan masukan Nomor HP", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (phoneInput.getText().length() == 0) {
                        Toast.makeText(context, "Silakan masukan Nomor HP", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                final PurchaseDialog dialog = new PurchaseDialog(OrderActivity.this);
                dialog.setVoucher(voucherAdapter.getVoucher(position));
                if (product.requiresPhone()) {
                    dialog.setPhone(phoneInput.getText().toString());
                }
                // The customer id is passed whenever the field has text, even when the category
                // does not ask for it.
                if (customerIdInput.getText() != null) {
                    dialog.setCustomerId(customerIdInput.getText().toString());
                }
                dialog.setPurchaseListener(new PurchaseDialog.PurchaseListener() {
                    @Override
                    public void onPurchaseSuccess(int id) {
                        // On success the transaction id opens its details screen and this screen
                        // finishes, so Back does not return to the order form.
                        Intent i = new Intent(context, TransactionDetailsActivity.class);
                        i.putExtra("id", id);
                        startActivity(i);
                        finish();
                    }
                    @Override
                    public void onPurchaseError(String error) {
                        MessageHelper.show(context, error, false);
                    }
                });
                dialog.show();
            }
        });
        recyclerView.setAdapter(voucherAdapter);
    }
    /**
     * Switches between price order and name order, stores the choice in the session, and redraws
     * the current provider's vouchers.
     */
    private void setupSortButton() {
        findViewById(R.id.sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sessionManager.isSortByPrice()) {
                    sessionManager.setSortByPrice(false);
                    Toast.makeText(context, getString(R.string.sort_by_name), Toast.LENGTH_SHORT).show();
                } else {
                    sessionManager.setSortByPrice(true);
                    Toast.makeText(context, getString(R.string.sort_by_low_price), Toast.LENGTH_SHORT).show();
                }
                showVouchersForProvider(selectedProviderId);
            }
        });
    }
    private void loadVouchers() {
        // Nothing is fetched when both vouchers and validators are already cached.
        if (vouchers.size() == 0 || validators.length() == 0) {
            LoadingDialog.Builder builder = new LoadingDialog.Builder(context);
            builder.setLabel(getString(R.string.loading));
            builder.setCancelable(false);
            final LoadingDialog dialog = builder.build();
            dialog.show();
            Map<String, String> params = sessionManager.getRequestParams();
            // Balance is requested on every fetch, together with whichever of validators and
            // vouchers is empty.
            params.put("requests[0]", "balance");
            if (validators.length() == 0) {
                params.put("requests[2]", "validators");
            }
            if (vouchers.size() == 0) {
                params.put("requests[vouchers][product]", product.getId());
            }
            new ApiClient(OrderActivity.this)
                    .request(sessionManager.getApiUrl("get"), params, new ApiClient.ResponseCallback() {
                        @Override
                        public void onFailure(String msg) {
                            dialog.dismiss();
                            MessageHelper.show(context, msg, false);
                        }
                        @Override
                        public void onSuccess(String response) {
                            dialog.dismiss();
                            try {
                                final JSONObject jo = new JSONObject(response);
                                if (jo.getBoolean("success")) {
                                    if (jo.has("validators")) {
                                        // Fetched validators replace the field and are cached
                                        // through the session manager.
                                        validators = jo.getJSONObject("validators").getJSONArray("results");
                                        sessionManager.cacheValidators(validators);
                                    }
                                    if (jo.has("vouchers")) {
                                        sessionManager.cacheVouchers(product.getId(), jo.getJSONObject("vouchers").getJSONArray("results"));
                                        // Vouchers are cached first and then read back from the
                                        // cache to get Voucher objects.
                                        vouchers = sessionManager.loadCachedVouchers(product.getId());
                                        // The dropdown is built here only when vouchers were
                                        // fetched, which happens only when none were cached at
                                        // onCreate.
                                        setupProviderDropdown();
                                    }
                                } else {
                                    // A false "success" shows the server's message; the loading
                                    // dialog is already dismissed.
                                    MessageHelper.show(context, jo.getString("message"), false);
                                }
                            } catch (JSONException e) {
                                MessageHelper.show(context, e.getMessage(), false);
                            }
                        }
                    });
        }
    }
    /**
     * Rebuilds the provider dropdown from the vouchers and restores a provider passed in the
     * intent.
     */
    private void setupProviderDropdown() {
        providerAdapter = new ProviderAdapter();
        providerInput.setAdapter(providerAdapter);
        for (int i = 0; i < vouchers.size(); i++) {
            final String pid = String.valueOf(vouchers.get(i).getProviderId());
            // Providers already in providerNames are skipped, so each id is listed once, with the
            // name from its first voucher. For example, three vouchers of provider 7 add one
            // entry.
            if (providerNames.containsKey(pid)) {
                continue;
            }
            providerNames.put(pid, vouchers.get(i).getProviderName());
            ProviderItem pi = new ProviderItem();
            pi.setProviderId(vouchers.get(i).getProviderId());
            pi.setProviderName(vouchers.get(i).getProviderName());
            providerAdapter.addItem(pi);
        }
        providerInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItemId returns the provider id, not the row position.
                final int providerId = (int) providerAdapter.getItemId(position);
                // Selecting the provider that is already shown does nothing.
                if (selectedProviderId != providerId) {
                    selectedProviderId = providerId;
                    showVouchersForProvider(selectedProviderId);
                }
            }
        });
        if (hasPreselectedProvider) {
            // The intent's provider is applied only if it has vouchers in this category.
            if (providerNames.containsKey(String.valueOf(selectedProviderId))) {
                providerInput.setText(providerNames.get(String.valueOf(selectedProviderId)));
                showVouchersForProvider(selectedProviderId);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The category key comes from the "key" extra, falling back to "id".
        String key = getIntent().getStringExtra("key") == null
                ? getIntent().getStringExtra("id")
                : getIntent().getStringExtra("key");
        if (key == null) {
            // Without a key, or below without a matching category, the screen backs out before any
            // view is set up.
            onBackPressed();
            return;
        }
        context = this;
        sessionManager = SessionManager.getInstance(this);
        product = sessionManager.findCategory(key);
        if (product == null) {
            onBackPressed();
            return;
        }
        // A provider_id extra that is 0 or absent means no provider is preselected.
        if (getIntent().getIntExtra("provider_id", 0) != 0) {
            hasPreselectedProvider = true;
            selectedProviderId = getIntent().getIntExtra("provider_id", 0);
        }
        setContentView(R.layout.order_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitle(product.getName());
        // providerNames and providerAdapter must exist before setupProviderDropdown and
        // detectProvider run.
        providerNames = new HashMap<String, String>();
        providerAdapter = new ProviderAdapter();
        // Cached data is used first; loadVouchers then fetches only what is still empty.
        vouchers = sessionManager.loadCachedVouchers(product.getId());
        validators = sessionManager.getValidators();
        customerIdInput = findViewById(R.id.customerID);
        // The edit text's grandparent is its TextInputLayout, which carries the hint, end icon and
        // visibility.
        customerIdLayout = (TextInputLayout) customerIdInput.getParent().getParent();
        phoneInput = findViewById(R.id.phoneNumber);
        phoneLayout = (TextInputLayout) phoneInput.getParent().getParent();
        providerInput = findViewById(R.id.provider);
        // The voucher adapter must exist before setupInputs, since phone edits lead to
        // detectProvider, which clears or fills it.
        setupRecyclerView();
        setupInputs();
        setupSortButton();
        // With no cached vouchers, the dropdown is built later by the fetch callback.
        if (vouchers.size() != 0) {
            setupProviderDropdown();
        }
        loadVouchers();
        /* * refresh */
        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh clears the session cache and restarts this screen with the same
                // intent, so onCreate loads its data again.
                sessionManager.clearCache();
                startActivity(getIntent());
                finish();
            }
        });
    }
    /**
     * Dropdown adapter that keeps its own list of providers: rows show the provider name and item
     * ids are provider ids.
     */
    class ProviderAdapter extends ArrayAdapter {
        private ArrayList<ProviderItem> items;
        ProviderAdapter() {
            // Rows use the order_provider_list layout, with the name placed in its R.id.name text
            // view.
            super(context, R.layout.order_provider_list, R.id.name);
            items = new ArrayList<ProviderItem>();
        }
        private void addItem(ProviderItem item) {
            items.add(item);
            // notifyDataSetChanged lets an open dropdown show the new entry.
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return items.size();
        }
        @Override
        public Object getItem(int i) {
            return items.get(i).getProviderName();
        }
        @Override
        public long getItemId(int i) {
            return items.get(i).getProviderId();
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = super.getView(i, view, viewGroup);
            // The divider is shown only on the first row.
            v.findViewById(R.id.divider)
                    .setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            return v;
        }
    }
    /**
     * Plain holder that pairs a provider id with its name for the dropdown.
     */
    private class ProviderItem {
        private int providerId;
        private String providerName;
        public int getProviderId() {
            return providerId;
        }
        public void setProviderId(int providerId) {
            this.providerId = providerId;
        }
        public void setProviderName(String providerName) {
            this.providerName = providerName;
        }
        public String getProviderName() {
            return providerName;
        }
    }
}
