/*
 * Tells the user that the Alexa companion app is missing. It offers a store link for the app's
 * package and shows a text with the app's name in bold. The screen is a single static instance.
 * updateFragment only moves the user away when Bluetooth is neither connected nor connecting, so a
 * connected phone stays on this screen. Back goes to modePrev.
 */
package com.cyteno.senaneomotorcycles;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;

public class FragmentAlexaNotInstalled  extends Fragment implements InterfaceForFragment {
    private static FragmentAlexaNotInstalled fragment;

    LinearLayout linearLayout;
    ImageView ivBack;
    TextView tvButton;
    TextView tvContent;

    /**
     * Back target only. updateFragment switches to MODE_MAIN_NOT_CONNECTED_HOME itself, not to
     * this field, so changing modePrev moves only the back button.
     */
    public static int modePrev = SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME;

    public FragmentAlexaNotInstalled() {
    }

    public static FragmentAlexaNotInstalled getFragment() {
        return fragment;
    }

    public static FragmentAlexaNotInstalled newInstance() {
        if(fragment == null)      {
            fragment = new FragmentAlexaNotInstalled();
        }
        return fragment;
    }

    public static boolean isNull() {
        return fragment == null;
    }

    @Override
    public void updateFragment() {
        SenaNeoData data = SenaNeoData.getData();

        // Connected means nothing happens. The connecting bit is tested as a mask, so the switch
        // to the not-connected home happens only when the status is disconnected with no
        // connecting bit set.
        if(data.bluetoothAutoConnectStatus != SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
            if ((data.bluetoothAutoConnectStatus & SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING) == 0) {
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        linearLayout = (LinearLayout)inflater.inflate(R.layout.fragment_alexa_not_installed, container, false);

        ivBack = linearLayout.findViewById(R.id.iv_alexa_not_installed_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InterfaceForActivity)getActivity()).switchMode(modePrev);
            }
        });

        tvButton = linearLayout.findViewById(R.id.tv_alexa_not_installed_download_button);
        tvButton.setOnClickListener(new View.OnClickListener()	{
            @Override
            public	void	onClick(View view) {
                // Opens the store listing through the market scheme. startActivity throws if no
                // installed app handles that URI.
                Intent		intent	= new	Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="	+	"com.amazon.dee.app"));
                startActivity(intent);
            }
        });

        tvContent = linearLayout.findViewById(R.id.tv_alexa_not_installed_content);
        // Builds a Spannable from the content string so that part of it can be restyled without
        // HTML.
        Spannable spans = Spannable.Factory.getInstance().newSpannable(getContext().getResources().getString(R.string.amazon_alexa_not_installed_content));

        String mainString = spans.toString();
        String matchString = getContext().getResources().getString(R.string.amazon_alexa_app);
        // The content string must contain the app-name string. Otherwise beginIndex is -1 and
        // setSpan rejects the range. If the name starts at 8 and is 16 chars long, bold covers 8
        // up to, but not including, 24.
        int beginIndex = mainString.indexOf(matchString);
        int endIndex = beginIndex + matchString.length();
        // INCLUSIVE_EXCLUSIVE makes text inserted at the start of the span bold as well, but not
        // text inserted at its end.
        spans.setSpan(new StyleSpan(Typeface.BOLD), beginIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvContent.setText(spans);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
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
