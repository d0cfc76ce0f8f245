package ir.solranor.app.android.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Rewrites what is typed as the number grouped in the locale's way ("12000" shows "12,000"), with
 * at most the given decimals, and keeps the cursor at the end.
 */
public class NumberTextWatcher implements TextWatcher {

    EditText editText;
    NumberFormat format;

    public NumberTextWatcher(EditText editText, Locale locale, int decimals) {
        this.editText = editText;
        format = NumberFormat.getNumberInstance(locale);
        format.setMaximumFractionDigits(decimals);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String plain = ConvertToEnglish.exec(s.toString()).replaceAll("[^0-9.]", "");
        String formatted;
        try {
            formatted = plain.isEmpty() ? "" : format.format(new BigDecimal(plain));
        } catch (NumberFormatException e) {
            formatted = plain;
        }
        // the listener is off while the text is replaced, so the change does not come back here
        editText.removeTextChangedListener(this);
        editText.setText(formatted);
        editText.setSelection(formatted.length());
        editText.addTextChangedListener(this);
    }
}
