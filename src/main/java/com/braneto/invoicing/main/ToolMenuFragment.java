/*
 * Inflates the tools layout and wires three buttons so that each tap starts one activity: backup,
 * restore, or the Drive file-creation screen. The host activity must implement the empty
 * ToolMenuListener interface, and onAttach throws if it does not.
 */
package com.braneto.invoicing.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.braneto.invoicing.R;

/**
 * Landing screen of the Tools tab: its buttons back the database up to Google Drive, restore it,
 * or back it up through the older Drive API.
 */
public class ToolMenuFragment extends Fragment {

    private ToolMenuListener listener;

    public ToolMenuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails at attach time, with a RuntimeException that names
        // it. The stored listener has no methods to call.
        if (context instanceof ToolMenuListener) {
            listener = (ToolMenuListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ToolMenuListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_toolmenu, group, false);

        openOnClick(view.findViewById(R.id.glowButtonBackup), GoogleRestAPIBackupActivity.class);
        openOnClick(view.findViewById(R.id.glowButtonRestore), GoogleRestAPIRestoreActivity.class);
        openOnClick(view.findViewById(R.id.glowButtonDriveBackup), GoogleDriveCreateFileActivity.class);

        return view;
    }

    /**
     * Each listener captures its own activity class, so the three buttons stay independent.
     * getActivity() supplies the context at the moment of the tap.
     */
    private void openOnClick(View button, final Class<?> activityClass) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), activityClass));
            }
        });
    }

    public interface ToolMenuListener {
    }
}
