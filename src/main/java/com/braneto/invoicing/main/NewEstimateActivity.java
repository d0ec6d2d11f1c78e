/*
 * Screen for creating or editing one estimate. It loads settings, clients and stored line items
 * from the SQLite database, keeps an editable item list with live totals, saves the estimate and
 * its items, and renders a Letter-size PDF with iText. onCreate reads the stored defaults and the
 * Estimate passed as the "data" extra, wires up the inputs, and ends by calling loadEstimateData,
 * which fills the client spinner and the item list. Items come back from ItemPickerActivity
 * through onActivityResult, and each change to the items or to the discount, shipping and tax
 * inputs reruns recalculateTotals. Menu actions save, delete, call the client, export or email the
 * PDF, or pass the estimate to NewInvoiceActivity as a new invoice.
 */
package com.braneto.invoicing.main;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.braneto.invoicing.R;
import com.braneto.invoicing.model.Client;
import com.braneto.invoicing.model.Estimate;
import com.braneto.invoicing.model.Invoice;
import com.braneto.invoicing.model.LineItem;
import com.braneto.invoicing.utils.FormatUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

/**
 * Implements OnDateSetListener so the date picker built in onCreate reports back through
 * onDateSet. Most fields below are set up in onCreate and then shared by the menu handlers, the
 * inner list adapter and the PDF drawing methods. Those methods therefore assume onCreate and
 * loadEstimateData have already run.
 */
public class NewEstimateActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener
{
    /**
     * The helper is created once per activity. The database field is reassigned from
     * getWritableDatabase at the start of every read or write and closed again at its end. The
     * adapter's constructor also uses this same field, so no connection stays open between calls.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    /**
     * Passed to ActivityCompat.requestPermissions with request code 3 when either storage
     * permission is missing.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Passed to ActivityCompat.requestPermissions with request code 5. The call action checks
     * CALL_PHONE again before dialling, because the user may have denied it.
     */
    private static String[] callPermissions = {
            Manifest.permission.CALL_PHONE
    };

    /**
     * Created once in onCreate, seeded with today's year, zero-based month and day. It is shown
     * with the tag "estimate_date", which onDateSet checks.
     */
    private DatePickerDialog datePicker;
    /**
     * Client used by the PDF bill-to block and the email action. onCreate sets it to a blank
     * Client, and loadEstimateData replaces it only when a stored customer's trimmed name equals
     * the estimate's trimmed customer name.
     */
    private Client client;
    /**
     * Filled in step with clientNames, so spinner position i always refers to clients.get(i). Save
     * and the phone-call action both look up the selected client this way.
     */
    private ArrayList<Client> clients;
    private SearchableSpinner clientSpinner;
    private String[] clientNames;
    /**
     * Null when the screen opens for a new estimate. The PDF, email and convert actions read it
     * without a null check, and onCreateOptionsMenu makes those actions visible only when it is
     * set.
     */
    private Estimate estimate;
    private MaterialDialog progressDialog;
    /**
     * Defaults to "$" and is replaced by the first row of MyCurrency in onCreate. It prefixes
     * every on-screen amount, but in the PDF only the balance-due value.
     */
    private String currencySymbol;
    /**
     * Default terms and client note, read in onCreate and placed in the notes inputs before an
     * existing estimate's own text overwrites them.
     */
    private String defaultTerms;
    private String defaultClientNote;
    /**
     * Invoice defaults read in onCreate. They are used only when converting this estimate into a
     * new invoice.
     */
    private String invoiceTerms;
    private String invoiceClientNote;

    private EditText estimateNumberInput;
    private EditText discountPercentInput;
    private EditText discountFixedInput;
    private EditText shippingInput;
    private EditText taxRateInput;
    private EditText paymentNotesInput;
    private EditText termsInput;
    /**
     * Holds text in "dd MMM yyyy" form, either filled in onCreate or written by onDateSet. Save
     * parses it with the same pattern to get the seconds value.
     */
    private EditText estimateDateInput;

    private ListView itemList;
    /**
     * The adapter is built on this same list object, so any change here must be followed by
     * notifyDataSetChanged, recalculateTotals and fitListViewHeight. Every add, edit and remove
     * path in this class does all three.
     */
    private ArrayList<LineItem> items;
    private EstimateItemAdapter itemAdapter;

    private TextView subtotalView;
    private TextView shippingView;
    private TextView discountView;
    private TextView taxView;
    private TextView totalView;

    private Toolbar toolbar;
    /**
     * Base64 text of the stored logo, or "" when the Logo table has no row. It is set in
     * loadEstimateData, and drawInfoBlock calls isEmpty on it, so a PDF can only be drawn after
     * that load.
     */
    private String logoImage;

    /**
     * Set by loadFonts at the start of each PDF. drawText and drawPageNumber use them for every
     * piece of text.
     */
    private BaseFont regularFont;
    private BaseFont boldFont;
    /**
     * PDF-only state, reset at the start of generatePdf. drawPageNumber counts pages here, and
     * drawItemRow adds each line total to subtotal. recalculateTotals uses locals of the same
     * names and never touches these fields.
     */
    private int pageCount = 0;
    private double subtotal;
    private double taxAmount;

    public NewEstimateActivity()
    {
        // Opens the database file "eZInvoice" at schema version 1. The activity is passed as the
        // context before onCreate runs, and the database is only opened later through
        // getWritableDatabase.
        dbHelper = new DatabaseHelper(this, "eZInvoice", null, 1);
    }

