/*
 * Defines the SQLite schema of the eZInvoice database: customers and vendors, products, invoices
 * and estimates with their line items and payments, accounts payable with payment images, and
 * single-column settings tables. SQLiteOpenHelper calls onCreate when the file has no schema yet,
 * and onUpgrade when the stored version is below the requested one; here onUpgrade just re-runs
 * onCreate. Callers build this helper and call getWritableDatabase, as ClientListFragment does.
 */
package com.braneto.invoicing.main;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    //constructor
    public DatabaseHelper(Context context, String dbName, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        // The name and version given to super are fixed, so the dbName, cursorFactory and version
        // arguments have no effect and every instance opens the same file at version 1.
        super(context, "eZInvoice", null, 1);
    }

    //create the tables, called when the database is created for the first time.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS leaves an existing table and its rows untouched, so columns added here
        // later won't appear in such a table. Name is the key, so two clients cannot share a name.
        // Other tables copy the name into ClientName without foreign keys, so the database
        // cascades nothing when a client changes; NewClientActivity carries a rename over.
        db.execSQL("create table IF NOT EXISTS Customers ( Name TEXT PRIMARY KEY," +
                "GraceDayPaymentPeriod INTEGER ," +
                "Email TEXT ," +
                "Address1 TEXT ," +
                "Address2 TEXT ," +
                "City TEXT ," +
                "State TEXT ," +
                "Postcode TEXT ," +
                "Country TEXT ," +
                "ContactNo TEXT ," +
                "TotalMoney DOUBLE " +
                ");");
        db.execSQL("create index c_index1 on Customers (Name)");


        // Vendors has the Customers columns without GraceDayPaymentPeriod, again keyed by Name.
        db.execSQL("create table IF NOT EXISTS Vendors ( Name TEXT PRIMARY KEY," +
                "Email TEXT ," +
                "Address1 TEXT ," +
                "Address2 TEXT ," +
                "City TEXT ," +
                "State TEXT ," +
                "Postcode TEXT ," +
                "Country TEXT ," +
                "ContactNo TEXT ," +
                "TotalMoney DOUBLE" +
                ");");
        db.execSQL("create index v_index1 on Vendors (Name)");

        db.execSQL("create table IF NOT EXISTS Products ( Name TEXT PRIMARY KEY," +
                "Description TEXT ," +
                "Rate DOUBLE " +
                ");");
        db.execSQL("create index p_index1 on Products (Name)");

        // With no primary key, an invoice can have any number of line rows sharing its
        // InvoiceNumber, and the index below finds them without a full scan. SQLite maps declared
        // types by the words they contain, so LONG gets NUMERIC affinity and DOUBLE gets REAL.
        db.execSQL("create table IF NOT EXISTS InvoiceProducts ( InvoiceNumber LONG ," +
                "Name TEXT ," +
                "Description TEXT ," +
                "Rate DOUBLE ," +
                "Quantity DOUBLE " +
                ");");
        db.execSQL("create index ip_index1 on InvoiceProducts (InvoiceNumber)");

        // Payments link to an invoice only through InvoiceNumber. The composite index below lets a
        // lookup by InvoiceNumber also return rows in PaymentDate_TimeInSec order straight from
        // the index.
        db.execSQL("create table IF NOT EXISTS InvoicePayments ( InvoiceNumber LONG ," +
                "ClientName TEXT ," +
                "PaymentDate_TimeInSec INTEGER ," +
                "PaymentDate TEXT ," +
                "PaymentAmt DOUBLE ," +
                "PaymentNote TEXT " +
                ");");
        db.execSQL("create index iy_index1 on InvoicePayments (InvoiceNumber)");
        db.execSQL("create index iy_index2 on InvoicePayments (InvoiceNumber,PaymentDate_TimeInSec)");

        // LONG PRIMARY KEY is not INTEGER PRIMARY KEY, so InvoiceNumber does not alias the rowid;
        // SQLite keeps it unique through a separate automatic unique index.
        db.execSQL("create table IF NOT EXISTS Invoices ( InvoiceNumber LONG PRIMARY KEY," +
                "ClientName TEXT ," +
                "ClientNote TEXT ," +
                "TermAndCondition TEXT ," +
                "InvoiceDate_TimeInSec INTEGER ," +
                "InvoiceDate TEXT ," +
                "InvoiceDueDate_TimeInSec INTEGER," +
                "InvoiceDueDate TEXT," +
                "DiscountPercentage DOUBLE," +
                "DiscountFixedAmt DOUBLE," +
                "TaxRate DOUBLE," +
                "PaidStatus TEXT," +
                "TotalClientPayment DOUBLE," +
                "TotalProductCost DOUBLE," +
                "TotalDiscountAmt DOUBLE," +
                "TotalShippingAmt DOUBLE," +
                "TotalMoney DOUBLE" +
                ");");
        db.execSQL("create index i_index1 on Invoices (InvoiceNumber)");
        // Indexes on the integer date columns and on PaidStatus let queries filter or sort by them
        // without scanning the table.
        db.execSQL("create index i_index2 on Invoices (InvoiceDate_TimeInSec)");
        db.execSQL("create index i_index3 on Invoices (InvoiceDueDate_TimeInSec)");
        db.execSQL("create index i_index4 on Invoices (PaidStatus)");

        // Quantity has INTEGER affinity here but REAL in InvoiceProducts, so a whole value such as
        // 2.0 is stored as the integer 2 for estimates.
        db.execSQL("create table IF NOT EXISTS EstimateProducts ( EstimateNumber LONG ," +
                "Name TEXT ," +
                "Description TEXT ," +
                "Rate DOUBLE ," +
                "Quantity INTEGER " +
                ");");
        db.execSQL("create index ep_index1 on EstimateProducts (EstimateNumber)");

        // IsInvoiced is TEXT, so its values are whatever strings the writing code stores.
        db.execSQL("create table IF NOT EXISTS Estimate ( EstimateNumber LONG PRIMARY KEY," +
                "ClientName TEXT ," +
                "ClientNote TEXT ," +
                "TermAndCondition TEXT ," +
                "EstimateDate_TimeInSec INTEGER ," +
                "EstimateDate TEXT ," +
                "DiscountPercentage DOUBLE," +
                "DiscountFixedAmt DOUBLE," +
                "TaxRate DOUBLE," +
                "IsInvoiced TEXT," +
                "TotalProductCost DOUBLE," +
                "TotalDiscountAmt DOUBLE," +
                "TotalShippingAmt DOUBLE," +
                "TotalMoney DOUBLE" +
                ");");
        db.execSQL("create index e_index1 on Estimate (EstimateNumber)");
        db.execSQL("create index e_index2 on Estimate (EstimateDate_TimeInSec)");
        db.execSQL("create index e_index3 on Estimate (IsInvoiced)");

        // Vendor payments follow the InvoicePayments layout, linked by AccountPayableNumber
        // instead of InvoiceNumber.
        db.execSQL("create table IF NOT EXISTS VendorInvoicePayments ( AccountPayableNumber LONG ," +
                "VendorName TEXT ," +
                "PaymentDate_TimeInSec INTEGER ," +
                "PaymentDate TEXT ," +
                "PaymentAmt DOUBLE ," +
                "PaymentNote TEXT " +
                ");");
        db.execSQL("create index apyy_index1 on VendorInvoicePayments (AccountPayableNumber)");
        db.execSQL("create index apyy_index2 on VendorInvoicePayments (AccountPayableNumber,PaymentDate_TimeInSec)");

        db.execSQL("create table IF NOT EXISTS AccountPayables ( AccountPayableNumber LONG PRIMARY KEY," +
                "VendorName TEXT ," +
                "InvoiceDate_TimeInSec INTEGER ," +
                "InvoiceDate TEXT ," +
                "InvoiceDueDate_TimeInSec INTEGER ," +
                "InvoiceDueDate TEXT ," +
                "InvoiceAmt DOUBLE ," +
                "InvoiceClientNote TEXT ," +
                "TermAndCondition TEXT ," +
                "PaidStatus TEXT," +
                "PaymentAmt DOUBLE ," +
                "TotalMoney DOUBLE" +
                ");");
        db.execSQL("create index apy_index1 on AccountPayables (AccountPayableNumber)");
        db.execSQL("create index apy_index2 on AccountPayables (InvoiceDate_TimeInSec)");
        db.execSQL("create index apy_index3 on AccountPayables (InvoiceDueDate_TimeInSec)");
        db.execSQL("create index apy_index4 on AccountPayables (PaidStatus)");

        // No key, so one payable can have several image rows here.
        db.execSQL("create table IF NOT EXISTS AccountPayablesPaymentImage ( AccountPayableNumber LONG ," +
                "PaymentImage TEXT" +
                ");");
        db.execSQL("create index apyi_index1 on AccountPayablesPaymentImage (AccountPayableNumber)");

        // These settings tables have one column and no key, so the schema alone does not limit any
        // of them to one row.
        db.execSQL("create table IF NOT EXISTS Logo ( LogoImage TEXT" +
                ");");
        db.execSQL("create table IF NOT EXISTS QRCode ( QRCodeImage TEXT" +
                ");");
        db.execSQL("create table IF NOT EXISTS MyAddress ( Address TEXT" +
                ");");
        db.execSQL("create table IF NOT EXISTS MyContact ( ContactNo TEXT" +
                ");");
        db.execSQL("create table IF NOT EXISTS MyCurrency ( Currency TEXT" +
                ");");
        db.execSQL("create table IF NOT EXISTS MyTermAndCondition ( TermAndCondition TEXT" +
                ");");
        db.execSQL("create table IF NOT EXISTS MyClientNote ( ClientNote TEXT" +
                ");");
        db.execSQL("create table IF NOT EXISTS MyInvoiceTermAndCondition ( TermAndCondition TEXT" +
                ");");
        db.execSQL("create table IF NOT EXISTS MyInvoiceClientNote ( ClientNote TEXT" +
                ");");
        db.execSQL("create table IF NOT EXISTS MyDigitalSignature ( DigitalSignatureImage TEXT" +
                ");");
        db.execSQL("create table IF NOT EXISTS MySerialNumber ( SerialNumber TEXT" +
                ");");

        db.execSQL("create table IF NOT EXISTS Subscription ( CheckedDate TEXT ," +
                "IsUserSubscribed TEXT" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-runs onCreate on the existing database instead of migrating it. Tables that already
        // exist keep their rows and columns because of IF NOT EXISTS.
        onCreate(db);
    }
}
