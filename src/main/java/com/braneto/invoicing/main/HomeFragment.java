/*
 * Builds a dashboard of receivables and payables from the local SQLite database: totals, net cash
 * flow and a payables-to-receivables ratio, each for all time and for the current and next two
 * calendar months, plus a bar chart of the three months. onAttach requires the host to implement
 * the listener interface. onCreate builds a modal progress dialog and reads the currency symbol.
 * onCreateView binds every text view and the chart, then calls refreshData, which needs all of
 * that state. refreshData sums the Invoices and AccountPayables rows into month buckets and writes
 * formatted text, colors and six chart data sets.
 */
package com.braneto.invoicing.main;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import com.braneto.invoicing.R;
import com.braneto.invoicing.model.Invoice;
import com.braneto.invoicing.model.Payment;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class HomeFragment extends Fragment {
	/**
	 * Set only when the host activity implements the interface, so after onAttach it is never
	 * null; nothing in this class calls into it.
	 */
	private OnFragmentInteractionListener listener;
	/**
	 * Bound in onCreateView and written only by refreshData, so refreshData must not run before
	 * the view exists.
	 */
	private TextView paidArText, unpaidArText, totalArText,
			paidApText, unpaidApText, totalApText,
			tdNetCfText, cmNetCfText, uc1NetCfText, uc2NetCfText,
			tdDebtToEquityText, cmDebtToEquityText, uc1DebtToEquityText, uc2DebtToEquityText;
	/**
	 * Configured once in onCreateView; refreshData replaces its data on every call.
	 */
	private BarChart chart;
	/**
	 * Indeterminate and not cancelable, so the user cannot dismiss it while refreshData runs on
	 * the calling thread.
	 */
	private MaterialDialog progressDialog;
	/**
	 * Prefixed to every amount shown; starts as "$" and is replaced in onCreate by the stored
	 * Currency value, if the MyCurrency table has any rows.
	 */
	private String currencySymbol;
	/**
	 * Shared by onCreate and refreshData; each of them opens the database through it and closes it
	 * again before returning.
	 */
	DatabaseHelper dbHelper;
	SQLiteDatabase database;

	/**
	 * Declares no methods, so implementing it only marks the host as allowed to hold this
	 * fragment.
	 */
	public interface OnFragmentInteractionListener {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to a host without the interface fails at once with a RuntimeException naming
		// the host.
		if (context instanceof OnFragmentInteractionListener) {
			listener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks the host to include this fragment in building the options menu.
		setHasOptionsMenu(true);

		//Setup progress dialog
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
		builder.title(R.string.progress_dialog);
		builder.content(R.string.please_wait);
		builder.cancelable(false);
		// true makes the dialog an indeterminate spinner; the 0 maximum has no effect in that
		// mode.
		builder.progress(true, 0);
		progressDialog = builder.build();

		//Initialize default currency symbol
		currencySymbol = "$";

		//Update current currency symbol
		dbHelper = new DatabaseHelper(getActivity(), "eZInvoice", null, 1);
		// The database is opened here only to read the currency and is closed at the end of
		// onCreate; refreshData reopens it through the same helper.
		database = dbHelper.getWritableDatabase();
		Cursor cursor = database.query(
				"MyCurrency",
				new String[]{"Currency"},
				null, null, null, null, null);
		// Walks the rows from last to first and overwrites the symbol each time, so the value kept
		// is the one in the first row in query order. For an empty table isBeforeFirst is true at
		// once, the loop does not run and "$" stays.
		cursor.moveToLast();
		while (!cursor.isBeforeFirst()) {
			currencySymbol = cursor.getString(0);
			cursor.moveToPrevious();
		}
		cursor.close();

		//Close database
		database.close();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Initialize views
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// Every lookup must succeed, because refreshData writes to all of these views without null
		// checks.
		paidArText = (TextView) view.findViewById(R.id.text_paid_ar);
		unpaidArText = (TextView) view.findViewById(R.id.text_unpaid_ar);
		totalArText = (TextView) view.findViewById(R.id.text_total_ar);
		paidApText = (TextView) view.findViewById(R.id.text_paid_ap);
		unpaidApText = (TextView) view.findViewById(R.id.text_unpaid_ap);
		totalApText = (TextView) view.findViewById(R.id.text_total_ap);
		tdNetCfText = (TextView) view.findViewById(R.id.td_net_cf);
		cmNetCfText = (TextView) view.findViewById(R.id.cm_net_cf);
		uc1NetCfText = (TextView) view.findViewById(R.id.uc1_net_cf);
		uc2NetCfText = (TextView) view.findViewById(R.id.uc2_net_cf);
		tdDebtToEquityText = (TextView) view.findViewById(R.id.td_debt_to_equity);
		cmDebtToEquityText = (TextView) view.findViewById(R.id.cm_debt_to_equity);
		uc1DebtToEquityText = (TextView) view.findViewById(R.id.uc1_debt_to_equity);
		uc2DebtToEquityText = (TextView) view.findViewById(R.id.uc2_debt_to_equity);

		//Setup chart
		chart = (BarChart) view.findViewById(R.id.chart);
		// Hides the legend and right-axis labels and blanks the description, so only the month
		// names on the x axis label the bars.
		chart.getLegend().setEnabled(false);
		chart.getAxisRight().setDrawLabels(false);
		chart.setDescription("");

		//Load the data from database
		refreshData();

		// By this point refreshData has already filled every text view and the chart from the
		// database.
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cast assumes the host is an AppCompatActivity that has a support action bar.
		if (isAdded())
			((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_activity_home);
	}

	/**
	 * Recomputes every figure on screen from the full Invoices and AccountPayables tables. Runs
	 * synchronously on the caller's thread, needs onCreate and onCreateView to have run, and the
	 * dialog is dismissed only if every step before the end completes.
	 */
	public void refreshData() {
		progressDialog.show();

		//Get start of this month
		Calendar calendar = Calendar.getInstance();
		// Moves to the first day of the current month at 00:00:00, e.g. 15 Mar 14:37:12 becomes 1
		// Mar 00:00:00. Milliseconds are left as they were, and dividing by 1000 drops them.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
		calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
		long thisMonthStart = calendar.getTimeInMillis() / 1000L;

		//Get next month
		calendar.add(Calendar.MONTH, 1);
		// Adding one month to the first of a month always lands on the next first, e.g. 1 Apr
		// 00:00:00, then 1 May for month1AfterStart.
		long nextMonthStart = calendar.getTimeInMillis() / 1000L;

		//Get month after that
		calendar.add(Calendar.MONTH, 1);
		long month1AfterStart = calendar.getTimeInMillis() / 1000L;

		//Reset the calendar object
		calendar.add(Calendar.MONTH, -2);
		// Goes back to the current month and moves to its last second, e.g. 31 Mar 23:59:59. Each
		// window's start and end are therefore both inclusive and the three windows never overlap.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
		calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
		long thisMonthEnd = calendar.getTimeInMillis() / 1000L;
		// Short month name in the device locale, such as "Mar", used as the x-axis label for the
		// first bar group.
		String thisMonthName = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());

		calendar.add(Calendar.MONTH, 1);
		// Setting the day again is needed because adding a month clamps the day. 31 Mar plus one
		// month gives 30 Apr, which is already the end, but 30 Apr plus one month gives 30 May,
		// and only this reset moves it to 31 May.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		long nextMonthEnd = calendar.getTimeInMillis() / 1000L;
		String nextMonthName = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());

		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		long month1AfterEnd = calendar.getTimeInMillis() / 1000L;
		String month1AfterName = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());

		//Initialize cumulative values
		double receivable_cumulative_paid = 0.00;
		double receivable_cumulative_unpaid = 0.00;
		double receivable_m0_paid = 0.00;
		double receivable_m0_unpaid = 0.00;
		double receivable_m1_paid = 0.00;
		double receivable_m1_unpaid = 0.00;
		double receivable_m2_paid = 0.00;
		double receivable_m2_unpaid = 0.00;

		//Update Accounts Receivable values
		database = dbHelper.getWritableDatabase();
		Cursor cursor = database.query(
				"Invoices",
				new String[]{
						"InvoiceNumber",
						"InvoiceDueDate_TimeInSec",
						"PaidStatus",
						"TotalClientPayment",
						"TotalProductCost",
						"TotalMoney",
				},
				null, null, null, null, null);
		// Same backward walk as in onCreate; an empty table skips the loop and leaves every sum at
		// zero.
		cursor.moveToLast();
		while (!cursor.isBeforeFirst()) {
			Invoice invoice = new Invoice();
			// Amounts are read as numbers, the other columns as text and parsed. Text that does not
			// parse throws out of refreshData. The due date must also fit in an int.
			invoice.number = Long.parseLong(cursor.getString(0));
			invoice.dueAt = Integer.parseInt(cursor.getString(1));
			// Fields are filled straight from the columns: currency from PaidStatus, paid from
			// TotalClientPayment, balance from TotalProductCost and total from TotalMoney.
			invoice.currency = cursor.getString(2);
			invoice.paid = cursor.getDouble(3);
			invoice.balance = cursor.getDouble(4);
			invoice.total = cursor.getDouble(5);

			//Add to overall receivables
			receivable_cumulative_paid += invoice.paid;
			// The unpaid figure is paid minus balance, e.g. paid 300 and balance 100 add 200.
			receivable_cumulative_unpaid += (invoice.paid - invoice.balance);

			//Add to this month
			if (invoice.dueAt >= thisMonthStart && invoice.dueAt <= thisMonthEnd) {
				receivable_m0_paid += invoice.paid;
				receivable_m0_unpaid += (invoice.paid - invoice.balance);
			}

			//Add to next month
			if (invoice.dueAt >= nextMonthStart && invoice.dueAt <= nextMonthEnd) {
				receivable_m1_paid += invoice.paid;
				receivable_m1_unpaid += (invoice.paid - invoice.balance);
			}

			//Add to month after that
			if (invoice.dueAt >= month1AfterStart && invoice.dueAt <= month1AfterEnd) {
				receivable_m2_paid += invoice.paid;
				receivable_m2_unpaid += (invoice.paid - invoice.balance);
			}

			cursor.moveToPrevious();
		}
		cursor.close();
		//Close database
		database.close();

		//Inject the paid and unpaid portions
		paidArText.setText("-" + currencySymbol + String.format("%.2f", Math.abs(receivable_cumulative_paid)));
		unpaidArText.setText("+" + currencySymbol + String.format("%.2f", Math.abs(receivable_cumulative_unpaid)));

		//Inject the total values
		totalArText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlue));
		// The total is |unpaid| minus |paid|. With paid 300 and unpaid 500 it shows "$200.00";
		// reversed, it shows "-$200.00"; equal sums fall to the last branch and show "$0.00".
		if (Math.abs(receivable_cumulative_paid) * -1 + Math.abs(receivable_cumulative_unpaid) > 0) {
			totalArText.setText(currencySymbol + String.format("%.2f", Math.abs(receivable_cumulative_paid) * -1 + Math.abs(receivable_cumulative_unpaid)));
		} else if (Math.abs(receivable_cumulative_paid) * -1 + Math.abs(receivable_cumulative_unpaid) < 0) {
			totalArText.setText("-" + currencySymbol + String.format("%.2f", Math.abs(Math.abs(receivable_cumulative_paid) * -1 + Math.abs(receivable_cumulative_unpaid))));
		} else {
			totalArText.setText(currencySymbol + String.format("%.2f", Math.abs(Math.abs(receivable_cumulative_paid) * -1 + Math.abs(receivable_cumulative_unpaid))));
		}

		//Initialize cumulative values
		double payable_cumulative_paid = 0.00;
		double payable_cumulative_unpaid = 0.00;
		double payable_m0_paid = 0.00;
		double payable_m0_unpaid = 0.00;
		double payable_m1_paid = 0.00;
		double payable_m1_unpaid = 0.00;
		double payable_m2_paid = 0.00;
		double payable_m2_unpaid = 0.00;

		//Update Accounts Payable values
		dbHelper = new DatabaseHelper(getActivity(), "eZInvoice", null, 1);
		database = dbHelper.getWritableDatabase();
		cursor = database.query(
				"AccountPayables",
				new String[]{
						"AccountPayableNumber",
						"InvoiceDueDate_TimeInSec",
						"PaymentAmt",
						"InvoiceAmt",
				},
				null, null, null, null, null);
		cursor.moveToLast();
		while (!cursor.isBeforeFirst()) {
			Payment payment = new Payment();
			// paidAt comes from the InvoiceDueDate_TimeInSec column, fee from PaymentAmt and
			// amount from InvoiceAmt; the parsing rules match the invoice loop above.
			payment.number = Long.parseLong(cursor.getString(0));
			payment.paidAt = Integer.parseInt(cursor.getString(1));
			payment.fee = cursor.getDouble(2);
			payment.amount = cursor.getDouble(3);

			//Add to overall payables
			payable_cumulative_paid += payment.fee;
			// Unpaid is amount minus fee, e.g. an amount of 400 with a fee of 150 adds 250.
			payable_cumulative_unpaid += (payment.amount - payment.fee);

			//Add to this month
			if (payment.paidAt >= thisMonthStart && payment.paidAt <= thisMonthEnd) {
				payable_m0_paid += payment.fee;
				payable_m0_unpaid += (payment.amount - payment.fee);
			}

			//Add to next month
			if (payment.paidAt >= nextMonthStart && payment.paidAt <= nextMonthEnd) {
				payable_m1_paid += payment.fee;
				payable_m1_unpaid += (payment.amount - payment.fee);
			}

			//Add to month after that
			if (payment.paidAt >= month1AfterStart && payment.paidAt <= month1AfterEnd) {
				payable_m2_paid += payment.fee;
				payable_m2_unpaid += (payment.amount - payment.fee);
			}

			cursor.moveToPrevious();
		}
		cursor.close();
		//Close database
		database.close();

		//Inject the paid and unpaid portions
		paidApText.setText("+" + currencySymbol + String.format("%.2f", Math.abs(payable_cumulative_paid)));
		unpaidApText.setText("-" + currencySymbol + String.format("%.2f", Math.abs(payable_cumulative_unpaid)));

		//Inject the total values
		totalApText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPurple));
		// The total is |paid| minus |unpaid|; unlike the receivable total, zero is handled by the
		// first branch, e.g. paid 100 and unpaid 250 show "-$150.00".
		if (Math.abs(payable_cumulative_paid) + Math.abs(payable_cumulative_unpaid) * -1 >= 0) {
			totalApText.setText(currencySymbol + String.format("%.2f", Math.abs(payable_cumulative_paid) + Math.abs(payable_cumulative_unpaid) * -1));
		} else {
			totalApText.setText("-" + currencySymbol + String.format("%.2f", Math.abs(Math.abs(payable_cumulative_paid) + Math.abs(payable_cumulative_unpaid) * -1)));
		}

		//Calculate cumulative net cash flow
		double td_net_cf = Math.abs(receivable_cumulative_unpaid) - Math.abs(receivable_cumulative_paid) + Math.abs(payable_cumulative_paid) - Math.abs(payable_cumulative_unpaid);
		if (td_net_cf >= 0) {
			tdNetCfText.setText(currencySymbol + String.format("%.2f", td_net_cf));
			tdNetCfText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText));
		} else {
			tdNetCfText.setText("-" + currencySymbol + String.format("%.2f", Math.abs(td_net_cf)));
			tdNetCfText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
		}

		double td_debt_to_equity = 0.00;
		// The guard keeps the ratio at 0.00 when both receivable sums are zero, avoiding division
		// by zero. With AP 250 + 100 = 350 over AR 300 + 500 = 800 it is 0.4375, shown as "0.44".
		if (Math.abs(receivable_cumulative_paid) + Math.abs(receivable_cumulative_unpaid) != 0) {
			td_debt_to_equity = (Math.abs(payable_cumulative_unpaid) + Math.abs(payable_cumulative_paid)) / (Math.abs(receivable_cumulative_paid) + Math.abs(receivable_cumulative_unpaid));
		}
		tdDebtToEquityText.setText(String.format("%.2f", td_debt_to_equity));
		tdDebtToEquityText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText));


		//Calculate this month's net cash flow
		double m0_net_cf = Math.abs(receivable_m0_unpaid) - Math.abs(receivable_m0_paid) + Math.abs(payable_m0_paid) - Math.abs(payable_m0_unpaid);
		if (m0_net_cf >= 0) {
			cmNetCfText.setText(currencySymbol + String.format("%.2f", m0_net_cf));
			cmNetCfText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText));
		} else {
			cmNetCfText.setText("-" + currencySymbol + String.format("%.2f", Math.abs(m0_net_cf)));
			cmNetCfText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
		}

		double m0_debt_to_equity = 0.00;
		if (Math.abs(receivable_m0_paid) + Math.abs(receivable_m0_unpaid) != 0) {
			m0_debt_to_equity = (Math.abs(payable_m0_unpaid) + Math.abs(payable_m0_paid)) / (Math.abs(receivable_m0_paid) + Math.abs(receivable_m0_unpaid));
		}
		cmDebtToEquityText.setText(String.format("%.2f", m0_debt_to_equity));
		cmDebtToEquityText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText));

		//Calculate next month's net cash flow
		double m1_net_cf = Math.abs(receivable_m1_unpaid) - Math.abs(receivable_m1_paid) + Math.abs(payable_m1_paid) - Math.abs(payable_m1_unpaid);
		if (m1_net_cf >= 0) {
			uc1NetCfText.setText(currencySymbol + String.format("%.2f", m1_net_cf));
			uc1NetCfText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText));
		} else {
			uc1NetCfText.setText("-" + currencySymbol + String.format("%.2f", Math.abs(m1_net_cf)));
			uc1NetCfText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
		}
		// The same zero guard as the all-time ratio applies to each month.
		double m1_debt_to_equity = 0.00;
		if (Math.abs(receivable_m1_paid) + Math.abs(receivable_m1_unpaid) != 0) {
			m1_debt_to_equity = (Math.abs(payable_m1_unpaid) + Math.abs(payable_m1_paid)) / (Math.abs(receivable_m1_paid) + Math.abs(receivable_m1_unpaid));
		}
		uc1DebtToEquityText.setText(String.format("%.2f", m1_debt_to_equity));
		uc1DebtToEquityText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText));

		//Calculate the month after next's net cash flow
		double m2_net_cf = Math.abs(receivable_m2_unpaid) - Math.abs(receivable_m2_paid) + Math.abs(payable_m2_paid) - Math.abs(payable_m2_unpaid);
		if (m2_net_cf >= 0) {
			uc2NetCfText.setText(currencySymbol + String.format("%.2f", m2_net_cf));
			uc2NetCfText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText));
		} else {
			uc2NetCfText.setText("-" + currencySymbol + String.format("%.2f", Math.abs(m2_net_cf)));
			uc2NetCfText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
		}
		double m2_debt_to_equity = 0.00;
		if (Math.abs(receivable_m2_paid) + Math.abs(receivable_m2_unpaid) != 0) {
			m2_debt_to_equity = (Math.abs(payable_m2_unpaid) + Math.abs(payable_m2_paid)) / (Math.abs(receivable_m2_paid) + Math.abs(receivable_m2_unpaid));
		}
		uc2DebtToEquityText.setText(String.format("%.2f", m2_debt_to_equity));
		uc2DebtToEquityText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText));

		//Inject values into chart
		ArrayList<BarEntry> receivableM0Values = new ArrayList<>();
		ArrayList<BarEntry> receivableM1Values = new ArrayList<>();
		ArrayList<BarEntry> receivableM2Values = new ArrayList<>();
		// The receivable bar height is |unpaid| - |paid|, the same as the receivable total, e.g.
		// 500 and 300 give a bar of 200.
		receivableM0Values.add(new BarEntry((float) (Math.abs(receivable_m0_paid) * -1 + Math.abs(receivable_m0_unpaid)), 0));
		receivableM1Values.add(new BarEntry((float) (Math.abs(receivable_m1_paid) * -1 + Math.abs(receivable_m1_unpaid)), 1));
		receivableM2Values.add(new BarEntry((float) (Math.abs(receivable_m2_paid) * -1 + Math.abs(receivable_m2_unpaid)), 2));

		ArrayList<BarEntry> payableM0Values = new ArrayList<>();
		ArrayList<BarEntry> payableM1Values = new ArrayList<>();
		ArrayList<BarEntry> payableM2Values = new ArrayList<>();
		// The payable bar height is |paid| - |unpaid|, e.g. a fee of 100 and 250 unpaid give a bar
		// of -150, drawn below zero.
		payableM0Values.add(new BarEntry((float) (Math.abs(payable_m0_unpaid) * -1 + Math.abs(payable_m0_paid)), 0));
		payableM1Values.add(new BarEntry((float) (Math.abs(payable_m1_unpaid) * -1 + Math.abs(payable_m1_paid)), 1));
		payableM2Values.add(new BarEntry((float) (Math.abs(payable_m2_unpaid) * -1 + Math.abs(payable_m2_paid)), 2));


		// All six data sets are plotted against the left axis, whose labels stay visible while the
		// right axis labels are hidden.
		BarDataSet receivableM0 = new BarDataSet(receivableM0Values, "");
		receivableM0.setAxisDependency(YAxis.AxisDependency.LEFT);
		if (Math.abs(receivable_m0_paid) * -1 + Math.abs(receivable_m0_unpaid) > 0) {
			// setColors with a Context treats the ints as color resource IDs and resolves them
			// through that context; receivable bars use the blue also set on the receivable total.
			receivableM0.setColors(
					new int[]{
							R.color.colorBlue,
							R.color.colorBlue,
							R.color.colorBlue,
							R.color.colorBlue,
					}, getActivity());
		} else {
			receivableM0.setColors(
					new int[]{
							R.color.colorBlue,
							R.color.colorBlue,
							R.color.colorBlue,
							R.color.colorBlue,
					}, getActivity());
		}

		BarDataSet receivableM1 = new BarDataSet(receivableM1Values, "");
		receivableM1.setAxisDependency(YAxis.AxisDependency.LEFT);
		if (Math.abs(receivable_m1_paid) * -1 + Math.abs(receivable_m1_unpaid) > 0) {
			receivableM1.setColors(
					new int[]{
							R.color.colorBlue,
							R.color.colorBlue,
							R.color.colorBlue,
							R.color.colorBlue,
					}, getActivity());
		} else {
			receivableM1.setColors(
					new int[]{
							R.color.colorBlue,
							R.color.colorBlue,
							R.color.colorBlue,
							R.color.colorBlue,
					}, getActivity());
		}

		BarDataSet receivableM2 = new BarDataSet(receivableM2Values, "");
		receivableM2.setAxisDependency(YAxis.AxisDependency.LEFT);
		if (Math.abs(receivable_m2_paid) * -1 + Math.abs(receivable_m2_unpaid) > 0) {
			receivableM2.setColors(
					new int[]{
							R.color.colorBlue,
							R.color.colorBlue,
							R.color.colorBlue,
							R.color.colorBlue,
					}, getActivity());
		} else {
			receivableM2.setColors(
					new int[]{
							R.color.colorBlue,
							R.color.colorBlue,
							R.color.colorBlue,
							R.color.colorBlue,
					}, getActivity());
		}

		BarDataSet payableM0 = new BarDataSet(payableM0Values, "");
		payableM0.setAxisDependency(YAxis.AxisDependency.LEFT);
		if (Math.abs(payable_m0_paid) * -1 + Math.abs(payable_m0_unpaid) < 0) {
			// Payable bars use the purple also set on the payables total.
			payableM0.setColors(
					new int[]{
							R.color.colorPurple,
							R.color.colorPurple,
							R.color.colorPurple,
							R.color.colorPurple,
					}, getActivity());
		} else {
			payableM0.setColors(
					new int[]{
							R.color.colorPurple,
							R.color.colorPurple,
							R.color.colorPurple,
							R.color.colorPurple,
					}, getActivity());
		}

		BarDataSet payableM1 = new BarDataSet(payableM1Values, "");
		payableM1.setAxisDependency(YAxis.AxisDependency.LEFT);
		if (Math.abs(payable_m1_paid) * -1 + Math.abs(payable_m1_unpaid) < 0) {
			payableM1.setColors(
					new int[]{
							R.color.colorPurple,
							R.color.colorPurple,
							R.color.colorPurple,
							R.color.colorPurple,
					}, getActivity());
		} else {
			payableM1.setColors(
					new int[]{
							R.color.colorPurple,
							R.color.colorPurple,
							R.color.colorPurple,
							R.color.colorPurple,
					}, getActivity());
		}

		BarDataSet payableM2 = new BarDataSet(payableM2Values, "");
		payableM2.setAxisDependency(YAxis.AxisDependency.LEFT);
		if (Math.abs(payable_m2_paid) * -1 + Math.abs(payable_m2_unpaid) < 0) {
			payableM2.setColors(
					new int[]{
							R.color.colorPurple,
							R.color.colorPurple,
							R.color.colorPurple,
							R.color.colorPurple,
					}, getActivity());
		} else {
			payableM2.setColors(
					new int[]{
							R.color.colorPurple,
							R.color.colorPurple,
							R.color.colorPurple,
							R.color.colorPurple,
					}, getActivity());
		}

		// The order sets the position of each bar within a month group: the three receivable sets
		// come first, then the three payable sets.
		ArrayList<BarDataSet> dataSets = new ArrayList<>();
		dataSets.add(receivableM0);
		dataSets.add(receivableM1);
		dataSets.add(receivableM2);
		dataSets.add(payableM0);
		dataSets.add(payableM1);
		dataSets.add(payableM2);

		ArrayList<String> xVals = new ArrayList<>();
		xVals.add(thisMonthName);
		xVals.add(nextMonthName);
		xVals.add(month1AfterName);
		// The labels line up with x indices 0 to 2 in the bar entries, so their order must match
		// the month windows.
		BarData data = new BarData(xVals, dataSets);

		chart.setData(data);
		// Forces a redraw so the new data shows even when refreshData is called again on an
		// existing chart.
		chart.invalidate();

		// Reached only when every query, parse and view update above has succeeded.
		progressDialog.dismiss();
	}
}
