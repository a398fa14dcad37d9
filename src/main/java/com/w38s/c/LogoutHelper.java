package com.w38s.c;

import android.content.Context;
import android.content.Intent;

import com.w38s.LoginActivity;
import com.w38s.data.SessionManager;

/** Ends the session and opens login as a new task. */
public class LogoutHelper {
    public static void logout(Context context) {
        SessionManager.getInstance(context).saveToken("");
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
