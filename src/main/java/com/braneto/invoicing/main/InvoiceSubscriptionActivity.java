package com.braneto.invoicing.main;

import androidx.appcompat.app.AppCompatActivity;

// PLACEHOLDER: to be replaced.
public class InvoiceSubscriptionActivity extends AppCompatActivity {
}