    /**
     * PDF coordinates are in points measured up from the bottom-left corner of a Letter page,
     * which is 612 by 792. pageTopY anchors the sender block and the title, pageMidY anchors the
     * bill-to block and the estimate number, and lineSpacing separates the stacked address lines.
     */
    private Integer pageTopY = 750;
    private Integer pageMidY = 660;
    private Integer lineSpacing = 15;
    private Integer tableHeaderY = 550;
    /**
     * Item rows start at y 525 and step down 25 points each. A page takes rows at 525, 500, down
     * to 75, which is 19 rows, because the page break fires once the next y would fall below 75.
     */
    private Integer itemsStartY = 525;
    private Integer rowHeight = 25;
    /**
     * RGB colours: the light grey draws the rule under each item row, and the accent colour fills
     * the table header band.
     */
    private BaseColor lightGrayColor = new BaseColor(227, 227, 227);
    private BaseColor accentColor = new BaseColor(244, 67, 54);
    /**
     * Builds the estimate PDF in the public Downloads folder and returns its full path, or "" if
     * any exception is thrown. Items are reloaded from the database and drawn page by page. The
     * stored discount and shipping totals are then read, tax is computed from the subtotal
     * collected while drawing, and the totals and notes are placed below the last row, on a new
     * page if they would not fit.
     */
    private String generatePdf(String filename) {
        // These fields add up across drawItemRow and drawPageNumber calls, so they must start at
        // zero for each document, or a second export would carry over the first one's numbers.
        pageCount = 0;
        subtotal = 0;
        taxAmount = 0;

        String filePath = "";
        Document pdfDoc = new Document();
        PdfWriter pdfWriter = null;

        // Fonts must exist before any drawText call. If creating them throws, loadFonts swallows
        // the error and the fonts keep whatever they held before.
        loadFonts();

        try
        {
            // The file name comes from the estimate's display number, so exporting the same
            // estimate again truncates and rewrites the same file.
            filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + filename;

            // The writer has to be attached before open, and the metadata and page size must be
            // set before open for them to apply to the first page.
            pdfWriter = PdfWriter.getInstance(pdfDoc, new FileOutputStream(filePath));
            pdfDoc.addAuthor(getResources().getString(R.string.pdf_author));
            pdfDoc.addCreationDate();
            pdfDoc.addProducer();
            pdfDoc.addTitle(estimate.toDisplayNumber());
            pdfDoc.setPageSize(PageSize.LETTER);
            pdfDoc.open();
            // Direct content lets every call below place text and lines at absolute coordinates,
            // with no flowing layout.
            PdfContentByte cb = pdfWriter.getDirectContent();

            // Replaces the on-screen list with the rows stored for this estimate number, so the
            // PDF reflects the last save and unsaved edits to the items are dropped from the
            // screen too.
            items.clear();
            database = dbHelper.getWritableDatabase();
            // The Rate column holds the item quantity and the Quantity column holds the unit
            // price. Save writes them that way and both readers map them back that way, so
            // changing one side means changing all three.
            Cursor cursor = database.rawQuery("SELECT Name,Description,Rate,Quantity FROM EstimateProducts WHERE EstimateNumber=? order by Name desc", new String[] { estimate.number.toString() }, null);

            if (cursor.getCount() > 0)
            {
                // Stepping backwards from the last row of a "Name desc" query visits the rows in
                // ascending name order. Items therefore appear alphabetically both on screen and
                // in the PDF.
                cursor.moveToLast();
                while (!cursor.isBeforeFirst())
                {
                    LineItem item = new LineItem();
                    item.name = cursor.getString(0);
                    item.unit = cursor.getString(1);
                    item.quantity = cursor.getDouble(2);
                    item.unitPrice = cursor.getDouble(3);
                    items.add(item);
                    // The adapter, totals and list height are refreshed after each row is added.
                    // The final state matches a single refresh after the loop.
                    itemAdapter.notifyDataSetChanged();
                    recalculateTotals();
                    fitListViewHeight(itemList);
                    cursor.moveToPrevious();
                }
            }

            cursor.close();
            database.close();

            // True before the first row and again after each page break, so every page that holds
            // item rows gets the table header and the full sender, bill-to and number block.
            boolean drawHeader = true;
            int currentY = 0;
            for (int i = 0; i < items.size(); i++)
            {
                if (drawHeader)
                {
                    // drawInfoBlock opens and closes the database itself. It runs once per item
                    // page, after the item query above has closed the database.
                    drawTableHeader(pdfDoc, cb);
                    drawInfoBlock(pdfDoc, cb);
                    currentY = itemsStartY;
                    drawHeader = false;
                }
                // Draws the row at currentY and adds its line total to the subtotal field. The tax
                // and totals below are only complete once this loop has run over every item.
                drawItemRow(pdfDoc, cb, i, currentY);
                currentY -= rowHeight;

                // Breaks only when more items remain. After the last item the decision moves to
                // the space check below, which also counts the totals and notes.
                if (currentY < 75 && i != items.size() - 1)
                {
                    drawPageNumber(cb);
                    pdfDoc.newPage();
                    drawHeader = true;
                }
            }

            double totalDiscountAmt = 0;
            double totalShippingAmt = 0;

            // Reads the discount and shipping totals written by save. If no Estimate row exists,
            // both stay 0 and their rows are left out of the totals block.
            database = dbHelper.getWritableDatabase();
            cursor = database.rawQuery("SELECT TotalDiscountAmt,TotalShippingAmt FROM Estimate WHERE EstimateNumber=?", new String[] { estimate.number.toString() }, null);
            if (cursor.getCount() > 0)
            {
                cursor.moveToLast();
                while (!cursor.isBeforeFirst())
                {
                    totalDiscountAmt = cursor.getDouble(0);
                    totalShippingAmt = cursor.getDouble(1);
                    cursor.moveToPrevious();
                }
            }

            cursor.close();
            database.close();

            // The tax rate here comes from estimate.discount, which is the same field onCreate
            // puts in the tax-rate input. For example, a rate of 10 with subtotal 200 and discount
            // 20 gives 10 × 180 = 1800, which the next step turns into 18.
            taxAmount = estimate.discount * (subtotal -totalDiscountAmt);

            // the tax rate is a percentage
            if (taxAmount > 0)
                taxAmount = (taxAmount / 100);

            int tempY = 0;
            // 115 points cover the subtotal, tax, rule and balance rows. tempY adds 25 for each
            // optional discount or shipping row and later shifts every row beneath them down by
            // that amount.
            int verticalSpaceRequired = 115;

            if (totalDiscountAmt > 0)
            {
                verticalSpaceRequired += 25;
                tempY += 25;
            }

            if (totalShippingAmt > 0)
            {
                verticalSpaceRequired += 25;
                tempY += 25;
            }

            int noOfLines = 0;
            String[] lines = null;

            // estimate.title holds the client notes and estimate.notes holds the terms, matching
            // how onCreate fills the two note inputs. Each is split on newlines so every line is
            // drawn separately, 15 points apart.
            if (estimate.title.length() > 0)
            {
                lines = estimate.title.split("\\n");
                noOfLines = lines.length;
            }

            int termsNoOfLines = 0;
            String[] termsLines = null;
            if (estimate.notes.length() > 0)
            {
                termsLines = estimate.notes.split("\\n");
                termsNoOfLines = termsLines.length;
            }

            // Worked case: the last row leaves currentY at 300, with one optional row (tempY 25),
            // two note lines and one terms line. Then 300 − 140 = 160 and 75 + 30 + 15 + 25 = 145,
            // so the totals stay on this page. With no items the loop never runs and currentY is
            // 0, so this check always starts a new page at pageTopY.
            if (currentY - verticalSpaceRequired < (75 + (noOfLines * 15) + (termsNoOfLines * 15) + tempY))
            {
                drawPageNumber(cb);
                pdfDoc.newPage();
                currentY = pageTopY;
            }

            // Labels are right-aligned at x 460 and values right-aligned at x 568, so each row's
            // label and amount share a baseline.
            drawText(cb, 460, currentY - 10, getResources().getString(R.string.subtotal) + ":", 12, regularFont, BaseColor.BLACK, 2);
            drawText(cb, 568, currentY - 10, FormatUtils.formatMoney(subtotal), 12, regularFont, BaseColor.BLACK, 2);

            if (totalDiscountAmt > 0)
            {
                // When present, the discount always takes the first row under the subtotal, 35
                // points below currentY, with its amount in blue.
                drawText(cb, 460, currentY - 35, getResources().getString(R.string.discount) + ":", 12, regularFont, BaseColor.BLACK, 2);
                drawText(cb, 568, currentY - 35, "(-) " + FormatUtils.formatMoney(totalDiscountAmt), 12, regularFont, BaseColor.BLUE, 2);
            }

            // shipping sits one row above the tax row
            if (totalShippingAmt > 0)
            {
                // With both optional rows tempY is 50: discount at −35, shipping at −60, tax at
                // −85. With only shipping, tempY is 25, so shipping lands at −35 and tax at −60.
                drawText(cb, 460, currentY - 35 - tempY + 25, getResources().getString(R.string.shipping) + ":", 12, regularFont, BaseColor.BLACK, 2);
                drawText(cb, 568, currentY - 35 - tempY + 25, FormatUtils.formatMoney(totalShippingAmt), 12, regularFont, BaseColor.BLACK, 2);
            }

            // The percentage shown in the label is the same estimate.discount value used to
            // compute taxAmount above.
            drawText(cb, 460, currentY - 35 - tempY, getResources().getString(R.string.tax) + "(" + estimate.discount + "%):", 12, regularFont, BaseColor.BLACK, 2);
            drawText(cb, 568, currentY - 35 - tempY, FormatUtils.formatMoney(taxAmount), 12, regularFont, BaseColor.BLACK, 2);

            LineSeparator ls = new LineSeparator();
            ls.setLineColor(BaseColor.BLACK);
            // Rule from x 400 to 575 that separates the tax row from the balance row 45 points
            // below it.
            ls.drawLine(cb, 400, 575, currentY - 50 - tempY);

            drawText(cb, 460, currentY - 95 - tempY, getResources().getString(R.string.balance_due_estimate) + ":", 12, boldFont, BaseColor.BLACK, 2);
            // Balance is tax + subtotal − discount + shipping. For example, 18 + 200 − 20 + 5
            // gives 203, the only PDF amount that carries the currency symbol.
            drawText(cb, 568, currentY - 95 - tempY, currencySymbol + FormatUtils.formatMoney(taxAmount + subtotal - totalDiscountAmt + totalShippingAmt), 12, boldFont, BaseColor.BLACK, 2);

            int y = 0;

            if (estimate.title.length() > 0)
            {
                // Client notes start 130 points below currentY plus tempY. y grows by 15 per line,
                // which pushes the terms block down by the height of the notes.
                drawText(cb, 30, currentY - 130 - tempY, getResources().getString(R.string.client_notes) + ":", 12, regularFont, BaseColor.GRAY, 0);

                for (int i = 0; i < noOfLines; i++)
                {
                    drawText(cb, 30, currentY - 145 - tempY - y, lines[i], 12, regularFont, BaseColor.BLACK, 0);
                    y += 15;
                }
            }

            int termsOffset = 0;
            if (estimate.notes.length() > 0)
            {
                // The terms heading sits 175 points down, minus the notes height y. termsOffset
                // then steps each terms line another 15 points below the heading.
                drawText(cb, 30, currentY - 175 - tempY - y, getResources().getString(R.string.termandconditions) + ":", 12, regularFont, BaseColor.GRAY, 0);
                for (int i = 0; i < termsNoOfLines; i++)
                {
                    drawText(cb, 30, currentY - 190 - tempY - y - termsOffset, termsLines[i], 12, regularFont, BaseColor.BLACK, 0);
                    termsOffset += 15;
                }
            }

            // Numbers the final page. Each earlier page got its number just before its newPage
            // call.
            drawPageNumber(cb);
        }
        catch (DocumentException ex)
        {
            // Either catch returns "", which the download and email actions treat as failure. The
            // finally block still closes the document and writer first.
            ex.printStackTrace();
            return "";
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return "";
        }
        finally
        {
            // Closing the document flushes the content to the file. Closing the writer afterwards
            // releases the output stream even when drawing failed partway.
            pdfDoc.close();
            if (pdfWriter != null)
                pdfWriter.close();
        }

        return filePath;
    }

    /**
     * Draws one line of text in the given font, size and colour. iText's ColumnText alignment
     * codes are used: 0 left-aligns at x and 2 right-aligns so the text ends at x, which is how
     * the amount columns line up.
     */
    static void drawText(PdfContentByte cb, float x, float y, String text, Integer fontSize, BaseFont font, BaseColor color, Integer alignment)
    {
        Font f = new Font(font, fontSize);
        f.setColor(color);
        Phrase p = new Phrase(text, f);
        ColumnText.showTextAligned(cb, alignment, p, x, y, 0);
    }

