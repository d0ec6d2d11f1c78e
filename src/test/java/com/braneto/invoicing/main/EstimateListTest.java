/*
 * Drives the estimate list on Robolectric, starting from rows for four estimates given as column
 * and value pairs. day and pickDay convert between local calendar days and epoch seconds in the
 * same default time zone, so a second built by one maps back to the same day in the other. The
 * test checks the unfiltered rows, then a search that combines client text, a date range and
 * invoiced state, then a sort, and finally which Estimate a tap on a sorted row passes on.
 */
package com.braneto.invoicing.main;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braneto.invoicing.R;
import com.braneto.invoicing.Ui;
import com.braneto.invoicing.model.Estimate;
import com.rey.material.widget.Spinner;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EstimateListTest {

    /**
     * Returns local midnight in epoch seconds; month is zero-based as in Calendar, so day(2024, 2,
     * 5) is 5 March 2024.
     */
    static long day(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // getInstance() fills hour, minute and second from the current time; clear() zeroes them
        // so the result does not depend on when the test ran.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis() / 1000L;
    }

    /** Picks a date in the date picker the given field shows, and taps its OK button. */
    static void pickDate(Activity host, View field, String tag, int year, int month, int day) {
        Ui.tap(field);
        // Runs the fragment transaction the tap queued, so the dialog can be found by its tag on
        // the next line.
        host.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) host.getFragmentManager().findFragmentByTag(tag);
        picker.onDayOfMonthSelected(year, month, day);
        Ui.tap(picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
    }

    /** Picks the local day that holds the given second. */
    static void pickDay(Activity host, View field, String tag, long seconds) {
        // With 12 * 3600 added, as for #3, the second still maps to the same local day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000L);
        pickDate(host, field, tag, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    static void seed(int number, String client, long date, String invoiced) {
        // TotalProductCost and TotalMoney are 10 times the number, so #4 holds 40 and shows as
        // "$40.00".
        Ui.insert("Estimate", "EstimateNumber", number, "ClientName", client, "DiscountPercentage", 0,
                "DiscountFixedAmt", 0, "TotalDiscountAmt", 0, "TotalShippingAmt", 0, "ClientNote", "", "TermAndCondition", "",
                "EstimateDate_TimeInSec", date, "TaxRate", 0, "IsInvoiced", invoiced, "TotalProductCost", 10 * number,
                "TotalMoney", 10 * number);
    }

    @Test
    public void listFiltersAndSortsStoredEstimates() throws Exception {
        seed(1, "Carol White", day(2024, 0, 10), "N");
        seed(2, "Bob Smith", day(2024, 0, 20), "N");
        // Noon on the range's last day, so it passes only if the to-date covers that whole day.
        seed(3, "Bob Stone", day(2024, 2, 5) + 12 * 3600, "N");
        // The only invoiced estimate; its "Y" gives the "Is Invoiced" status below.
        seed(4, "Bob Ray", day(2024, 3, 1), "Y");

        MainActivity main = Ui.start(MainActivity.class);
        // Bottom-bar child 1 is the Invoice tab and glowButton4 its estimate list.
        Ui.tap(((ViewGroup) main.findViewById(R.id.bottom_nav)).getChildAt(1));
        InvoiceMenuActivity menu = (InvoiceMenuActivity) Ui.follow(main);
        Ui.tap(menu.findViewById(R.id.glowButton4));
        EstimateListFragment fragment = (EstimateListFragment) menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ListView list = fragment.getView().findViewById(R.id.list);
        assertEquals(4, list.getCount());
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("EST-0004", ((TextView) row.findViewById(R.id.text_estimate_number)).getText().toString());
        assertEquals("$40.00", ((TextView) row.findViewById(R.id.text_total_money)).getText().toString());
        assertEquals("Is Invoiced", ((TextView) row.findViewById(R.id.text_estimate_status)).getText().toString());

        // Client "bob", from 1 Feb 2024 to 5 Mar 2024 (#3's day, at noon), not invoiced: only #3 is left.
        menu.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.estimate_search));
        // "bob" matches all three Bob clients despite case; the range drops #2 (20 Jan) and #4 (1
        // Apr).
        MaterialDialog search = Ui.dialog();
        View form = search.getCustomView();
        ((EditText) form.findViewById(R.id.filter_client)).setText("bob");
        pickDate(menu, form.findViewById(R.id.filter_estimate_date_from), "estimate_date_from", 2024, 1, 1);
        pickDate(menu, form.findViewById(R.id.filter_estimate_date_to), "estimate_date_to", 2024, 2, 5);
        ((Spinner) form.findViewById(R.id.spinner_filter_estimate_isinvoiced)).setSelection(2);
        search.getActionButton(DialogAction.POSITIVE).performClick();
        Ui.idle();
        assertEquals(1, list.getCount());
        assertEquals(3L, (long) ((Estimate) list.getAdapter().getItem(0)).number);

        // Sorted by client name, the first row is Bob Ray's, and tapping it opens that estimate.
        menu.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.estimate_sort));
        MaterialDialog sort = Ui.dialog();
        ((Spinner) sort.getCustomView().findViewById(R.id.spinner_sorting_estimate)).setSelection(1);
        Ui.answer(DialogAction.POSITIVE);
        // Sorting by client shows all four rows again, and Bob Ray sorts ahead of Bob Smith, Bob
        // Stone and Carol White.
        assertEquals(4, list.getCount());
        list.performItemClick(null, 0, 0);
        // The tapped row's Estimate arrives as the "data" serializable extra of the started
        // activity.
        Estimate opened = (Estimate) shadowOf(menu).getNextStartedActivity().getSerializableExtra("data");
        assertEquals("Bob Ray", opened.customer);
    }
}
