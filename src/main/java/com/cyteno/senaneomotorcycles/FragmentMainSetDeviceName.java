/*
 * Lets the user rename the connected device: an edit field filled with the current Bluetooth name,
 * a length label, a clear icon and a save button. Save and the keyboard's Done key both call
 * setDeviceName. That method moves to the name-changing mode, or triggers the finished handler
 * when SenaNeoData.setDeviceName returns false. A layout listener works out from the visible
 * window frame whether the soft keyboard is open and calls updateFragment only when that state
 * flips. updateFragment also runs on resume and enables save only while SenaNeoData allows
 * actions.
 */
package com.cyteno.senaneomotorcycles;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoHandler;
import com.cyteno.neo.data.SenaNeoProgressHandler;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;
import com.cyteno.neo.ui.SenaNeoEditText;

public class FragmentMainSetDeviceName extends Fragment implements InterfaceForFragment {
    public LinearLayout linearLayout;

    /**
     * Static mode that FragmentMainSetDeviceNameFinished returns to for the preconnected device;
     * nothing in this class assigns it.
     */
    public static int modePrev;

    public static FragmentMainSetDeviceName fragment = null;

    public static FragmentMainSetDeviceName newInstance() {
        if (fragment == null) {
            fragment = new FragmentMainSetDeviceName();
        }
        return fragment;
    }

    public static FragmentMainSetDeviceName getFragment() {
        return fragment;
    }

    public void setDeviceName() {
        SenaNeoData data = SenaNeoData.getData();

        // The typed text is passed as it stands, with no trimming here. On false the finished
        // handler runs directly and the changing screen is skipped.
        if (data.setDeviceName(etContent.getText().toString())) {
            ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_SET_DEVICE_NAME_CHANGING);
        }
        else {
            SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_SET_DEVICE_NAME_FINISHED, null);
        }
    }

    @Override
    public void updateFragment() {
        // This runs on every update, including the one made when the keyboard opens or closes.
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);

        SenaNeoData data = SenaNeoData.getData();

        try {
            // An invalid indexSenaProduct throws here, and the catch then skips every step below,
            // leaving those views as they were.
            ivDevice.setImageDrawable(data.senaProducts.get(data.indexSenaProduct).productImage);

            // showSoftInput comes from the layout listener; before its first pass it is false, so
            // the hide block shows.
            if (showSoftInput == true) {
                llHideSoftInput.setVisibility(View.GONE);
                tvShowSoftInputTop.setVisibility(View.VISIBLE);
                tvShowSoftInputBottom.setVisibility(View.VISIBLE);
            }
            else {
                llHideSoftInput.setVisibility(View.VISIBLE);
                tvShowSoftInputTop.setVisibility(View.GONE);
                tvShowSoftInputBottom.setVisibility(View.GONE);
            }

            // Text and hint are reloaded, with the cursor placed at the end, only when the
            // connected device's name differs from the hint, so an update keeps a name being typed.
            if (!TextUtils.equals(data.bluetoothDevice.deviceName, etContent.getHint())) {
                etContent.setText(data.bluetoothDevice.deviceName);
                etContent.setHint(data.bluetoothDevice.deviceName);
                etContent.updateEditText();
                etContent.setSelection(etContent.getText().length());
            }

            // The save listener repeats this check, so a tap made before the next update still
            // does nothing while actions are disabled.
            if (!data.getActionEnabled()) {
                tvSave.setEnabled(false);
            }
            else {
                tvSave.setEnabled(true);
            }
        }
        catch (Exception e) {
            Log.e("zo", "SetDeviceName updateFragment Error : " + e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main_set_device_name, container, false);

        tvLength = linearLayout.findViewById(R.id.tv_main_set_device_name_length);
        ivDevice = linearLayout.findViewById(R.id.iv_main_snd_name_device_content);
        ivClear = linearLayout.findViewById(R.id.iv_set_device_name_clear);
        etContent = linearLayout.findViewById(R.id.et_set_device_name);
        llHideSoftInput = linearLayout.findViewById(R.id.ll_main_set_device_name_hide_soft_input);
        tvShowSoftInputTop = linearLayout.findViewById(R.id.tv_main_snd_name_device_show_soft_input_top);
        tvShowSoftInputBottom = linearLayout.findViewById(R.id.tv_main_snd_name_device_show_soft_input_bottom);

        tvSave = linearLayout.findViewById(R.id.tv_main_set_device_name_save);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (!data.getActionEnabled()) {
                    return;
                }

                setDeviceName();
            }
        });

        final SenaNeoData data = SenaNeoData.getData();

        // Caps input at 21 characters; the custom edit text is also given the length label and
        // clear icon.
        etContent.setMaxLength(21);
        etContent.setTvLength(tvLength);
        etContent.setIvClear(ivClear);

        // The hint holds the same name that updateFragment compares against, so later updates keep
        // the typed text until the device name changes.
        etContent.setText(data.bluetoothDevice.deviceName);
        etContent.setHint(data.bluetoothDevice.deviceName);
        etContent.updateEditText();
        etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setDeviceName();
                    handled = true;
                }

                // Any action other than Done selects the whole text, asks for focus and shows the
                // keyboard 100 ms later. It returns false, so default handling still runs.
                if (handled == false) {
                    etContent.setSelection(0, etContent.getText().toString().length());
                    etContent.requestFocus();

                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(etContent, InputMethodManager.SHOW_IMPLICIT);
                                }
                            },
                            100);
                }

                return handled;
            }
        });

        // Reset each time the view is built, so the first layout pass counts as a change only if
        // the keyboard is already open.
        showSoftInput = false;
        linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    Rect r = new Rect();

                    linearLayout.getWindowVisibleDisplayFrame(r);
                    int screenHeight = linearLayout.getRootView().getHeight();
                    // Height hidden below the visible frame; more than 15% of the root height
                    // counts as an open keyboard. Example: a 2000 px root with frame bottom 1200
                    // gives 800 > 300, so open; frame bottom 1900 gives 100, so closed.
                    int keypadHeight = screenHeight - r.bottom;
                    boolean showSoftInputBefore = showSoftInput;

                    if (keypadHeight > screenHeight * 0.15) {
                        // keyboard is opened
                        showSoftInput = true;
                    }
                    else {
                        // keyboard is closed
                        showSoftInput = false;
                    }
                    // Only a pass where the keyboard opens or closes refreshes the screen; other
                    // passes change nothing that it shows.
                    if (showSoftInput != showSoftInputBefore) {
                        updateFragment();
                    }
                }
                catch (Exception e) {

                }
            }
        });

        return linearLayout;
    }

    @Override
    public void onResume() {
        updateFragment();

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are dropped with the hierarchy and looked up again in the next onCreateView.
        linearLayout = null;
        tvLength = null;
        etContent = null;
        ivClear = null;
        llHideSoftInput = null;
        tvShowSoftInputTop = null;
        tvShowSoftInputBottom = null;
        tvSave = null;
    }

    public ImageView ivDevice;
    public ImageView ivClear;
    public SenaNeoEditText etContent;
    public LinearLayout llHideSoftInput;
    public TextView tvShowSoftInputTop;
    public TextView tvShowSoftInputBottom;
    /**
     * Keyboard state from the last layout pass, compared with the new state to decide whether to
     * refresh.
     */
    boolean showSoftInput;
    public TextView tvLength;
    public TextView tvSave;
}