    /**
     * Draws one item row, numbered from 1, at baseline y, and adds the item's line total to the
     * subtotal field. It must run exactly once per item per document, or the PDF subtotal and tax
     * come out wrong.
     */
    private void drawItemRow(Document pdfDoc, PdfContentByte cb, int index, int y)
    {
        LineItem item = items.get(index);
        if (item == null)
            return;

        float lineY = y;
        try
        {
            drawText(cb, 30 + 10, lineY, String.valueOf(index + 1), 12, regularFont, BaseColor.BLACK, 0);

            // Names that contain "|" show only the text after the first bar. The −1 limit keeps a
            // trailing empty part, so "A|" prints an empty name instead of failing on index 1.
            if (item.name.contains("|"))
                drawText(cb, 70, lineY, item.name.split("\\|", -1)[1].trim(), 12, regularFont, BaseColor.BLACK, 0);
            else
                drawText(cb, 70, lineY, item.name.trim(), 12, regularFont, BaseColor.BLACK, 0);

            drawText(cb, 400, lineY, FormatUtils.formatMoney(item.quantity), 12, regularFont, BaseColor.BLACK, 2);

            drawText(cb, 460, lineY, FormatUtils.formatMoney(item.unitPrice), 12, regularFont, BaseColor.BLACK, 2);
            drawText(cb, 568, lineY, FormatUtils.formatMoney(item.getLineTotal()), 12, regularFont, BaseColor.BLACK, 2);

            // This running sum is the only source of the PDF subtotal. An exception before this
            // line leaves the item out of it, because the catch below only logs.
            subtotal += item.getLineTotal();

            LineSeparator ls = new LineSeparator();
            ls.setLineColor(lightGrayColor);
            // The grey rule sits 10 points under the text baseline and spans the full table width,
            // from 30 to 580.
            ls.drawLine(cb, 30, 580, y - 10);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the page top: the sender's name and address from MyAddress, the sender's phone from
     * MyContact, the title, the optional logo, the bill-to block for the selected client, and the
     * estimate number and date. One catch covers the whole method, so an exception skips
     * everything after the point where it is thrown.
     */
    private void drawInfoBlock(Document pdfDoc, PdfContentByte cb)
    {
        try
        {
            int x = 30;
            int noOfLines = 1;
            String myAddress = "";
            String mobile = "";

            database = dbHelper.getWritableDatabase();
            Cursor cursor = database.query("MyAddress", new String[] { "Address" },null, null, null, null, null);
            // Placeholder made only of "|#" separators. When MyAddress has no row, it splits into
            // seven empty parts, so nothing is drawn. If rows exist, the last assignment in the
            // backward loop, which is the first row, wins.
            myAddress = "|#|#|#|#|#|#";
            cursor.moveToLast();
            while( ! cursor.isBeforeFirst())
            {
                myAddress = cursor.getString(0);
                cursor.moveToPrevious();
            }
            cursor.close();

            // Same backward read as the address. mobile stays "" when MyContact is empty, and the
            // contact line is then skipped.
            cursor = database.query("MyContact", new String[] { "ContactNo" },null, null, null, null, null);
            cursor.moveToLast();
            while( ! cursor.isBeforeFirst())
            {
                mobile = cursor.getString(0);
                cursor.moveToPrevious();
            }
            cursor.close();
            database.close();

            String[] myAddresses = new String[] {};
            if (myAddress.length() > 0)
                myAddresses = myAddress.split("\\|\\#", -1);

            String extraAddress = "";
            for (int i = 0; i < myAddresses.length; i++)
            {
                String lineText = myAddresses[i].trim();

                if (lineText.length() > 0)
                {
                    // Part positions 0 to 2 each get their own line, and later parts are joined
                    // with spaces into one extra line. Empty parts are skipped but still take
                    // their position number.
                    if (i < 3)
                    {
                        if (i == 0)
                            drawText(cb, x, pageTopY - 20, lineText, 18, boldFont, BaseColor.BLACK, 0);
                        else
                            drawText(cb, x, pageTopY +10 - lineSpacing - (noOfLines * lineSpacing), lineText, 12, regularFont, BaseColor.BLACK, 0);

                        noOfLines ++;
                    }
                    else
                    {
                        if (extraAddress.equals(""))
                            extraAddress = lineText;
                        else
                            extraAddress += " " + lineText;
                    }
                }
            }

            if ( ! extraAddress.equals(""))
            {
                drawText(cb, x, pageTopY + 10 - lineSpacing - (noOfLines * lineSpacing), extraAddress, 12, regularFont, BaseColor.BLACK, 0);
                noOfLines++;
            }

            // The phone line goes one line below whatever address lines were actually drawn,
            // because noOfLines has counted them.
            if ( ! mobile.equals(""))
            {
                String myMobile = "Contact No: " + mobile;
                drawText(cb, x, pageTopY +10 - lineSpacing - (noOfLines * lineSpacing), myMobile, 12, regularFont, BaseColor.BLACK, 0);
            }

            // Bill-to parts in fixed order. Only address1 and address2 get their own lines, and
            // city, state, postcode and country are joined into one line.
            String[] billToAddressLines = new String[] { client.address1, client.address2, client.city,
                    client.state, client.postcode, client.country };

            // "Bill To:" sits at y 645 and the client name at 630. Address lines follow from 615
            // down, 15 points apart.
            drawText(cb, x, pageMidY - lineSpacing, "Bill To:", 12, regularFont, BaseColor.BLUE, 0);

            // As with item names, only the text after the first "|" is printed when a bar is
            // present.
            if (client.name.contains("|"))
                drawText(cb, x, pageMidY - (lineSpacing * 2), client.name.split("\\|", -1)[1].trim(), 12, regularFont, BaseColor.BLACK, 0);
            else
                drawText(cb, x, pageMidY - (lineSpacing * 2), client.name.trim(), 12, regularFont, BaseColor.BLACK, 0);

            noOfLines = 1;
            extraAddress = "";
            for (int i = 0; i < billToAddressLines.length; i++)
            {
                String lineText = billToAddressLines[i];
                // Null or empty parts are skipped without being counted, so no blank gap is left
                // in the bill-to block.
                if (lineText != null && lineText.length() > 0)
                {
                    if (lineText.length() > 0)
                    {
                        if (i < 2)
                        {
                            drawText(cb, x, pageMidY - (lineSpacing * 2) - (noOfLines * lineSpacing), lineText, 12, regularFont, BaseColor.BLACK, 0);
                            noOfLines++;
                        }
                        else
                        {
                            if (extraAddress.equals(""))
                                extraAddress = lineText;
                            else
                                extraAddress += " " + lineText;
                        }
                    }
                }
            }

            if ( ! extraAddress.equals(""))
            {
                drawText(cb, x, pageMidY - (lineSpacing * 2) - (noOfLines * lineSpacing), extraAddress, 12, regularFont, BaseColor.BLACK, 0);
                noOfLines++;
            }

            // client.contactNo must be non-null here. An exception at this point ends the method,
            // so the title, logo, number and date would not be drawn.
            if ( ! client.contactNo.equals(""))
            {
                mobile = "Contact No: " + client.contactNo;
                drawText(cb, x, pageMidY - (lineSpacing * 2) - (noOfLines * lineSpacing), mobile, 12, regularFont, BaseColor.BLACK, 0);
            }

            // The title is right-aligned at x 350 on the pageTopY baseline, to the left of the
            // logo area.
            drawText(cb, 350, pageTopY, getResources().getString(R.string.estimate_capitalized), 20, regularFont, BaseColor.BLACK, 2);

            // Drawn only when a logo was loaded. The stored text is Base64-decoded into image
            // bytes that iText reads directly.
            if (!logoImage.isEmpty())
            {
                Image logoImg = Image.getInstance(Base64.decode(logoImage, Base64.DEFAULT));
                float imgWidth = logoImg.getScaledWidth();
                float imgHeight = logoImg.getScaledHeight();
                logoImg.setAlignment(Image.RIGHT);
                // The image's lower-left corner is set so its top edge sits at pageTopY + 20,
                // which is 770, whatever its height.
                logoImg.setAbsolutePosition(430.0f, pageTopY - imgHeight + 20);
                cb.addImage(logoImg);
            }

            // Number and date are right-aligned at x 580, at y 640 and 620. The date is formatted
            // as "MMM dd, yyyy" from estimate.createdAt.
            drawText(cb, 460, pageMidY - 20, getResources().getString(R.string.estimate) + " #:", 12, regularFont, BaseColor.BLACK, 2);
            drawText(cb, 580, pageMidY - 20, estimate.toPaddedNumber(), 12, regularFont, BaseColor.BLACK, 2);

            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
            drawText(cb, 460, pageMidY - 20 - (lineSpacing * 1) - 5, getResources().getString(R.string.estimate_date) + ":", 12, regularFont, BaseColor.BLACK, 2);
            drawText(cb, 580, pageMidY - 20 - (lineSpacing * 1) - 5, dateFormat.format(FormatUtils.fromEpochSeconds(estimate.createdAt)), 12, regularFont, BaseColor.BLACK, 2);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Fills a band from y 542 to 565 across x 30 to 580 with the accent colour, then writes the
     * white column titles on the 550 baseline.
     */
    private void drawTableHeader(Document pdfDoc, PdfContentByte cb)
    {
        try
        {
            Rectangle rect = new Rectangle(30, tableHeaderY + 15, 580, tableHeaderY - 8);
            rect.setBackgroundColor(accentColor);
            cb.rectangle(rect);
            drawText(cb , 40, tableHeaderY, "#", 12, regularFont, BaseColor.WHITE, 0);
            drawText(cb, 70, tableHeaderY, getResources().getString(R.string.item), 12, regularFont, BaseColor.WHITE, 0);
            drawText(cb, 400, tableHeaderY, getResources().getString(R.string.rate), 12, regularFont, BaseColor.WHITE, 2);
            drawText(cb, 460, tableHeaderY, getResources().getString(R.string.quantity), 12, regularFont, BaseColor.WHITE, 2);
            drawText(cb, 568, tableHeaderY, getResources().getString(R.string.amount), 12, regularFont, BaseColor.WHITE, 2);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the built-in Helvetica faces with Cp1252 encoding, not embedded, so no font file is
     * read from the device.
     */
    private void loadFonts()
    {
        try
        {
            boldFont = BaseFont.createFont(BaseFont.HELVETICA_BOLD, "Cp1252", false);
            regularFont = BaseFont.createFont(BaseFont.HELVETICA, "Cp1252", false);
        }
        catch (DocumentException dEx)
        {
        }
        catch (IOException ioEx)
        {
        }
    }

    /**
     * Text drawn with showTextAligned must sit between beginText and endText. The label gets
     * pageCount + 1 before the increment, so the first page reads 1. The number is right-aligned
     * at x 570, 25 points above the bottom edge.
     */
    private void drawPageNumber(PdfContentByte cb)
    {
        cb.beginText();
        cb.setFontAndSize(boldFont, 8);
        cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, getResources().getString(R.string.page_no) + (pageCount + 1), 570, 25, 0);
        cb.endText();
        pageCount++;
    }

    /**
     * Non-static inner adapter. Its constructor uses the activity's dbHelper and database fields,
     * and its remove button calls the activity's itemAdapter, recalculateTotals, fitListViewHeight
     * and itemList.
     */
    public class EstimateItemAdapter extends ArrayAdapter<LineItem>
    {
        private final Context context;
        /**
         * The same list object that was passed in. At construction in onCreate that is the
         * activity's items, so removing from it here removes from the screen list.
         */
        private final ArrayList<LineItem> items;

        /**
         * Hides the activity field of the same name. It is loaded again from MyCurrency by the
         * same first-row rule, so both normally hold the same symbol.
         */
        private String currencySymbol;

        public EstimateItemAdapter(Context context, ArrayList<LineItem> objects)
        {
            super(context, R.layout.layout_estimate_item_row, objects);
            this.context = context;
            this.items = objects;

            currencySymbol = "$";
            // Falls back to "$" when MyCurrency is empty. This runs at construction, so the symbol
            // is fixed for the adapter's lifetime.
            database = dbHelper.getWritableDatabase();
            Cursor cursor = database.query("MyCurrency", new String[] { "Currency" },null, null, null, null, null);
            cursor.moveToLast();
            while( ! cursor.isBeforeFirst())
            {
                currencySymbol = cursor.getString(0);
                cursor.moveToPrevious();
            }
            cursor.close();
            database.close();
        }

        @Override
        public LineItem getItem(int position)
        {
            return items.get(position);
        }

        /**
         * Inflates a new row on every call instead of reusing the passed view, so each row always
         * reflects the current item and position.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.layout_estimate_item_row, viewGroup, false);
            LineItem item = items.get(i);

            TextView textItemName = (TextView) rowView.findViewById(R.id.text_name);
            TextView textItemRate = (TextView) rowView.findViewById(R.id.text_rate);
            TextView textItemQuantity = (TextView) rowView.findViewById(R.id.text_quantity);
            ImageView imageRemoveItem = (ImageView) rowView.findViewById(R.id.image_remove_item);

            // The tag records the row's position when the row was built. The click handler reads
            // it back to know which item to remove.
            imageRemoveItem.setTag(i);

            double amount = item.unitPrice * item.quantity;
            textItemName.setText(item.name);
            // Shows the currency symbol and unit price × quantity to two decimals. The line below
            // shows the unit price and quantity in the form "price x qty".
            textItemRate.setText(currencySymbol + String.format("%.2f", amount));
            textItemQuantity.setText(item.unitPrice + " x " + String.format("%.2f", item.quantity));

            imageRemoveItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Removes by the stored position, then refreshes the list, totals and list
                    // height, the same follow-up every items change uses.
                    int pos = Integer.parseInt(view.getTag().toString());
                    items.remove(pos);
                    itemAdapter.notifyDataSetChanged();
                    recalculateTotals();
                    fitListViewHeight(itemList);
                }
            });

            return rowView;
        }
    }

    /**
     * Sets a ListView's height to fit all rows so it can sit inside a scrolling layout. Each row
     * is measured, but the height counts a fixed 192 pixels per row, plus one divider between each
     * pair of rows. Returns at once when the list has no adapter.
     */
    public static void fitListViewHeight(ListView listView)
    {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int cellHeight = 0;
        int height = 0;

        View listItem = null;
        // Bounds each row to the list's current width, with an unbounded height.
        int widthMeasure = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);

        for (int i = 0; i < listAdapter.getCount(); i++)
        {
            // Passes the previous row back as the convert view. This adapter ignores it and
            // inflates fresh rows anyway.
            listItem = listAdapter.getView(i, listItem, listView);

            if (i == 0)
                listItem.setLayoutParams(new ViewGroup.LayoutParams(widthMeasure, ViewGroup.LayoutParams.WRAP_CONTENT));
            listItem.measure(widthMeasure, View.MeasureSpec.UNSPECIFIED);
            // every row is counted with a fixed height
            cellHeight = 192;
            height += cellHeight;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With 3 rows and a 2-pixel divider, the height is 3 × 192 + 2 × 2 = 580 pixels.
        height += listView.getDividerHeight() * (listAdapter.getCount() - 1);
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Requests CALL_PHONE with code 5 only when it is not yet granted. The dial action in the menu
     * checks the permission again on each use.
     */
    public static void requestCallPermission(Activity activity)
    {
        int permissionCallPhone = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
        if (permissionCallPhone != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(activity, callPermissions, 5);
    }

    /**
     * Requests both storage permissions together when either one is missing.
     */
    public static void requestStoragePermissions(Activity activity)
    {
        int permissionWrite = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionRead = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionWrite != PackageManager.PERMISSION_GRANTED || permissionRead != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(activity, storagePermissions, 3);
    }

    /**
     * Loads the logo, the customer list and the stored items for the current estimate, and fills
     * the spinner and item list. The progress dialog must already be built, which onCreate does
     * before calling this.
     */
    public void loadEstimateData()
    {
        progressDialog.show();

        // Stays 0 for a new estimate. The item query below then looks up rows stored under number
        // 0.
        long estimateNumber = 0;
        if (estimate != null)
            estimateNumber = estimate.number;

        // Reset before the read so a missing Logo row leaves "", which drawInfoBlock treats as
        // having no logo.
        logoImage = "";
        database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query("Logo", new String[] { "LogoImage" },null, null, null, null, null);
        cursor.moveToLast();
        while( ! cursor.isBeforeFirst())
        {
            logoImage = cursor.getString(0);
            cursor.moveToPrevious();
        }
        cursor.close();

        if (estimateNumber != 0)
        {
            // Zero-pads to four digits, so estimate 7 shows "0007" in the input and "EST-0007" in
            // the toolbar.
            estimateNumberInput.setText(String.format("%04d", estimateNumber));
            toolbar.setTitle(String.format("EST-%04d", estimateNumber));
        }

        // Ordered "Name desc" and read backwards, so the spinner lists customers by ascending
        // name.
        cursor = database.query("Customers", new String[] { "Name", "Email", "Address1", "Address2",
                "City", "State", "Postcode", "Country", "ContactNo", "TotalMoney" },null, null, null, null, "Name desc");

        int noOfCustomers = cursor.getCount();
        // This local hides the client field. The field is only updated explicitly through
        // this.client when the names match.
        Client client = null;
        clients.clear();
        // Sized to the full row count, so every slot is filled by the loop and indexes match
        // clients.
        clientNames = new String[noOfCustomers];
        int selectedClientIndex = 0;

        if (noOfCustomers > 0)
        {
            int i = 0;
            cursor.moveToLast();

            while (!cursor.isBeforeFirst())
            {
                client = new Client();
                client.name = cursor.getString(0);
                client.email = cursor.getString(1);
                client.address1 = cursor.getString(2);
                client.address2 = cursor.getString(3);
                client.city = cursor.getString(4);
                client.state = cursor.getString(5);
                client.postcode = cursor.getString(6);
                client.country = cursor.getString(7);
                client.contactNo = cursor.getString(8);
                client.totalMoney = cursor.getDouble(9);
                clients.add(client);
                clientNames[i] = client.name;

                // If several customers share the trimmed name, the last one read, which is the one
                // with the highest name sort, is selected. If none matches, index 0 is selected
                // and this.client stays the blank Client from onCreate.
                if (this.estimate != null && this.estimate.customer.trim().equals(client.name.trim()))
                {
                    selectedClientIndex = i;
                    this.client = client;
                }

                i++;
                cursor.moveToPrevious();
            }

            // The spinner gets an adapter only when at least one customer exists. With none, its
            // selection stays invalid, and validateForm rejects the save.
            ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.custom_simple_spinner_item, clientNames);
            clientSpinner.setAdapter(adapter);
            clientSpinner.setSelection(selectedClientIndex);
        }

        cursor.close();

        // Clears the list first so reloading never duplicates rows. The refresh below runs only
        // when rows were found.
        items.clear();
        cursor = database.rawQuery("SELECT Name,Description,Rate,Quantity FROM EstimateProducts WHERE EstimateNumber=? order by Name desc", new String[] { String.valueOf(estimateNumber) }, null);
        if (cursor.getCount() > 0)
        {
            cursor.moveToLast();

            while (!cursor.isBeforeFirst())
            {
                LineItem item = new LineItem();
                item.name = cursor.getString(0);
                item.unit = cursor.getString(1);
                item.quantity = cursor.getDouble(2);
                item.unitPrice = cursor.getDouble(3);
                items.add(item);
                cursor.moveToPrevious();
            }

            itemAdapter.notifyDataSetChanged();
            recalculateTotals();
            fitListViewHeight(itemList);
        }

        cursor.close();
        database.close();

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Recomputes the on-screen subtotal, discount, shipping, tax and total from items and the four
     * inputs. Each input that is blank or fails to parse counts as 0, so typing a partial number
     * never throws. Local subtotal and taxAmount hide the PDF fields of the same name.
     */
    public void recalculateTotals()
    {
        double subtotal = 0;
        LineItem item;

        for (int i = 0; i < items.size(); i++)
        {
            item = items.get(i);
            subtotal += (item.quantity * item.unitPrice);
        }

        double taxRate = 0;
        double taxAmount = 0;

        try
        {
            // Empty text is skipped before parsing, and any parse error leaves the rate at 0.
            String txtRate = taxRateInput.getText().toString();
            if (txtRate.length() > 0)
                taxRate = Double.parseDouble(txtRate);
        }
        catch (Exception ex)
        {
        }

        double discountPercentage = 0;
        double discountFixedAmt = 0;
        double shippingAmt = 0;

        try
        {
            String txtDiscount = discountPercentInput.getText().toString();
            if (txtDiscount.length() > 0)
                discountPercentage = Double.parseDouble(txtDiscount);
        }
        catch (Exception ex)
        {
        }

        try
        {
            String txtDiscount = discountFixedInput.getText().toString();
            if (txtDiscount.length() > 0)
                discountFixedAmt = Double.parseDouble(txtDiscount);
        }
        catch (Exception ex)
        {
        }

        try
        {
            String txtShipping = shippingInput.getText().toString();
            if (txtShipping.length() > 0)
                shippingAmt = Double.parseDouble(txtShipping);
        }
        catch (Exception ex)
        {
        }

        // A positive percentage always wins over the fixed amount, and a fixed amount that is not
        // positive becomes 0. Example: subtotal 200 at 10% gives a discount of 20, whatever the
        // fixed field holds.
        if (discountPercentage > 0)
            discountFixedAmt = subtotal * (discountPercentage / 100);
        else if (!(discountFixedAmt > 0))
            discountFixedAmt = 0;

        // Tax is charged on the discounted amount, and the rate is a percent. With rate 8 the raw
        // value is 180 × 8 = 1440, which the division turns into 14.40.
        taxAmount = (subtotal - discountFixedAmt) * taxRate;
        if (taxAmount > 0)
            taxAmount = (taxAmount / 100);

        subtotalView.setText(currencySymbol + FormatUtils.formatMoney(subtotal));
        discountView.setText(currencySymbol + FormatUtils.formatMoney(discountFixedAmt));
        shippingView.setText(currencySymbol + FormatUtils.formatMoney(shippingAmt));

        // Negative amounts are shown with the minus sign before the currency symbol, and the
        // magnitude is formatted.
        if (taxAmount < 0)
            taxView.setText("-" + currencySymbol + FormatUtils.formatMoney(-1 * taxAmount));
        else
            taxView.setText(currencySymbol + FormatUtils.formatMoney(taxAmount));

        // Continuing the example with shipping 5: 180 + 5 + 14.40 gives a total of 199.40.
        double estimateTotal = (subtotal - discountFixedAmt) + shippingAmt + taxAmount;
        if (estimateTotal < 0)
            totalView.setText("-" + currencySymbol + FormatUtils.formatMoney(-1 * estimateTotal));
        else
            totalView.setText(currencySymbol + FormatUtils.formatMoney(estimateTotal));
    }

    /**
     * Only the picker shown with the "estimate_date" tag updates the date input. The day is not
     * zero-padded, and the month is passed to FormatUtils.shortMonthName as the picker gives it.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
    {
        if (view.getTag().equals("estimate_date"))
            estimateDateInput.setText(dayOfMonth + " " + FormatUtils.shortMonthName(monthOfYear) + " " + year);
    }

    /**
     * Names the PDF after the estimate's display number. estimate must be non-null.
     */
    public String generateEstimatePdf()
    {
        return generatePdf(estimate.toDisplayNumber() + ".pdf");
    }

    /**
     * Checks the form before saving. An empty estimate number marks that field but lets the checks
     * continue. Every later failure shows its error and returns false at once.
     */
    public boolean validateForm()
    {
        boolean valid = true;

        String estimateNumber = estimateNumberInput.getText().toString().trim();
        if (estimateNumber.length() == 0)
        {
            estimateNumberInput.setError(getResources().getString(R.string.estimate_number_required));
            valid = false;
        }
        else
            estimateNumberInput.setError(null);

        try
        {
            // Blank text fails parsing, so each of the four number fields must hold an actual
            // number, 0 included, to pass.
            double discountPercentage = Double.parseDouble(discountPercentInput.getText().toString());
            if (discountPercentage >= 0)
                discountPercentInput.setError(null);
            else
            {
                discountPercentInput.setError(getResources().getString(R.string.valid_discount_percentage_required));
                return false;
            }
        }
        catch (NumberFormatException ex)
        {
            discountPercentInput.setError(getResources().getString(R.string.valid_discount_percentage_required));
            return false;
        }

        try
        {
            double discountFixedAmt = Double.parseDouble(discountFixedInput.getText().toString());
            if (discountFixedAmt >= 0)
                discountFixedInput.setError(null);
            else
            {
                discountFixedInput.setError(getResources().getString(R.string.valid_discount_fixedamt_required));
                return false;
            }
        }
        catch (NumberFormatException ex)
        {
            discountFixedInput.setError(getResources().getString(R.string.valid_discount_fixedamt_required));
            return false;
        }

        // Only one discount type may be positive at a time. Both values were already proven
        // parseable above, so parsing them again here cannot throw.
        if (Double.parseDouble(discountPercentInput.getText().toString()) > 0
                && Double.parseDouble(discountFixedInput.getText().toString()) > 0)
        {
            Toast.makeText(this, getResources().getString(R.string.select_both_dp_df), Toast.LENGTH_LONG).show();
            return false;
        }

        try
        {
            double shippingAmt = Double.parseDouble(shippingInput.getText().toString());
            if (shippingAmt >= 0)
                shippingInput.setError(null);
            else
            {
                shippingInput.setError(getResources().getString(R.string.valid_shipping_amt_required));
                return false;
            }
        }
        catch (NumberFormatException ex)
        {
            shippingInput.setError(getResources().getString(R.string.valid_shipping_amt_required));
            return false;
        }

        try
        {
            double taxRate = Double.parseDouble(taxRateInput.getText().toString());
            if (taxRate >= 0)
                taxRateInput.setError(null);
            else
            {
                taxRateInput.setError(getResources().getString(R.string.valid_tax_rate_required));
                return false;
            }
        }
        catch (NumberFormatException ex)
        {
            taxRateInput.setError(getResources().getString(R.string.valid_tax_rate_required));
            return false;
        }

        String estimateDate = estimateDateInput.getText().toString().trim();
        if (estimateDate.length() == 0)
        {
            Toast.makeText(this, getResources().getString(R.string.estimate_date_required), Toast.LENGTH_LONG).show();
            return false;
        }

        // INVALID_POSITION is what the spinner reports when no adapter was set because no
        // customers exist.
        if (clientSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION)
        {
            Toast.makeText(this, getResources().getString(R.string.client_required), Toast.LENGTH_LONG).show();
            return false;
        }

        // An estimate needs at least one item. Duplicate names are checked separately during save.
        if (items.size() == 0)
        {
            Toast.makeText(this, getResources().getString(R.string.items_required), Toast.LENGTH_LONG).show();
            return false;
        }

        return valid;
    }

    /**
     * Request code 1 comes from both the row click and the add button. A position of −1, the
     * default when no position extra was sent, means a new item to append.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            LineItem item = (LineItem) data.getSerializableExtra("data");
            int pos = data.getIntExtra("position", -1);
            // Copies the picked values into the existing object instead of replacing it, so the
            // list and adapter keep the same reference.
            if (pos > -1)
            {
                LineItem pickedItem = items.get(pos);
                pickedItem.name = item.name;
                pickedItem.unit = item.unit;
                pickedItem.quantity = item.quantity;
                pickedItem.unitPrice = item.unitPrice;
            }
            else
                items.add(item);

            // Same three-step refresh as every other items change.
            itemAdapter.notifyDataSetChanged();
            recalculateTotals();
            fitListViewHeight(itemList);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns to the menu screen on its estimates tab. CLEAR_TOP removes screens above it, and
     * finish closes this one.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(this, InvoiceMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab", "estimates");
        startActivity(intent);
        finish();
    }

    /**
     * Setup order matters here. Stored defaults are read first, then the progress dialog is built,
     * the views are bound, the inputs filled, and the list, spinner and watchers wired.
     * loadEstimateData runs last, because it needs the dialog, the adapter, the spinner and the
     * toolbar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_estimate);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Runtime permission requests only exist from API 23, so older versions skip them.
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M)
        {
            requestStoragePermissions(this);
            requestCallPermission(this);
        }

        // allows sharing file:// uris on newer Android versions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            try
            {
                // The method is called by reflection, and any failure is only logged.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // Each single-value settings table is read the same way. The backward loop leaves the
        // value from the first row, and the default set just before it stays when the table is
        // empty.
        currencySymbol = "$";
        database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query("MyCurrency", new String[] { "Currency" },null, null, null, null, null);
        cursor.moveToLast();
        while( ! cursor.isBeforeFirst())
        {
            currencySymbol = cursor.getString(0);
            cursor.moveToPrevious();
        }
        cursor.close();

        defaultTerms = "";
        cursor = database.query("MyTermAndCondition", new String[] { "TermAndCondition" },null, null, null, null, null);
        cursor.moveToLast();
        while( ! cursor.isBeforeFirst())
        {
            defaultTerms = cursor.getString(0);
            cursor.moveToPrevious();
        }
        cursor.close();

        defaultClientNote = "";
        cursor = database.query("MyClientNote", new String[] { "ClientNote" },null, null, null, null, null);
        cursor.moveToLast();
        while( ! cursor.isBeforeFirst())
        {
            defaultClientNote = cursor.getString(0);
            cursor.moveToPrevious();
        }
        cursor.close();

        invoiceTerms = "";
        cursor = database.query("MyInvoiceTermAndCondition", new String[] { "TermAndCondition" },null, null, null, null, null);
        cursor.moveToLast();
        while( ! cursor.isBeforeFirst())
        {
            invoiceTerms = cursor.getString(0);
            cursor.moveToPrevious();
        }
        cursor.close();

        invoiceClientNote = "";
        cursor = database.query("MyInvoiceClientNote", new String[] { "ClientNote" },null, null, null, null, null);
        cursor.moveToLast();
        while( ! cursor.isBeforeFirst())
        {
            invoiceClientNote = cursor.getString(0);
            cursor.moveToPrevious();
        }
        cursor.close();
        database.close();

        MaterialDialog.Builder progressBuilder = new MaterialDialog.Builder(this);
        progressBuilder.title(R.string.progress_dialog);
        progressBuilder.content(R.string.please_wait);
        progressBuilder.cancelable(false);
        progressBuilder.progress(true, 0);
        // Built here, before loadEstimateData shows it. It cannot be cancelled by the user, and
        // loadEstimateData dismisses it when loading ends.
        progressDialog = progressBuilder.build();

        estimateNumberInput = findViewById(R.id.edit_estimate_number);
        discountPercentInput = (EditText) findViewById(R.id.edit_discount_percentage);
        discountFixedInput = (EditText) findViewById(R.id.edit_discount_fixedamt);
        shippingInput = (EditText) findViewById(R.id.edit_shipping_amt);
        taxRateInput = (EditText) findViewById(R.id.edit_tax_rate);
        paymentNotesInput = (EditText) findViewById(R.id.edit_payment_notes);
        termsInput = (EditText) findViewById(R.id.edit_termandconditions);
        estimateDateInput = (EditText) findViewById(R.id.edit_estimate_date);

        // Stored defaults go in first. An existing estimate's own notes overwrite them below.
        paymentNotesInput.setText(defaultClientNote);
        termsInput.setText(defaultTerms);

        subtotalView = (TextView) findViewById(R.id.text_subtotal_amount);
        discountView = (TextView) findViewById(R.id.text_discount_amount);
        shippingView = (TextView) findViewById(R.id.text_shipping_amount);
        taxView = (TextView) findViewById(R.id.text_tax_amount);
        totalView = (TextView) findViewById(R.id.text_total_amount);

        subtotalView.setText(currencySymbol + FormatUtils.formatMoney(0));
        taxView.setText(currencySymbol + FormatUtils.formatMoney(0));
        totalView.setText(currencySymbol + FormatUtils.formatMoney(0));

        // Same pattern save uses to parse the date, so the text written here always parses back.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        Calendar now = Calendar.getInstance();
        datePicker = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        datePicker.vibrate(false);

        // A null extra means a new estimate. The field is set before the menu or any loading reads
        // it.
        Estimate estimate = (Estimate) getIntent().getSerializableExtra("data");
        this.estimate = estimate;

        client = new Client();

        if (estimate != null)
        {
            estimateNumberInput.setText(estimate.toPaddedNumber());
            // The Estimate fields are mapped onto the inputs: subtotal fills the discount
            // percentage, taxRate the fixed discount, deposit the shipping, and discount the tax
            // rate. Locale.US keeps "." as the decimal point so Double.parseDouble accepts the
            // text.
            discountPercentInput.setText(String.format(Locale.US, "%.2f", this.estimate.subtotal));
            discountFixedInput.setText(String.format(Locale.US, "%.2f", this.estimate.taxRate));
            shippingInput.setText(String.format(Locale.US, "%.2f", this.estimate.deposit));
            taxRateInput.setText(String.format(Locale.US, "%.2f", this.estimate.discount));
            paymentNotesInput.setText(this.estimate.title);
            termsInput.setText(this.estimate.notes);

            // A createdAt of 0 falls back to today's date.
            if (this.estimate.createdAt != 0)
                estimateDateInput.setText(dateFormat.format(this.estimate.getCreatedAt()));
            else
                estimateDateInput.setText(dateFormat.format(now.getTime()));

            toolbar.setTitle(this.estimate.toDisplayNumber());
        }
        else
        {
            long estimateNumber = 0;
            database = dbHelper.getWritableDatabase();
            // MAX over an empty table yields NULL, which getLong reads as 0. A first estimate is
            // therefore numbered 1 and shown as "0001".
            cursor = database.rawQuery("SELECT MAX(EstimateNumber) FROM Estimate", null);

            if (cursor != null)
            {
                cursor.moveToFirst();
                estimateNumber = cursor.getLong(0);
            }

            // The next number is only a suggestion in the input. Save checks whether that number
            // already exists and asks before overwriting it.
            cursor.close();
            database.close();

            estimateNumberInput.setText(String.format("%04d", estimateNumber + 1));
            estimateDateInput.setText(dateFormat.format(now.getTime()));

            toolbar.setTitle(getResources().getString(R.string.title_activity_new_estimate));
        }

        clients = new ArrayList<>();
        // Keeps an existing list if one is already set. It must exist before the adapter is built
        // on it just below.
        if (items == null)
            items = new ArrayList<>();

        itemList = findViewById(R.id.list_item);
        itemAdapter = new EstimateItemAdapter(this, items);
        itemList.setAdapter(itemAdapter);
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Opens the picker with the tapped item and its position. The result comes back to
                // onActivityResult with request code 1 and edits that item in place.
                LineItem item = items.get(position);

                Intent intent = new Intent(NewEstimateActivity.this, ItemPickerActivity.class);
                intent.putExtra("data", item);
                intent.putExtra("position", position);
                startActivityForResult(intent, 1);
            }
        });

        clientSpinner = (SearchableSpinner) findViewById(R.id.spinner_client);
        // Both callbacks are empty. The current selection is read directly from the spinner when
        // saving or dialling.
        clientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        estimateDateInput.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The tag passed here is what onDateSet matches against.
                datePicker.show(getFragmentManager(), "estimate_date");
            }
        });

        // These watchers are attached only after items and the total views exist. The inputs were
        // filled above before any watcher was attached, so no recalculation runs during setup.
        discountFixedInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Runs after every keystroke, so the totals always follow the current text.
                recalculateTotals();
            }
        });

        discountPercentInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                recalculateTotals();
            }
        });

        shippingInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                recalculateTotals();
            }
        });

        taxRateInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                recalculateTotals();
            }
        });

        // Opens the picker with no item and no position, so the result is appended as a new item.
        FloatingActionButton addItemButton = (FloatingActionButton) findViewById(R.id.add_item_button);
        addItemButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(NewEstimateActivity.this, ItemPickerActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // The toolbar must become the action bar before getSupportActionBar returns it for the
        // back arrow.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Runs last because it uses the progress dialog, the spinner, the adapter and the toolbar
        // bound above.
        loadEstimateData();
    }

    /**
     * Call and delete are made visible only when an estimate was passed in. Save is hidden once
     * its status equals "Y". Download, email and convert are made visible only while the status is
     * not "Y", and otherwise keep the visibility the menu resource defines.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_new_estimate, menu);

        if (estimate != null)
        {
            MenuItem menuItem = menu.findItem(R.id.action_save);
            if (menuItem != null)
            {
                if (estimate.status.equals("Y"))
                    menuItem.setVisible(false);
            }

            menuItem = menu.findItem(R.id.action_clientphonecall);
            if (menuItem != null)
                menuItem.setVisible(true);

            menuItem = menu.findItem(R.id.action_delete);
            if (menuItem != null)
                menuItem.setVisible(true);

            menuItem = menu.findItem(R.id.action_download);
            if (menuItem != null)
            {
                if ( ! estimate.status.equals("Y"))
                    menuItem.setVisible(true);
            }

            menuItem = menu.findItem(R.id.action_email);
            if (menuItem != null)
            {
                if ( ! estimate.status.equals("Y"))
                    menuItem.setVisible(true);
            }

            menuItem = menu.findItem(R.id.action_convert_to_invoice);
            if (menuItem != null)
            {
                if ( ! estimate.status.equals("Y"))
                    menuItem.setVisible(true);
            }
        }

        return true;
    }

    /**
     * Dispatches each menu action. Save and home return their own results, and the other actions
     * fall through to the superclass call at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_save)
        {
            if (validateForm())
            {
                boolean isDuplicate = false;
                LineItem item1;
                HashSet<String> uniqueItems = new HashSet<>();

                // HashSet.add returns false for a name already seen, so two items with the same
                // name stop the save, since the name is part of how items are stored.
                for (int i = 0; i < items.size(); i++)
                {
                    item1 = items.get(i);
                    if (!uniqueItems.add(item1.name))
                    {
                        isDuplicate = true;
                        break;
                    }
                }

                if (isDuplicate)
                {
                    Toast.makeText(this, getResources().getString(R.string.duplicate_prod_name), Toast.LENGTH_LONG).show();
                    return false;
                }

                double totalAmt = 0;
                double totalDiscountAmt = 0;

                for (int i = 0; i < items.size(); i++)
                {
                    item1 = items.get(i);
                    totalAmt += (item1.quantity * item1.unitPrice);
                }

                // validateForm has already proven this text parses. Only the fixed amount is
                // compared to the item total, because a percentage above 0 is applied as a share
                // of that total.
                totalDiscountAmt = Double.parseDouble(discountFixedInput.getText().toString());
                if (totalAmt < totalDiscountAmt)
                {
                    Toast.makeText(this, getResources().getString(R.string.discounted_amt_over_subtotal), Toast.LENGTH_LONG).show();
                    return false;
                }

                boolean duplicateRecordExist = false;
                database = dbHelper.getWritableDatabase();
                // An existing row with this number leads to the overwrite dialog. Otherwise the
                // estimate is inserted directly.
                Cursor cursor = database.rawQuery("SELECT EstimateNumber FROM Estimate WHERE EstimateNumber=?",
                    new String[] { estimateNumberInput.getText().toString().trim() }, null);

                if (cursor.getCount() > 0)
                    duplicateRecordExist = true;

                cursor.close();
                database.close();

                if (duplicateRecordExist)
                {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.title(R.string.override_item);
                    builder.content(R.string.override_confirm);
                    builder.positiveText(R.string.ok);
                    builder.negativeText(R.string.cancel);
                    builder.cancelable(false);
                    builder.negativeColorRes(R.color.colorAccent);
                    builder.positiveColorRes(R.color.colorAccent);
                    builder.callback(new MaterialDialog.ButtonCallback()
                    {
                        @Override
                        public void onPositive (MaterialDialog dialog)
                        {
                            // Overwriting means deleting the estimate row and all its item rows,
                            // then inserting everything again from the form. If either delete
                            // throws, nothing is inserted.
                            boolean canOverride = true;

                            database = dbHelper.getWritableDatabase();
                            try
                            {
                                database.delete("Estimate", "EstimateNumber=?", new String[] { estimateNumberInput.getText().toString().trim() });
                                database.delete("EstimateProducts", "EstimateNumber=?", new String[] { estimateNumberInput.getText().toString().trim() });
                            }
                            catch (Exception e)
                            {
                                Toast.makeText(NewEstimateActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                canOverride = false;
                            }

                            if (canOverride)
                            {
                                // An unparseable date leaves date null, and the seconds column is
                                // then stored as null.
                                String dateString = estimateDateInput.getText().toString().trim();
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                                Date date = null;

                                try
                                {
                                    date = dateFormat.parse(dateString);
                                }
                                catch (ParseException e)
                                {
                                }

                                try
                                {
                                    ContentValues estimateValues = new ContentValues();
                                    estimateValues.put("EstimateNumber", Long.parseLong(estimateNumberInput.getText().toString()));
                                    estimateValues.put("ClientName", clients.get(clientSpinner.getSelectedItemPosition()).name);
                                    estimateValues.put("ClientNote", ((EditText) findViewById(R.id.edit_payment_notes)).getText().toString());
                                    estimateValues.put("TermAndCondition", ((EditText) findViewById(R.id.edit_termandconditions)).getText().toString());
                                    estimateValues.put("EstimateDate_TimeInSec", (date != null ? (date.getTime() / 1000) : null));
                                    estimateValues.put("EstimateDate", ((EditText) findViewById(R.id.edit_estimate_date)).getText().toString());
                                    estimateValues.put("DiscountFixedAmt", Double.parseDouble(discountFixedInput.getText().toString()));
                                    estimateValues.put("DiscountPercentage", Double.parseDouble(discountPercentInput.getText().toString()));
                                    estimateValues.put("TaxRate", Double.parseDouble(taxRateInput.getText().toString()));
                                    estimateValues.put("IsInvoiced", "N");
                                    // Placeholder totals are inserted here and replaced by the
                                    // UPDATE statements once the item totals are known.
                                    estimateValues.put("TotalProductCost", 0);
                                    estimateValues.put("TotalDiscountAmt", 0);
                                    estimateValues.put("TotalShippingAmt", Double.parseDouble(shippingInput.getText().toString()));
                                    estimateValues.put("TotalMoney", 0);
                                    database.insertOrThrow("Estimate", null, estimateValues);

                                    double total = 0;

                                    for (int i = 0; i < items.size(); i++)
                                    {
                                        LineItem item1 = items.get(i);
                                        ContentValues productValues = new ContentValues();
                                        productValues.put("EstimateNumber",  Long.parseLong(estimateNumberInput.getText().toString()));
                                        productValues.put("Name", item1.name);
                                        productValues.put("Description", item1.unit);
                                        // The quantity goes into the Rate column and the unit
                                        // price into Quantity, the same mapping the two readers
                                        // expect.
                                        productValues.put("Rate", item1.quantity);
                                        productValues.put("Quantity", item1.unitPrice);
                                        database.insertOrThrow("EstimateProducts", null, productValues);
                                        total += (item1.quantity * item1.unitPrice);
                                    }

                                    double discountPercentage = Double.parseDouble(discountPercentInput.getText().toString());
                                    double totalDiscountAmt = Double.parseDouble(discountFixedInput.getText().toString());

                                    if (discountPercentage > 0)
                                        totalDiscountAmt = total * (discountPercentage / 100);
                                    else if (!(totalDiscountAmt > 0))
                                        totalDiscountAmt = 0;

                                    double totalShippingAmt = Double.parseDouble(shippingInput.getText().toString());
                                    double taxRate = Double.parseDouble(taxRateInput.getText().toString());

                                    // Same result as the screen total. With items 200, 10% off,
                                    // shipping 5 and tax rate 8: 5 + 180 + 180 × 0.08 = 199.40. A
                                    // rate of 0 adds nothing, and validateForm rules out negative
                                    // rates.
                                    double totalEstimateAmt = totalShippingAmt + (total - totalDiscountAmt)
                                            + (total - totalDiscountAmt) * (taxRate > 0 ? taxRate / 100 : taxRate);
                                    // The doubles are concatenated into the SQL using Java's own
                                    // formatting, such as 20.0. The number is parsed with
                                    // Long.parseLong, so only digits reach the WHERE clause.
                                    database.execSQL("UPDATE Estimate SET TotalDiscountAmt=" + totalDiscountAmt + " WHERE EstimateNumber=" + Long.parseLong(estimateNumberInput.getText().toString()));

                                    database.execSQL("UPDATE Estimate SET TotalProductCost=" + totalEstimateAmt + " WHERE EstimateNumber=" + Long.parseLong(estimateNumberInput.getText().toString()));

                                    database.execSQL("UPDATE Estimate SET TotalMoney=" + totalEstimateAmt + " WHERE EstimateNumber=" + Long.parseLong(estimateNumberInput.getText().toString()));
                                    Toast.makeText(NewEstimateActivity.this, getResources().getString(R.string.estimate_updated_successful), Toast.LENGTH_LONG).show();
                                }
                                catch (Exception sqlEx)
                                {
                                    Toast.makeText(NewEstimateActivity.this, sqlEx.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }

                            database.close();

                            // After the overwrite attempt the app always returns to the estimates
                            // tab, whether the write succeeded or only showed an error toast.
                            Intent intent = new Intent(NewEstimateActivity.this, InvoiceMenuActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("tab", "estimates");
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog)
                        {
                            dialog.dismiss();
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                        }
                    });

                    builder.show();
                }
                else
                {
                    // New estimate number: the same insert-then-update sequence as the overwrite
                    // path, but the screen stays open afterwards.
                    database = dbHelper.getWritableDatabase();
                    String dateString = estimateDateInput.getText().toString().trim();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                    Date date = null;

                    try
                    {
                        date = dateFormat.parse(dateString);
                    }
                    catch (ParseException e)
                    {
                    }

                    try
                    {
                        ContentValues estimateValues = new ContentValues();
                        estimateValues.put("EstimateNumber", Long.parseLong(estimateNumberInput.getText().toString()));
                        estimateValues.put("ClientName", clients.get(clientSpinner.getSelectedItemPosition()).name);
                        estimateValues.put("ClientNote", ((EditText) findViewById(R.id.edit_payment_notes)).getText().toString());
                        estimateValues.put("TermAndCondition", ((EditText) findViewById(R.id.edit_termandconditions)).getText().toString());
                        estimateValues.put("EstimateDate_TimeInSec", (date != null ? (date.getTime() / 1000) : null));
                        estimateValues.put("EstimateDate", ((EditText) findViewById(R.id.edit_estimate_date)).getText().toString());
                        estimateValues.put("DiscountFixedAmt", Double.parseDouble(discountFixedInput.getText().toString()));
                        estimateValues.put("DiscountPercentage", Double.parseDouble(discountPercentInput.getText().toString()));
                        estimateValues.put("TaxRate", Double.parseDouble(taxRateInput.getText().toString()));
                        estimateValues.put("IsInvoiced", "N");
                        estimateValues.put("TotalProductCost", 0);
                        estimateValues.put("TotalDiscountAmt", 0);
                        estimateValues.put("TotalShippingAmt", Double.parseDouble(shippingInput.getText().toString()));
                        estimateValues.put("TotalMoney", 0);
                        database.insertOrThrow("Estimate", null, estimateValues);

                        double total = 0;

                        for (int i = 0; i < items.size(); i++)
                        {
                            item1 = items.get(i);
                            ContentValues productValues = new ContentValues();
                            productValues.put("EstimateNumber",  Long.parseLong(estimateNumberInput.getText().toString()));
                            productValues.put("Name", item1.name);
                            productValues.put("Description", item1.unit);
                            productValues.put("Rate", item1.quantity);
                            productValues.put("Quantity", item1.unitPrice);
                            database.insertOrThrow("EstimateProducts", null, productValues);
                            total += (item1.quantity * item1.unitPrice);
                        }

                        double discountPercentage = Double.parseDouble(discountPercentInput.getText().toString());
                        totalDiscountAmt = Double.parseDouble(discountFixedInput.getText().toString());

                        if (discountPercentage > 0)
                            totalDiscountAmt = total * (discountPercentage / 100);
                        else if (!(totalDiscountAmt > 0))
                            totalDiscountAmt = 0;

                        double totalShippingAmt = Double.parseDouble(shippingInput.getText().toString());
                        double taxRate = Double.parseDouble(taxRateInput.getText().toString());

                        double totalEstimateAmt = totalShippingAmt + (total - totalDiscountAmt)
                                + (total - totalDiscountAmt) * (taxRate > 0 ? taxRate / 100 : taxRate);
                        database.execSQL("UPDATE Estimate SET TotalDiscountAmt=" + totalDiscountAmt + " WHERE EstimateNumber=" + Long.parseLong(estimateNumberInput.getText().toString()));

                        database.execSQL("UPDATE Estimate SET TotalProductCost=" + totalEstimateAmt + " WHERE EstimateNumber=" + Long.parseLong(estimateNumberInput.getText().toString()));

                        database.execSQL("UPDATE Estimate SET TotalMoney=" + totalEstimateAmt + " WHERE EstimateNumber=" + Long.parseLong(estimateNumberInput.getText().toString()));

                        Toast.makeText(this, getResources().getString(R.string.estimate_inserted_successful), Toast.LENGTH_LONG).show();
                    }
                    catch (Exception sqlEx)
                    {
                        Toast.makeText(this, sqlEx.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    database.close();
                }

                // Returns true once the save was attempted, including when an error toast was
                // shown instead of the success one.
                return true;
            }
            else
                return false;
        }
        else if (id == R.id.action_delete)
        {
            // Deletes the rows for the number currently in the input, not necessarily the estimate
            // that was opened, and stays on this screen afterwards.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.delete);
            builder.content(R.string.delete_item);
            builder.positiveText(R.string.ok);
            builder.negativeText(R.string.cancel);
            builder.cancelable(false);
            builder.negativeColorRes(R.color.colorAccent);
            builder.positiveColorRes(R.color.colorAccent);
            builder.callback(new MaterialDialog.ButtonCallback()
            {
                @Override
                public void onPositive (MaterialDialog dialog)
                {
                    database = dbHelper.getWritableDatabase();

                    try
                    {
                        database.delete("Estimate", "EstimateNumber=?", new String[] { estimateNumberInput.getText().toString().trim() });
                        database.delete("EstimateProducts", "EstimateNumber=?", new String[] { estimateNumberInput.getText().toString().trim() });
                        Toast.makeText(NewEstimateActivity.this, getResources().getString(R.string.estimate_deleted_successful), Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(NewEstimateActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    database.close();
                }

                @Override
                public void onNegative(MaterialDialog dialog)
                {
                    dialog.dismiss();
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            });

            builder.show();
        }
        else if (id == R.id.action_clientphonecall)
        {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.do_this_action_question);
            builder.content(R.string.confirm_this_action_question);
            builder.positiveText(R.string.ok);
            builder.negativeText(R.string.cancel);
            builder.cancelable(false);
            builder.negativeColorRes(R.color.colorAccent);
            builder.positiveColorRes(R.color.colorAccent);
            builder.callback(new MaterialDialog.ButtonCallback()
            {
                @Override
                public void onPositive(MaterialDialog dialog)
                {
                    database = dbHelper.getWritableDatabase();
                    String clientNo = "";
                    // Looks up the phone number by the selected client's name. If names repeat,
                    // the first matching row wins because of the backward read.
                    Cursor cursor = database.query("Customers", new String[] { "ContactNo" },"Name=?", new String[] { clients.get(clientSpinner.getSelectedItemPosition()).name }, null, null, null);
                    cursor.moveToLast();

                    while( ! cursor.isBeforeFirst())
                    {
                        clientNo = "tel:" + cursor.getString(0);
                        cursor.moveToPrevious();
                    }

                    cursor.close();
                    database.close();

                    try
                    {
                        // clientNo is "" when no customer row matched and "tel:" when the stored
                        // number is empty. Both cases show the no-phone message instead of
                        // dialling.
                        if ( ! clientNo.equals("") && ! clientNo.equals("tel:"))
                        {
                            if (ContextCompat.checkSelfPermission(NewEstimateActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                            {
                                // ACTION_CALL dials without further confirmation, so it runs only
                                // once the permission check has passed.
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse(clientNo));
                                startActivity(intent);
                            }
                            else
                                Toast.makeText(NewEstimateActivity.this, getResources().getString(R.string.callphone_access_not_granted), Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(NewEstimateActivity.this, getResources().getString(R.string.no_client_phoneno), Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(NewEstimateActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onNegative(MaterialDialog dialog)
                {
                    dialog.dismiss();
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            });

            builder.show();
        }
        else if (id == R.id.action_download)
        {
            // Generates the PDF first. An empty path means generation failed and only the error
            // toast is shown.
            String filePath = generateEstimatePdf();
            if (filePath.length() != 0)
            {
                Toast.makeText(this, getResources().getString(R.string.pdf_created), Toast.LENGTH_LONG).show();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(filePath);
                // The file is shared through a FileProvider content URI whose authority is the
                // package name plus ".fileprovider". The read grant lets the PDF viewer open it,
                // and NO_HISTORY keeps the viewer off the back stack.
                Uri fileUri = FileProvider.getUriForFile(NewEstimateActivity.this, getApplicationContext().getPackageName() + ".fileprovider", file);
                intent.setDataAndType(fileUri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
            else
                Toast.makeText(this, getResources().getString(R.string.pdf_not_created), Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.action_email)
        {
            String filePath = generateEstimatePdf();
            if (filePath.length() != 0)
            {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // Addressed to the selected client's email. The subject is filled with the
                // zero-padded estimate number.
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ client.email });
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getResources().getString(R.string.estimate_email_subject), estimate.toPaddedNumber()));
                String message = "";
                // The greeting uses the part of the name after "|", the same rule the PDF uses.
                if (client.name.contains("|"))
                    message = String.format(getResources().getString(R.string.estimate_email_text), client.name.split("\\|", -1)[1].trim(), estimate.toDisplayNumber());
                else
                    message = String.format(getResources().getString(R.string.estimate_email_text), client.name, estimate.toDisplayNumber());
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                File file = new File(filePath);
                Uri fileUri = FileProvider.getUriForFile(NewEstimateActivity.this, getApplicationContext().getPackageName() + ".fileprovider", file);
                // Attaches the same generated file as a content URI through the same FileProvider
                // authority as the download action.
                sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                startActivity(Intent.createChooser(sendIntent, "Send Email"));
            }
            else
                Toast.makeText(this, getResources().getString(R.string.pdf_not_created), Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.action_convert_to_invoice)
        {
            database = dbHelper.getWritableDatabase();
            // MAX over an empty Invoices table returns NULL, which getLong reads as 0.
            Cursor cursor = database.query("Invoices", new String[] { "MAX(InvoiceNumber)" },null, null, null, null, null);

            cursor.moveToFirst();
            long lastInvoiceNumber = cursor.getLong(0);
            cursor.close();
            database.close();

            Invoice newInvoice = new Invoice();
            // The new invoice number is the highest stored invoice number plus one, 1 when there
            // is none, so a deleted invoice's number is never given again to a newer one.
            newInvoice.number = lastInvoiceNumber + 1L;
            // Invoice fields are filled from the Estimate fields as the code maps them. The due
            // date equals the creation date, and notes and terms come from the invoice defaults
            // loaded in onCreate.
            newInvoice.customer = estimate.customer;
            newInvoice.notes = invoiceClientNote;
            newInvoice.terms = invoiceTerms;
            newInvoice.createdAt = estimate.createdAt;
            newInvoice.dueAt = estimate.createdAt;
            newInvoice.subtotal = estimate.subtotal;
            newInvoice.tax = estimate.taxRate;
            newInvoice.discount = estimate.discount;
            newInvoice.currency = "No Payment";
            newInvoice.paid = 0;
            newInvoice.lateFee = estimate.deposit;
            newInvoice.balance = estimate.tax;
            newInvoice.total = 0;
            newInvoice.footer = "From Estimate " + estimate.number;

            Intent intent = new Intent(this, NewInvoiceActivity.class);
            intent.putExtra("data", newInvoice);
            // The current list, including any unsaved edits, is sent along. The estimate number
            // lets the invoice screen refer back to this estimate. This screen stays open
            // underneath.
            intent.putExtra("itemlist", items);
            intent.putExtra("estimatenumber", estimate.number);
            startActivity(intent);
        }
        else if (id == android.R.id.home)
        {
            // Same navigation as onBackPressed. Returning true marks the event as handled.
            Intent intent = new Intent(this, InvoiceMenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tab", "estimates");
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Nothing is saved on stop, so edits stay only in the views and the items list until the user
     * chooses save.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
    }
}
