/*
 * Shows the permission page as one shared fragment instance. Each resume hides the progress bar.
 * Tapping OK asks the hosting MainActivity to run its permission check and moves the
 * initialization pages on by one only when that check returns true.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoProgressHandler;
import com.cyteno.neo.ui.InterfaceForFragment;

public class FragmentMainPermission extends Fragment implements InterfaceForFragment {
    /**
     * Shared instance that newInstance creates on its first call and returns on every later call,
     * so the same fragment object is reused.
     */
    public static FragmentMainPermission fragment = null;

    public LinearLayout linearLayout;

    public static FragmentMainPermission getFragment() {
        return fragment;
    }

    public static FragmentMainPermission newInstance() {
        if (fragment == null) {
            fragment = new FragmentMainPermission();
        }
        return fragment;
    }

    @Override
    public void updateFragment() {
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main_permission, container, false);

        tvOk = linearLayout.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host to be MainActivity; any other host throws
                // ClassCastException here.
                MainActivity activity = (MainActivity) getActivity();
                if (activity.doPermissionCheck()) {
                    activity.moveNextInitializationPage(1);
                }
            }
        });

        return linearLayout;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the progress bar is hidden each time this page comes back to
        // the front.
        updateFragment();

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views go with the hierarchy, and tvOk is looked up again in the next onCreateView.
        linearLayout = null;
        tvOk = null;
    }

    public TextView tvOk;
}
