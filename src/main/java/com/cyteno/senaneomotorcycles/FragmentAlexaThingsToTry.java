/*
 * Alexa things-to-try screen with two layouts, chosen by the static modePrev. When modePrev is the
 * intro mode, an intro button and close are shown; otherwise the normal button, whose app-name
 * part is a clickable link, and back are shown. Both the intro button and the link launch the
 * installed companion app, or switch to the not-installed mode when it is absent. Losing the
 * Bluetooth connection sends the user to FragmentAlexaGetStarted.modePrev, so the two screens
 * share that static field.
 */
package com.cyteno.senaneomotorcycles;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;

public class  FragmentAlexaThingsToTry extends	Fragment implements InterfaceForFragment {
    private static FragmentAlexaThingsToTry fragment;

    LinearLayout linearLayout;
    LinearLayout llButton;
    ImageView ivBack;
    ImageView ivClose;
    TextView tvButton;
    LinearLayout llIntroButton;
    TextView tvIntroButton;

    /**
     * Both the back target and the layout choice in updateFragment. Unlike
     * FragmentAlexaGetStarted, it is compared to the intro mode instead of the current mode.
     */
    public static	int	modePrev	=	SenaNeoData.MODE_ALEXA_START;

    public FragmentAlexaThingsToTry() {
    }

    public static FragmentAlexaThingsToTry getFragment() {
        return fragment;
    }

    public static FragmentAlexaThingsToTry newInstance() {
        if(fragment == null)      {
            fragment = new FragmentAlexaThingsToTry();
        }
        return fragment;
    }

    public static boolean isNull() {
        return fragment == null;
    }

    @Override
    public void updateFragment() {
        SenaNeoData data = SenaNeoData.getData();

        // While connected, the two button rows swap with GONE, so only one takes space. Back and
        // close swap with INVISIBLE, so the header keeps its layout.
        if(data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
            // Example: with modePrev equal to MODE_ALEXA_START_INTRO, the intro button and close
            // are shown; with the default MODE_ALEXA_START, the link button and back are shown.
            if (modePrev == SenaNeoData.MODE_ALEXA_START_INTRO)    {
                llIntroButton.setVisibility(View.VISIBLE);
                llButton.setVisibility(View.GONE);
                ivBack.setVisibility(View.INVISIBLE);
                ivClose.setVisibility(View.VISIBLE);
            }
            else {
                llIntroButton.setVisibility(View.GONE);
                llButton.setVisibility(View.VISIBLE);
                ivBack.setVisibility(View.VISIBLE);
                ivClose.setVisibility(View.INVISIBLE);
            }

        } else if((data.bluetoothAutoConnectStatus & SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING) == 0) {
            ((InterfaceForActivity)getActivity()).switchMode(FragmentAlexaGetStarted.modePrev);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup	container,
                             Bundle savedInstanceState)	{
        linearLayout = (LinearLayout)inflater.inflate(R.layout.fragment_alexa_things_to_try, container, false);

        ivBack = linearLayout.findViewById(R.id.iv_alexa_things_to_try_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InterfaceForActivity)getActivity()).switchMode(modePrev);
            }
        });

        ivClose = linearLayout.findViewById(R.id.iv_alexa_things_to_try_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME);
            }
        });

        llButton = linearLayout.findViewById(R.id.ll_alexa_things_to_try_button);
        tvButton = linearLayout.findViewById(R.id.tv_alexa_things_to_try_button);
        llIntroButton = linearLayout.findViewById(R.id.ll_alexa_things_to_try_intro_button);
        tvIntroButton = linearLayout.findViewById(R.id.tv_alexa_things_to_try_intro_button);

        tvIntroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // avsAppInstalled is checked first, so the launch intent is built only when the
                // package is reported installed.
                if(SenaNeoData.avsAppInstalled(getContext())) {         // amazon alexa app
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.amazon.dee.app");
                    // NEW_TASK starts the companion app in its own task instead of this app's back
                    // stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_ALEXA_NOT_INSTALLED);
                }
            }
        });

        // The same find-and-span pattern as the not-installed screen, with the same need for the
        // button text to contain the app-name string, since -1 would make setSpan fail.
        Spannable spans = Spannable.Factory.getInstance().newSpannable(getContext().getResources().getString(R.string.amazon_alexa_things_to_try_text_btn));
        String mainString = spans.toString();
        String matchString = getContext().getResources().getString(R.string.amazon_alexa_app);
        int beginIndex = mainString.indexOf(matchString);
        int endIndex = beginIndex + matchString.length();

        // Same launch-or-redirect logic as the intro button, so both entry points behave the same.
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if(SenaNeoData.avsAppInstalled(getContext())) {         // amazon alexa app
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.amazon.dee.app");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_ALEXA_NOT_INSTALLED);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // ClickableSpan.updateDrawState applies linkColor and an underline, so linkColor
                // must be set before the super call for that color to be used.
                ds.linkColor = ContextCompat.getColor(getContext(), R.color.text_point_alexa);
                ds.setColor(ds.linkColor);  //HTML TEXT 가 아니기에 직접 설정해 주어야 한다.
                super.updateDrawState(ds);
            }
        };
        spans.setSpan(span, beginIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tvButton.setText(spans);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan; without it the
        // span is drawn but never clicked.
        tvButton.setMovementMethod(LinkMovementMethod.getInstance());

        return linearLayout;
    }

    @Override
    public void onResume(){
        updateFragment();

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        linearLayout = null;
        tvButton = null;
    }
}
