/*
 * Shows the invoicing main menu and, once the fragment is resumed, wires six buttons that each
 * swap a different list fragment into R.id.content_frame. Every button follows the same steps: a
 * new fragment, a replace transaction, addToBackStack(null) and commit, so Back returns to the
 * previous screen. The buttons are looked up in the activity's view hierarchy in onResume rather
 * than in this fragment's view, and their click listeners are set again on every resume.
 */
package com.braneto.invoicing.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braneto.invoicing.R;

public class InvoiceMenuFragment extends Fragment {

    /**
     * Set in onAttach; the interface is empty, so the field only records that the host passed the
     * type check.
     */
    private OnMenuInteractionListener listener;

    public InvoiceMenuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host activity does not implement OnMenuInteractionListener.
        if (context instanceof OnMenuInteractionListener) {
            listener = (OnMenuInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {

        // The inflated layout holds the buttons that onResume later finds through the activity.
        return inflater.inflate(R.layout.fragment_invoicemenu, group, false);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requires an AppCompatActivity host with a support action bar, and requires every
        // GlowButton id to exist in the current layout; a missing id makes findViewById return
        // null and the setOnClickListener call throw.
        if (this.isAdded()) {

            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_activity_invoice_menu);

            // Buttons 1 to 6 open, in order, the client, vendor, item, estimate, invoice and
            // accounts-payable fragments.
            GlowButton glowButton1 = (GlowButton) ((AppCompatActivity) getActivity()).findViewById(R.id.glowButton1);
            glowButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ClientListFragment mFragment = new ClientListFragment();
                    FragmentTransaction mFragmentTransaction = ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction();

                    // replace removes whatever fragment currently occupies content_frame, and
                    // addToBackStack(null) lets Back undo the swap.
                    mFragmentTransaction.replace(R.id.content_frame, mFragment);
                    mFragmentTransaction.addToBackStack(null);
                    mFragmentTransaction.commit();
                }
            });

            GlowButton glowButton2 = (GlowButton) ((AppCompatActivity) getActivity()).findViewById(R.id.glowButton2);
            glowButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    VendorListFragment mFragment = new VendorListFragment();
                    FragmentTransaction mFragmentTransaction = ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction();

                    mFragmentTransaction.replace(R.id.content_frame, mFragment);
                    mFragmentTransaction.addToBackStack(null);
                    mFragmentTransaction.commit();
                }
            });

            GlowButton glowButton3 = (GlowButton) ((AppCompatActivity) getActivity()).findViewById(R.id.glowButton3);
            glowButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ItemListFragment mFragment = new ItemListFragment();
                    FragmentTransaction mFragmentTransaction = ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction();

                    mFragmentTransaction.replace(R.id.content_frame, mFragment);
                    mFragmentTransaction.addToBackStack(null);
                    mFragmentTransaction.commit();
                }
            });

            GlowButton glowButton4 = (GlowButton) ((AppCompatActivity) getActivity()).findViewById(R.id.glowButton4);
            glowButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    EstimateListFragment mFragment = new EstimateListFragment();
                    FragmentTransaction mFragmentTransaction = ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction();

                    mFragmentTransaction.replace(R.id.content_frame, mFragment);
                    mFragmentTransaction.addToBackStack(null);
                    mFragmentTransaction.commit();
                }
            });

            GlowButton glowButton5 = (GlowButton) ((AppCompatActivity) getActivity()).findViewById(R.id.glowButton5);
            glowButton5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Each tap creates a new InvoiceListFragment, which loads invoices from the
                    // database again when its view is created.
                    InvoiceListFragment mFragment = new InvoiceListFragment();
                    FragmentTransaction mFragmentTransaction = ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction();

                    mFragmentTransaction.replace(R.id.content_frame, mFragment);
                    mFragmentTransaction.addToBackStack(null);
                    mFragmentTransaction.commit();
                }
            });

            GlowButton glowButton6 = (GlowButton) ((AppCompatActivity) getActivity()).findViewById(R.id.glowButton6);
            glowButton6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AccountPayableFragment mFragment = new AccountPayableFragment();
                    FragmentTransaction mFragmentTransaction = ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction();

                    mFragmentTransaction.replace(R.id.content_frame, mFragment);
                    mFragmentTransaction.addToBackStack(null);
                    mFragmentTransaction.commit();
                }
            });
        }

    }

    /**
     * Declares no methods; onAttach only requires the host activity to implement it.
     */
    public interface OnMenuInteractionListener {
    }

}
