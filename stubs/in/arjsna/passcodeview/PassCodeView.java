/*
 * A small stand-in for the PassCodeView of the in.arjsna passcodeview library, which the package
 * registry does not serve. Written from this app's callers only (not from the library's code): a
 * numeric entry field that honours android:maxLength from the layout, reports every change with
 * the whole text, can be marked as wrong (red text and underline until the next edit) and reset.
 */
package in.arjsna.passcodeview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

public class PassCodeView extends AppCompatEditText {

    /** Told the whole entered text after each change. */
    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    private static final int ERROR_COLOR = Color.parseColor("#D32F2F");

    private TextChangeListener textChangeListener;
    private boolean error;
    private final ColorStateList normalTextColors;

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Digits only, shown masked; android:maxLength from the layout stays in force as the
        // length filter TextView set up while reading the attributes.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        setLetterSpacing(0.5f);
        normalTextColors = getTextColors();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit ends the error state.
                if (error) {
                    setError(false);
                }
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged(s.toString());
                }
            }
        });
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    public String getPassCodeText() {
        Editable text = getText();
        return text == null ? "" : text.toString();
    }

    /** Marks the entry as wrong (red text and underline) or back to normal. */
    public void setError(boolean error) {
        this.error = error;
        if (error) {
            setTextColor(ERROR_COLOR);
            setSupportBackgroundTintList(ColorStateList.valueOf(ERROR_COLOR));
        } else {
            setTextColor(normalTextColors);
            setSupportBackgroundTintList(null); // back to the theme's tint
        }
    }

    /** Clears the text and the error state. */
    public void reset() {
        setText("");
        setError(false);
    }
}
