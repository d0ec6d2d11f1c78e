// Stand-in for the SearchableSpinner library (com.toptoche.searchablespinnerlibrary.SearchableSpinner),
// written from this project's calls; not the library's code.
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A plain Spinner: the project only uses the members every Spinner has (setAdapter,
 * setOnItemSelectedListener, setSelection, getSelectedItemPosition).
 */
public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
