/*
 * Drives the order screen against the stub site: finding the provider from a phone prefix, filling
 * and sorting the voucher grid, checking input before a purchase, buying, picking a contact and
 * refreshing. open() logs in, stores the site's categories in the session and launches the screen
 * for a category key into field a, which the other helpers read. grid() turns the adapter into
 * voucher ids in display order, and tap() and buy() click rows and confirm the dialog that
 * follows. Contacts answers contact queries with one fixed phone number.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.gjmpulsa.lite.R;
import com.w38s.adapter.VoucherAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest extends SiteTest {
    OrderActivity a;

    /**
     * Categories are saved before launch so the screen finds them in the session. The wait ends
     * once the session has cached vouchers for this key, meaning the screen has fetched them.
     */
    void open(String key) throws Exception {
        login();
        session().saveCategories(api("get", "requests[0]", "categories").getJSONObject("categories").getJSONArray("results"));
        a = Robolectric.buildActivity(OrderActivity.class, new Intent(context(), OrderActivity.class).putExtra("key", key)).setup().get();
        await(() -> !session().loadCachedVouchers(key).isEmpty());
    }

    TextView view(int id) {
        return a.findViewById(id);
    }

    /**
     * Waits for the provider field to show the expected name; an empty name means no provider
     * matched the prefix.
     */
    void phone(String number, String provider) {
        view(R.id.phoneNumber).setText(number);
        await(() -> view(R.id.provider).getText().toString().equals(provider));
    }

    List<Integer> grid() {
        VoucherAdapter adapter = (VoucherAdapter) ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getVoucher(i).getId());
        }
        return ids;
    }

    /**
     * Calls the provider field's click listener for item 0, choosing the first provider without
     * typing a phone number, as the pln screen needs.
     */
    void pick() {
        ((AutoCompleteTextView) view(R.id.provider)).getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /**
     * The list is measured and laid out by hand at 1000 by 4000 pixels so that a view holder
     * exists for the position; otherwise findViewHolderForAdapterPosition would return null.
     */
    void tap(int position) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * button1 is the positive button of the confirmation dialog opened by the tap.
     */
    void buy(int position) {
        tap(position);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void phonePrefixPicksProviderAndItsVouchers() throws Exception {
        open("pulsa");
        phone("081234567", "Telkomsel");
        // Prefix 0812 gives Telkomsel and ids 101 to 105, 0815 gives Indosat with 114 absent, and
        // 0899 matches nothing and empties the grid.
        assertEquals(List.of(101, 102, 103, 104, 105), grid());
        phone("0815678", "Indosat");
        assertEquals(List.of(111, 112, 113, 115), grid());
        phone("0899123", "");
        assertTrue(grid().isEmpty());
    }

    @Test
    public void sortTogglesNameAndPrice() throws Exception {
        open("pulsa");
        phone("081234567", "Telkomsel");
        // The first tap sorts by name, giving 102, 105, 103, 101, 104. The second sorts by lowest
        // price, which matches the order first shown.
        a.findViewById(R.id.sort).performClick();
        assertEquals("Diurutkan berdasarkan nama", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(102, 105, 103, 101, 104), grid());
        a.findViewById(R.id.sort).performClick();
        assertEquals("Diurutkan dari harga terendah", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(101, 102, 103, 104, 105), grid());
    }

    @Test
    public void purchaseOpensDetailsAndLowersBalance() throws Exception {
        open("pulsa");
        phone("081234567", "Telkomsel");
        // Tapping the first voucher shows its price of Rp 5.700. Confirming finishes the screen,
        // opens transaction 8, and lowers the site balance from 500000 to 494300.
        tap(0);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Harga: Rp 5.700"));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        await(() -> a.isFinishing());
        Intent next = started(a);
        assertEquals(TransactionDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8, next.getIntExtra("id", 0));
        assertEquals(500000 - 5700, api("get", "requests[0]", "balance").getJSONObject("balance").getJSONObject("results").getInt("balance"));
    }

    @Test
    public void emptyFieldsAndShortBalanceStopPurchase() throws Exception {
        open("pln");
        pick();
        assertEquals(List.of(301, 302, 303, 304), grid());
        // Without a meter/customer ID the tap only shows a toast. The next tap, without a phone
        // number, shows a second toast and no confirmation dialog.
        tap(3);
        assertEquals("Silakan masukan Nomor Meter/ID Pelanggan", ShadowToast.getTextOfLatestToast());
        view(R.id.customerID).setText("14123456789");
        tap(3);
        assertEquals("Silakan masukan Nomor HP", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        view(R.id.phoneNumber).setText("081234567890");
        // With both fields filled the purchase goes through to the site, which answers with a
        // message dialog and leaves the balance at 500000.
        buy(3);
        await(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().equals("Saldo tidak mencukupi"));
        assertEquals(500000, api("get", "requests[0]", "balance").getJSONObject("balance").getJSONObject("results").getInt("balance"));
    }

    /**
     * query returns one data1 column and fills it with "+62 812-3456" only when the first
     * selection argument is "7"; any other argument gets an empty cursor. The remaining methods
     * change nothing.
     */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"data1"});
            if (args[0].equals("7")) {
                cursor.addRow(new Object[]{"+62 812-3456"});
            }
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedContactFillsNormalizedNumber() throws Exception {
        open("pulsa");
        // Registers the provider under the contacts authority and grants the permission before
        // tapping the phone field's end icon, which opens a pick intent.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ((View) view(R.id.phoneNumber).getParent().getParent()).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        Intent pick = started(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned URI ends in 7, which matches the provider's one row. "+62 812-3456" becomes
        // "08123456": the +62 prefix turns into 0, and the space and dash are dropped.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")));
        assertEquals("08123456", view(R.id.phoneNumber).getText().toString());
    }

    @Test
    public void refreshClearsCacheAndRestarts() throws Exception {
        open("pulsa");
        // SwipeRefreshLayout keeps its listener in the private field mListener, so it is read
        // reflectively to fire a refresh as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        // A refresh clears the cached vouchers and validators, then restarts the screen with the
        // same key.
        assertTrue(session().loadCachedVouchers("pulsa").isEmpty());
        assertEquals(0, session().getValidators().length());
        assertEquals("pulsa", started(a).getStringExtra("key"));
        assertTrue(a.isFinishing());
    }
}
