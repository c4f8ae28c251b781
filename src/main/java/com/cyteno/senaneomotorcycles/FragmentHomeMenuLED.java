/*
 * Shows and changes the LED mode of the connected device through the shared SenaNeoData singleton.
 * Four selectable items (off, solid, night, day) write a status, and setContent redraws the screen
 * from that status. onResume calls updateFragment, which runs setContent only while auto-connect
 * reports connected. setContent fades the content background toward the mode's color and restyles
 * the label. It then sets a device image chosen by one of four getters, each mapping the selected
 * product's first ID to a drawable, and starts that image's frame animation unless off is
 * selected. A tap never updates the views itself; they change only on the next setContent.
 */
package com.cyteno.senaneomotorcycles;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForFragment;

import java.util.ArrayList;

public class FragmentHomeMenuLED extends Fragment implements InterfaceForFragment {
    LinearLayout linearLayout;  // Frame

    /**
     * Its background must stay a ColorDrawable, because setContent reads the current color from it
     * as the start of every fade.
     */
    LinearLayout llContent;
    ImageView ivOff;
    TextView tvContent;
    /**
     * Its background holds the image returned by the getters; setContent casts it to
     * AnimationDrawable whenever off is not selected.
     */
    ImageView ivContentDevice;
    LinearLayout llSolid;
    ImageView ivSolid;
    TextView tvSolid;
    LinearLayout llNight;
    ImageView ivNight;
    TextView tvNight;
    LinearLayout llDay;
    ImageView ivDay;
    TextView tvDay;


    /**
     * One shared instance: newInstance creates it on the first call and returns that same object
     * afterward. getFragment returns null until then, and isNull reports which case holds.
     */
    private static FragmentHomeMenuLED fragment;
    public FragmentHomeMenuLED() {}
    public static FragmentHomeMenuLED getFragment() { return fragment; }
    public static FragmentHomeMenuLED newInstance() {
        if(fragment == null) {
            fragment = new FragmentHomeMenuLED();
        }

        return fragment;
    }
    public static boolean isNull() {
        return fragment == null;
    }

