/*
 * Maps a bottom bar item to its screen: the balance item starts BalanceActivity, the notification
 * item starts NotificationsActivity, and any other item id does nothing.
 */
package com.w38s.util;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.app.gjmpulsa.lite.R;
import com.w38s.BalanceActivity;
import com.w38s.NotificationsActivity;

/** Opens the screen of a tapped bottom bar item. */
public class MenuHelper {
    public static void handleItem(Context context, MenuItem item) {
        if (item.getItemId() == R.id.navt_saldo) {
            context.startActivity(new Intent(context, BalanceActivity.class));
        } else if (item.getItemId() == R.id.navt_notification) {
            context.startActivity(new Intent(context, NotificationsActivity.class));
        }
    }
}
