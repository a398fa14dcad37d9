/*
 * Base activity that fills a chosen text field with a phone number from the contact picker.
 * Callers set the target field with setTargetInput and then call requestContactPermission. That
 * call either launches the picker directly or first asks for READ_CONTACTS, in which case the
 * permission callback launches the picker once access is granted. onActivityResult reads the
 * picked phone row's number, normalizes it and writes it into the target field.
 */
package com.w38s;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

public class RequestContactActivity extends AppCompatActivity {
    protected TextInputEditText targetInput;
    /**
     * The same code tags both the permission request and the picker launch, so both callbacks
     * check for it.
     */
    protected int requestCode = 1;
    private void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, requestCode);
    }
    public String normalizePhone(String phone) {
        String data = phone;
        if (data.isEmpty()) {
            return data;
        }
        // Keeps only digits and dots; for example, "+62 812-345" becomes "62812345" here and
        // "0812345" below.
        data = data.replaceAll("[^\\d.]", "");
        // Fewer than 3 characters cannot carry the prefix, and substring(0, 3) would throw on
        // them.
        if (data.length() < 3) {
            return data;
        }
        // Replace the international "62" prefix with the local "0"
        if (data.substring(0, 3).equals("628")) {
            data = "08" + data.substring(3);
        }
        return data;
    }
    public void setTargetInput(TextInputEditText input) {
        targetInput = input;
    }
    public void requestContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the permission, picking waits until onRequestPermissionsResult reports a
            // grant; a denial does nothing.
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        requestCode);
            } else {
                pickContact();
            }
        } else {
            pickContact();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, as is a result with no target
        // field.
        if (resultCode == RESULT_OK) {
            if (requestCode == this.requestCode) {
                if (targetInput != null) {
                    Uri contact = data.getData();
                    if (contact != null) {
                        String contactID = contact.getLastPathSegment();
                        // The picker returns a Phone data row, so its last path segment is that
                        // row's _id.
                        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{contactID}, null);
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                String number;
                                cursor.moveToFirst();
                                number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                number = normalizePhone(number);
                                targetInput.setText(number);
                                // The caret moves to the end only when the field has focus.
                                if (targetInput.isFocused()) {
                                    targetInput.setSelection(number.length());
                                }
                            }
                            cursor.close();
                        }
                    }
                }
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickContact();
            }
        }
    }
}
