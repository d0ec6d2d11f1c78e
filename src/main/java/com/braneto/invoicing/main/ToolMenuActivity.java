package com.braneto.invoicing.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.w;

import com.braneto.invoicing.R;
import com.wwdablu.soumya.lottiebottomnav.LottieBottomNav;
import com.wwdablu.soumya.lottiebottomnav.c_2;
import com.wwdablu.soumya.lottiebottomnav.d_2;
import com.wwdablu.soumya.lottiebottomnav.e_2;
import com.wwdablu.soumya.lottiebottomnav.h;
import com.wwdablu.soumya.lottiebottomnav.i;

import java.util.ArrayList;

/**
 * Shows ToolMenuFragment, or a list fragment chosen by the "tab" extra, under a bottom navigation
 * bar.
 */
public class ToolMenuActivity extends AppCompatActivity implements e_2, ToolMenuFragment.ToolMenuListener {
    LottieBottomNav bottomNav;
    ArrayList<h> menuItems;
    w transaction = null;
    private Toolbar toolbar;

    private void replaceFragment(Fragment fragment) {
        transaction = w().n();
        transaction.f(null);
        transaction.n(R.id.content_frame, fragment);
        transaction.g();
    }

    @Override
    public void c(int index, h menuItem) {

    }

    /**
     * Each selection starts a new activity, including index 0, which starts another
     * ToolMenuActivity. Indices outside 0 to 4 do nothing.
     */
    @Override
    public void d(int oldIndex, int newIndex, h menuItem) {
        int currentIndex = newIndex;

        Intent goIntent;
        switch (currentIndex) {
            case 0:
                goIntent = new Intent(ToolMenuActivity.this, ToolMenuActivity.class);
                startActivity(goIntent);
                break;
            case 1:
                goIntent = new Intent(ToolMenuActivity.this, MainActivity.class);
                startActivity(goIntent);
                break;
            case 2:
                goIntent = new Intent(ToolMenuActivity.this, InvoiceMenuActivity.class);
                startActivity(goIntent);
                break;
            case 3:
                goIntent = new Intent(ToolMenuActivity.this, InvoiceSubscriptionActivity.class);
                startActivity(goIntent);
                break;
            case 4:
                goIntent = new Intent(ToolMenuActivity.this, SettingActivity.class);
                startActivity(goIntent);
                break;
        }
    }

    @Override
    public void k(int index, h menuItem) {

    }

    @Override
    public void n(int index, h menuItem) {

    }

    /**
     * Does not call super, so Back opens a fresh ToolMenuActivity instead of leaving this one.
     */
    @Override
    public void onBackPressed() {
        Intent goIntent = new Intent(getApplicationContext(), ToolMenuActivity.class);
        startActivity(goIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the toolbar, bottom_nav and content_frame ids used in this
        // class.
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_tool_menu);
        setSupportActionBar(toolbar);

        bottomNav = (LottieBottomNav) findViewById(R.id.bottom_nav);

        //Create one style to customize the Menu item look
        c_2 labelBuilder = c_2.c("Dashboard");
        labelBuilder.d(Color.BLACK);
        labelBuilder.h(Color.GRAY);
        labelBuilder.e(16);
        labelBuilder.i(12);
        // Typeface.createFromAsset throws if coffeesugar.ttf is missing from the assets, so
        // onCreate would fail.
        labelBuilder.g(Typeface.createFromAsset(getAssets(), "coffeesugar.ttf"));
        d_2 labelStyle = labelBuilder.a();

        //Get the builder and create menu item
        i itemBuilder = i.b("home.json", h.a_2.Assets, labelStyle, "dash");
        itemBuilder.e(1f);
        itemBuilder.d(false);
        h item1 = itemBuilder.a();

        c_2 labelBuilder2 = c_2.b(labelStyle);
        labelBuilder2.f("Invoice");
        d_2 labelStyle2 = labelBuilder2.a();

        i itemBuilder2 = i.c(item1, labelStyle2);

        itemBuilder2.f("invoice.json");
        itemBuilder2.g("invoice.json");
        h item2 = itemBuilder2.a();

        c_2 labelBuilder3 = c_2.b(labelStyle2);
        labelBuilder3.f("Tools");
        d_2 labelStyle3 = labelBuilder3.a();

        i itemBuilder3 = i.c(item1, labelStyle3);
        itemBuilder3.f("utility.json");
        itemBuilder3.g("utility.json");
        h item3 = itemBuilder3.a();

        c_2 labelBuilder4 = c_2.b(labelStyle3);
        labelBuilder4.f("Subscription");
        d_2 labelStyle4 = labelBuilder4.a();

        i itemBuilder4 = i.c(item1, labelStyle4);
        itemBuilder4.f("subscribe.json");
        itemBuilder4.g("subscribe.json");
        h item4 = itemBuilder4.a();

        c_2 labelBuilder5 = c_2.b(labelStyle4);
        labelBuilder5.f("Settings");
        d_2 labelStyle5 = labelBuilder5.a();

        i itemBuilder5 = i.c(item1, labelStyle5);
        itemBuilder5.f("settings.json");
        itemBuilder5.g("settings.json");
        h item5 = itemBuilder5.a();

        // The list starts with item3, not item1. Keep this order in step with the indices handled
        // in d, where 0 opens this activity and 1 opens MainActivity.
        menuItems = new ArrayList<>(5);
        menuItems.add(item3);
        menuItems.add(item1);
        menuItems.add(item2);
        menuItems.add(item4);
        menuItems.add(item5);

        bottomNav.setCallback(this);
        bottomNav.setMenuItemList(menuItems);

        // Decide from the "tab" extra of the starting intent which fragment to show
        Fragment fragment;
        // Matches are exact and case-sensitive, except for "accountpayables", which is lowercased
        // first, so "AccountPayables" also selects it.
        String tab = this.getIntent().getStringExtra("tab");
        if (tab != null && tab.equals("items")) {
            fragment = new ItemListFragment();
        } else if (tab != null && tab.equals("clients")) {
            fragment = new ClientListFragment();
        } else if (tab != null && tab.equals("vendors")) {
            fragment = new VendorListFragment();
        } else if (tab != null && tab.equals("estimates")) {
            fragment = new EstimateListFragment();
        } else if (tab != null && tab.equals("invoices")) {
            fragment = new InvoiceListFragment();
        } else if (tab != null && tab.toLowerCase().equals("accountpayables")) {
            fragment = new AccountPayableFragment();
        } else {
            // A missing or unknown tab shows ToolMenuFragment and returns before the tab
            // transaction below.
            replaceFragment(new ToolMenuFragment());
            return;
        }

        w tabTransaction = w().n();
        tabTransaction.n(R.id.content_frame, fragment);
        tabTransaction.f(null);
        tabTransaction.g();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
