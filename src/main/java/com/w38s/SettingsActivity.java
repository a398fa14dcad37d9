/*
 * Builds the settings hub on PlainActivity's toolbar and back arrow, with its own layout supplied
 * through getLayout. Three rows open the password, security and transaction PIN screens. Only the
 * security screen gets data: the value this screen was started with under "account" is passed on
 * under the same key.
 */
package com.w38s;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.gjmpulsa.lite.R;
import com.w38s.settings.PasswordActivity;
import com.w38s.settings.PinTrxActivity;
import com.w38s.settings.SecurityActivity;

/** Settings hub opened from the account menu; hands the "account" extra on to security. */
public class SettingsActivity extends PlainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.changePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, PasswordActivity.class));
            }
        });
        findViewById(R.id.security).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, SecurityActivity.class);
                // Forwards whatever the starting intent carried under "account"; if it carried
                // none, SecurityActivity gets null under that key.
                intent.putExtra("account", getIntent().getSerializableExtra("account"));
                startActivity(intent);
            }
        });
        findViewById(R.id.pinTrx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, PinTrxActivity.class));
            }
        });
    }

    /**
     * Overrides PlainActivity's default so that super.onCreate inflates the settings layout, which
     * must hold the toolbar and the three row ids looked up above.
     */
    @Override
    protected int getLayout() {
        return R.layout.settings_activity;
    }
}
