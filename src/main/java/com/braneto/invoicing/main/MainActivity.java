package com.braneto.invoicing.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.braneto.invoicing.R;
import com.wwdablu.soumya.lottiebottomnav.FontBuilder;
import com.wwdablu.soumya.lottiebottomnav.FontItem;
import com.wwdablu.soumya.lottiebottomnav.ILottieBottomNavCallback;
import com.wwdablu.soumya.lottiebottomnav.LottieBottomNav;
import com.wwdablu.soumya.lottiebottomnav.MenuItem;
import com.wwdablu.soumya.lottiebottomnav.MenuItemBuilder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The launcher and Dashboard tab: HomeFragment in content_frame under the five-tab bottom bar.
 */
public class MainActivity extends AppCompatActivity implements
        ILottieBottomNavCallback, HomeFragment.OnFragmentInteractionListener {

    // The five tabs in dashboard order, with their labels and animations.
    static final Class<?>[] TABS = {MainActivity.class, InvoiceMenuActivity.class, ToolMenuActivity.class,
            InvoiceSubscriptionActivity.class, SettingActivity.class};
    private static final String[] TITLES = {"Dashboard", "Invoice", "Tools", "Subscription", "Settings"};
    private static final String[] ANIMATIONS = {"home.json", "invoice.json", "utility.json", "subscribe.json", "settings.json"};

    ArrayList<Class<?>> tabs;

    /**
     * Fills the host's bottom_nav with the five tabs, built as InvoiceMenuActivity builds them: the
     * host's own tab first, the others in TABS order. Returns the screens in the bar's order.
     */
    static ArrayList<Class<?>> showBottomBar(AppCompatActivity host, ILottieBottomNavCallback callback, int ownTab) {
        FontBuilder fontBuilder = FontBuilder.create(TITLES[0]);
        fontBuilder.selectedTextColor(Color.BLACK);
        fontBuilder.unSelectedTextColor(Color.GRAY);
        fontBuilder.selectedTextSize(16);
        fontBuilder.unSelectedTextSize(12);
        fontBuilder.setTypeface(Typeface.createFromAsset(host.getAssets(), "coffeesugar.ttf"));
        FontItem font = fontBuilder.build();

        MenuItemBuilder itemBuilder = MenuItemBuilder.create(ANIMATIONS[0], MenuItem.Source.Assets, font, "dash");
        itemBuilder.pausedProgress(1.0f);
        itemBuilder.loop(false);
        MenuItem dashboardItem = itemBuilder.build();

        ArrayList<MenuItem> menuItems = new ArrayList<>(5);
        menuItems.add(dashboardItem);
        // Every later item is derived from dashboardItem with its own title and animation.
        for (int index = 1; index < TITLES.length; index++) {
            fontBuilder = FontBuilder.create(font);
            fontBuilder.setTitle(TITLES[index]);
            itemBuilder = MenuItemBuilder.createFrom(dashboardItem, fontBuilder.build());
            itemBuilder.selectedLottieName(ANIMATIONS[index]);
            itemBuilder.unSelectedLottieName(ANIMATIONS[index]);
            menuItems.add(itemBuilder.build());
        }

        ArrayList<Class<?>> screens = new ArrayList<>(Arrays.asList(TABS));
        menuItems.add(0, menuItems.remove(ownTab));
        screens.add(0, screens.remove(ownTab));

        LottieBottomNav bottomNav = host.findViewById(R.id.bottom_nav);
        bottomNav.setCallback(callback);
        bottomNav.setMenuItemList(menuItems);
        return screens;
    }

    @Override
    public void onAnimationCancel(int index, MenuItem menuItem) {
    }

    @Override
    public void onMenuSelected(int oldIndex, int newIndex, MenuItem menuItem) {
        startActivity(new Intent(this, tabs.get(newIndex)));
    }

    @Override
    public void onAnimationEnd(int index, MenuItem menuItem) {
    }

    @Override
    public void onAnimationStart(int index, MenuItem menuItem) {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        tabs = showBottomBar(this, this, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_home);
        setSupportActionBar(toolbar);

        tabs = showBottomBar(this, this, 0);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new HomeFragment())
                .commit();
    }
}