    /**
     * Fades llContent's background from colorFrom to colorTo over 500 ms. ArgbEvaluator blends the
     * alpha, red, green and blue channels, and each frame's value is written straight to the view.
     * No reference to the animator is kept, so a second call starts another animator while the
     * first may still be writing.
     */
    public void setBackgroundColor(int colorFrom, int colorTo) {
        // Animate the content background from one color to the other
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(500); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                llContent.setBackgroundColor((int)animator.getAnimatedValue());
            }
        });
        colorAnimation.start();
    }

    /**
     * Returns the static off image for the device, and only when auto-connect reports connected;
     * only the first entry of the selected product's productIDs decides. Paired IDs share one
     * image, e.g. a first ID of "6803" or "3152" both give led_off_r2evo. An unknown ID, an empty
     * ID list, not being connected, or any exception thrown by the lookup all give the generic
     * led_off.
     */
    public int getOffDrawable() {
        SenaNeoData data = SenaNeoData.getData();

        if(data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
            try {
                // An empty list skips the switch and falls to the default return below, as does a
                // caught exception.
                if (data.senaProducts.get(data.indexSenaProduct).productIDs.size() > 0) {
                    switch (data.senaProducts.get(data.indexSenaProduct).productIDs.get(0)) {
                        case "3150":
                            return R.drawable.led_off_r2x;

                        case "3148":
                            return R.drawable.led_off_impulse;

                        case "3154":
                            return R.drawable.led_off_stryker;

                        case "6803":
                        case "3152":
                            return R.drawable.led_off_r2evo;

                        case "6801":
                        case "3124":
                            return R.drawable.led_off_r1evo;

                        case "3126":
                            return R.drawable.led_off_r1evocs;

                        case "6802":
                        case "3144":
                            return R.drawable.led_off_m1evo;

                        default:
                            return R.drawable.led_off;
                    }
                }
            }
            catch(Exception e) {}
        }
        return R.drawable.led_off;
    }
    /**
     * Uses the same ID mapping as getOffDrawable but returns the solid-mode animation, falling
     * back to animtaion_no_image_solid. setContent casts the result to AnimationDrawable, so any
     * product added here needs a drawable of that type.
     */
    public int getSolidDrawable() {
        SenaNeoData data = SenaNeoData.getData();

        if(data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
            try {
                if (data.senaProducts.get(data.indexSenaProduct).productIDs.size() > 0) {
                    switch (data.senaProducts.get(data.indexSenaProduct).productIDs.get(0)) {
                        case "3150":
                            return R.drawable.animtaion_r2x_solid;

                        case "3148":
                            return R.drawable.animtaion_impulse_solid;

                        case "3154":
                            return R.drawable.animtaion_stryker_solid;

                        case "6803":
                        case "3152":
                            return R.drawable.animtaion_r2evo_solid;

                        case "6801":
                        case "3124":
                            return R.drawable.animtaion_r1evo_solid;

                        case "3126":
                            return R.drawable.animtaion_r1evocs_solid;

                        case "6802":
                        case "3144":
                            return R.drawable.animtaion_m1evo_solid;

                        default:
                            return R.drawable.animtaion_no_image_solid;
                    }
                }
            }
            catch(Exception e) {}
        }
        return R.drawable.animtaion_no_image_solid;
    }
    /**
     * Uses the same ID mapping and fallback pattern as getSolidDrawable, for day mode. A product
     * added to one getter has to be added to the others too, or it shows its own image in some
     * modes and the generic one in others.
     */
    public int getDayDrawable() {
        SenaNeoData data = SenaNeoData.getData();

        if(data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
            try {
                if (data.senaProducts.get(data.indexSenaProduct).productIDs.size() > 0) {
                    switch (data.senaProducts.get(data.indexSenaProduct).productIDs.get(0)) {
                        case "3150":
                            return R.drawable.animtaion_r2x_day;

                        case "3148":
                            return R.drawable.animtaion_impulse_day;

                        case "3154":
                            return R.drawable.animtaion_stryker_day;

                        case "6803":
                        case "3152":
                            return R.drawable.animtaion_r2evo_day;

                        case "6801":
                        case "3124":
                            return R.drawable.animtaion_r1evo_day;

                        case "3126":
                            return R.drawable.animtaion_r1evocs_day;

                        case "6802":
                        case "3144":
                            return R.drawable.animtaion_m1evo_day;

                        default:
                            return R.drawable.animtaion_no_image_day;
                    }
                }
            }
            catch(Exception e) {}
        }
        return R.drawable.animtaion_no_image_day;
    }
    /**
     * Night-mode counterpart of getDayDrawable, with animtaion_no_image_night as the fallback.
     */
    public int getNightDrawable() {
        SenaNeoData data = SenaNeoData.getData();

        if(data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
            try {
                if (data.senaProducts.get(data.indexSenaProduct).productIDs.size() > 0) {
                    switch (data.senaProducts.get(data.indexSenaProduct).productIDs.get(0)) {
                        case "3150":
                            return R.drawable.animtaion_r2x_night;

                        case "3148":
                            return R.drawable.animtaion_impulse_night;

                        case "3154":
                            return R.drawable.animtaion_stryker_night;

                        case "6803":
                        case "3152":
                            return R.drawable.animtaion_r2evo_night;

                        case "6801":
                        case "3124":
                            return R.drawable.animtaion_r1evo_night;

                        case "3126":
                            return R.drawable.animtaion_r1evocs_night;

                        case "6802":
                        case "3144":
                            return R.drawable.animtaion_m1evo_night;

                        default:
                            return R.drawable.animtaion_no_image_night;
                    }
                }
            }
            catch(Exception e) {}
        }
        return R.drawable.animtaion_no_image_night;
    }


    /**
     * Clears all four selections first so at most one ends selected. Every case then goes through
     * the enable block below; only the off case skips the animation start. A status outside
     * 0x00-0x03 leaves nothing selected and keeps the previous background, label and image, then
     * still reaches the animation cast.
     */
    public void setContent() {
        SenaNeoData data = SenaNeoData.getData();

        ivOff.setSelected(false);
        llSolid.setSelected(false);
        llNight.setSelected(false);
        llDay.setSelected(false);

        // Re-enabled before the switch so that leaving off mode undoes the disable from an earlier
        // off pass; the enable block below may disable it again.
        ivOff.setEnabled(true);

        switch (data.getLEDStatus()) {
            case 0x00:
                ivOff.setSelected(true);
                // Disabled so the selected off item can't be tapped; its click listener also
                // ignores taps while it is selected.
                ivOff.setEnabled(false);

                // Starts the fade from whatever color the content shows now, so switching e.g.
                // from night to off blends from the night color rather than from a fixed start.
                setBackgroundColor(((ColorDrawable)llContent.getBackground()).getColor(), getResources().getColor(R.color.background_led_off));

                tvContent.setBackgroundResource(R.drawable.img_led_info_label_light);
                tvContent.setTextColor(getContext().getResources().getColor(R.color.text_main, null));
                tvContent.setText(getContext().getResources().getString(R.string.home_menu_led_off));

                ivContentDevice.setBackgroundResource(getOffDrawable());
                break;

            case 0x01:
                llSolid.setSelected(true);

                setBackgroundColor(((ColorDrawable)llContent.getBackground()).getColor(), getContext().getResources().getColor(R.color.background_led_solid));

                tvContent.setBackgroundResource(R.drawable.img_led_info_label_light);
                tvContent.setTextColor(getContext().getResources().getColor(R.color.text_main, null));
                tvContent.setText(getContext().getResources().getString(R.string.home_menu_led_solid));

                ivContentDevice.setBackgroundResource(getSolidDrawable());
                break;

            case 0x02:
                llNight.setSelected(true);

                setBackgroundColor(((ColorDrawable)llContent.getBackground()).getColor(), getContext().getResources().getColor(R.color.background_led_night));

                // Night is the only mode with the dark label and the sub-content text color; the
                // other three use the light label and the main text color.
                tvContent.setBackgroundResource(R.drawable.img_led_info_label_dark);
                tvContent.setTextColor(getContext().getResources().getColor(R.color.text_sub_content, null));
                tvContent.setText(getContext().getResources().getString(R.string.home_menu_led_night));

                ivContentDevice.setBackgroundResource(getNightDrawable());
                break;

            case 0x03:
                llDay.setSelected(true);

                setBackgroundColor(((ColorDrawable)llContent.getBackground()).getColor(), getContext().getResources().getColor(R.color.background_led_day));

                tvContent.setBackgroundResource(R.drawable.img_led_info_label_light);
                tvContent.setTextColor(getContext().getResources().getColor(R.color.text_main, null));
                tvContent.setText(getContext().getResources().getString(R.string.home_menu_led_day));

                ivContentDevice.setBackgroundResource(getDayDrawable());
                break;
        }

        // In the else branch ivOff is not touched: it was enabled above, or disabled by the off
        // case.
        if(!data.getActionEnabled()) {
            // With actions disabled, all four items are disabled, including ivOff after it was
            // re-enabled above.
            ivOff.setEnabled(false);
            llDay.setEnabled(false);
            llSolid.setEnabled(false);
            llNight.setEnabled(false);
        }
        else {
            llDay.setEnabled(true);
            llSolid.setEnabled(true);
            llNight.setEnabled(true);
        }

        // Animation; the off image is static, so there is none to start
        if (!ivOff.isSelected()) {
            // Needs the image set by the switch to be an AnimationDrawable; the field keeps it
            // after this call returns.
            animationDrawable = (AnimationDrawable)ivContentDevice.getBackground();
            animationDrawable.start();
        }
    }

    @Override
    public void updateFragment() {
        // Called from onResume. When auto-connect is not connected, it leaves the views as they
        // were last drawn.
        SenaNeoData data = SenaNeoData.getData();
        if (data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED)
            setContent();
    }

    /**
     * Holds the last animation started by setContent; each non-off pass replaces it without
     * stopping the previous one.
     */
    AnimationDrawable animationDrawable;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout and binds the views. The listeners only write a new status and leave
        // redrawing to setContent, which first runs from onResume after this method has bound the
        // views.
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_home_menu_led, container, false);

        llContent = linearLayout.findViewById(R.id.ll_hm_led_content);

        ivOff = linearLayout.findViewById(R.id.iv_hm_led_off);
        ivOff.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if(data.getActionEnabled()) {
                    // A tap on the already-selected item, or any tap while actions are disabled,
                    // sends nothing; otherwise it writes 0x00 through setLEDStatus. The other
                    // three items follow the same pattern with 0x01 solid, 0x02 night and 0x03
                    // day, matching the cases in setContent.
                    if(!ivOff.isSelected())
                        data.setLEDStatus(0x00);
                }
            }
        });

        tvContent = linearLayout.findViewById(R.id.tv_hm_led_content);
        ivContentDevice = linearLayout.findViewById(R.id.iv_hm_led_content_device);

        llSolid = linearLayout.findViewById(R.id.ll_hm_led_solid);
        llSolid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if(data.getActionEnabled()) {
                    if(!llSolid.isSelected())
                        data.setLEDStatus(0x01);
                }
            }
        });
        ivSolid = linearLayout.findViewById(R.id.iv_hm_led_solid);
        tvSolid = linearLayout.findViewById(R.id.tv_hm_led_solid);

        llNight = linearLayout.findViewById(R.id.ll_hm_led_night);
        llNight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if(data.getActionEnabled()) {
                    if(!llNight.isSelected())
                        data.setLEDStatus(0x02);
                }
            }
        });
        ivNight = linearLayout.findViewById(R.id.iv_hm_led_night);
        tvNight = linearLayout.findViewById(R.id.tv_hm_led_night);

        llDay = linearLayout.findViewById(R.id.ll_hm_led_day);
        llDay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if(data.getActionEnabled()) {
                    if(!llDay.isSelected())
                        data.setLEDStatus(0x03);
                }
            }
        });
        ivDay = linearLayout.findViewById(R.id.iv_hm_led_day);
        tvDay = linearLayout.findViewById(R.id.tv_hm_led_day);

        return linearLayout;
    }

    @Override
    public void onResume() {
        // Redraws from current data on every resume, so a status change made while the fragment
        // was paused shows on return.
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
