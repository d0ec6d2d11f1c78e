/*
 * Seeds a currency, two invoices and one account payable due in the current and coming months. It
 * opens MainActivity through the package's launch intent and checks the dashboard's cash-flow and
 * debt-to-equity figures as formatted text.
 */
package com.braneto.invoicing.main;

import android.content.Intent;
import android.widget.TextView;

import com.braneto.invoicing.R;
import com.braneto.invoicing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Setting the day to 15 before adding months keeps the day valid in every month, so no short
     * month shifts the date. The result is in epoch seconds, the unit the due-date columns use;
     * for example, inMonths(1) is the 15th of next month.
     */
    private static long inMonths(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 15);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTimeInMillis() / 1000L;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherShowsFiguresFromStoredRows() {
        // The dashboard formats amounts with this stored symbol.
        Ui.insert("MyCurrency", "Currency", "€");
        // Invoices: TotalClientPayment, TotalProductCost (the code's convention).
        Ui.insert("Invoices", "InvoiceNumber", 1, "InvoiceDueDate_TimeInSec", inMonths(0), "PaidStatus", "Fully Paid",
                "TotalClientPayment", 100, "TotalProductCost", 100, "TotalMoney", 100);
        Ui.insert("Invoices", "InvoiceNumber", 2, "InvoiceDueDate_TimeInSec", inMonths(1), "PaidStatus", "Partially Paid",
                "TotalClientPayment", 50, "TotalProductCost", 200, "TotalMoney", 200);
        // AccountPayables: PaymentAmt paid of InvoiceAmt.
        Ui.insert("AccountPayables", "AccountPayableNumber", 1, "InvoiceDueDate_TimeInSec", inMonths(2),
                "PaymentAmt", 30, "InvoiceAmt", 80);

        // The manifest's launcher opens the dashboard.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Confirms that the manifest's launcher entry is MainActivity before starting it with that
        // intent.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Ui.start(MainActivity.class, launch);

        // The invoices' TotalClientPayment values add to 100 + 50 = 150, and the unpaid part, 200
        // − 50, is also 150.
        assertEquals("-€150.00", text(activity, R.id.text_paid_ar));
        assertEquals("+€150.00", text(activity, R.id.text_unpaid_ar));
        assertEquals("€0.00", text(activity, R.id.text_total_ar));
        // The payable has 30 paid of 80, leaving 50 unpaid; the two give the −20 total.
        assertEquals("+€30.00", text(activity, R.id.text_paid_ap));
        assertEquals("-€50.00", text(activity, R.id.text_unpaid_ap));
        assertEquals("-€20.00", text(activity, R.id.text_total_ap));
        assertEquals("-€20.00", text(activity, R.id.td_net_cf));
        assertEquals("-€100.00", text(activity, R.id.cm_net_cf));
        assertEquals("€100.00", text(activity, R.id.uc1_net_cf));
        assertEquals("-€20.00", text(activity, R.id.uc2_net_cf));
        assertEquals("0.27", text(activity, R.id.td_debt_to_equity));
        assertEquals("0.00", text(activity, R.id.uc1_debt_to_equity));
    }
}
