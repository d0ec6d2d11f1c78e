/*
 * Checks navigation between the top-level screens on Robolectric: which activity each bottom-bar
 * item starts from each host, that the invoice tab still starts its screen after the user comes
 * back from it, which list fragment each invoice-menu button shows, and how Back leaves a list and
 * then a menu. Results are read from the next started intent or from the fragment in
 * R.id.content_frame, without running the started activities.
 */
package com.braneto.invoicing.main;

import android.app.Activity;
import android.view.ViewGroup;

import com.braneto.invoicing.R;
import com.braneto.invoicing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * screens lists the bar's five items in order for this host; the first is the host itself and
     * is never tapped.
     */
    private static void assertTabsOpen(Class<? extends Activity> host, Class<?>... screens) {
        Activity activity = Ui.start(host);
        ViewGroup bottomBar = activity.findViewById(R.id.bottom_nav);
        assertEquals(5, bottomBar.getChildCount());
        // The host's own item is first and selected; each other item opens the screen its label names.
        for (int index = 1; index < screens.length; index++) {
            // getNextStartedActivity removes each intent it returns, so every tap is checked
            // against its own intent.
            Ui.tap(bottomBar.getChildAt(index));
            assertEquals(screens[index].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void bottomBarItemsOpenTheirScreensFromEachHost() {
        assertTabsOpen(MainActivity.class, MainActivity.class, InvoiceMenuActivity.class, ToolMenuActivity.class,
                InvoiceSubscriptionActivity.class, SettingActivity.class);
        assertTabsOpen(InvoiceMenuActivity.class, InvoiceMenuActivity.class, MainActivity.class, ToolMenuActivity.class,
                InvoiceSubscriptionActivity.class, SettingActivity.class);
        assertTabsOpen(ToolMenuActivity.class, ToolMenuActivity.class, MainActivity.class, InvoiceMenuActivity.class,
                InvoiceSubscriptionActivity.class, SettingActivity.class);
        assertTabsOpen(InvoiceSubscriptionActivity.class, InvoiceSubscriptionActivity.class, MainActivity.class,
                InvoiceMenuActivity.class, ToolMenuActivity.class, SettingActivity.class);
    }

    @Test
    public void aTabOpensAgainAfterBackFromItsScreen() throws Exception {
        // An ActivityController lets the test move the dashboard through pause, stop, restart and
        // resume, as when another screen covers it and Back returns to it.
        ActivityController<MainActivity> dashboard = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup bottomBar = dashboard.get().findViewById(R.id.bottom_nav);
        Ui.tap(bottomBar.getChildAt(1));
        Activity invoice = Ui.follow(dashboard.get());
        dashboard.pause().stop();
        invoice.onBackPressed();
        dashboard.restart().start().resume();
        // The same item is tapped again after resume and must still start the invoice menu.
        Ui.tap(bottomBar.getChildAt(1));
        assertEquals(InvoiceMenuActivity.class.getName(), shadowOf(dashboard.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void invoiceMenuButtonsOpenTheSixLists() {
        int[] buttons = {R.id.glowButton1, R.id.glowButton2, R.id.glowButton3, R.id.glowButton4, R.id.glowButton5, R.id.glowButton6};
        Class<?>[] lists = {ClientListFragment.class, VendorListFragment.class, ItemListFragment.class,
                EstimateListFragment.class, InvoiceListFragment.class, AccountPayableFragment.class};
        for (int index = 0; index < buttons.length; index++) {
            // A new activity for each button, so every tap starts from the menu rather than from
            // the previous list.
            InvoiceMenuActivity activity = Ui.start(InvoiceMenuActivity.class);
            Ui.tap(activity.findViewById(buttons[index]));
            assertEquals(lists[index], activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        }
    }

    @Test
    public void backReturnsFromAListToTheMenuAndThenLeaves() {
        InvoiceMenuActivity activity = Ui.start(InvoiceMenuActivity.class);
        Ui.tap(activity.findViewById(R.id.glowButton1));
        // The first Back swaps the list for InvoiceMenuFragment and keeps the activity open; the
        // second finishes it.
        activity.onBackPressed();
        Ui.idle();
        assertEquals(InvoiceMenuFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ToolMenuActivity tools = Ui.start(ToolMenuActivity.class);
        tools.onBackPressed();
        assertTrue(activity.isFinishing() && tools.isFinishing());
        // Neither Back press started another activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(tools).getNextStartedActivity());
    }
}
