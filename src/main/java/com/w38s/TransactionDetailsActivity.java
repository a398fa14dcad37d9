package com.w38s;

import android.os.Bundle;
import android.widget.TextView;

import com.app.gjmpulsa.lite.R;

/** Opened after a purchase with the transaction's id in the "id" extra; shows that id. */
public class TransactionDetailsActivity extends PlainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.content)).setText(getString(R.string.transaction_id, getIntent().getIntExtra("id", 0)));
    }
}
