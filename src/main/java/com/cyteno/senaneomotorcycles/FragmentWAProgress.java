/*
 * Shows the shared update progress from SenaNeoData as a large percentage, a step counter and a
 * progress bar. While parent.waUpdating is set, updateFragment first works out the percentage
 * itself and stores it back into SenaNeoData. It uses either a packet percentage or, when given
 * -1, parent.waPacketRetriedCount. Otherwise it only displays the values already stored. As with
 * the sibling pages, one shared instance is kept and newInstance rebinds its parent.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForFragment;

public class FragmentWAProgress extends Fragment implements InterfaceForFragment {
    private static FragmentWAProgress fragment = null;

    public static FragmentWAProgress getFragment() {
        return fragment;
    }

    public static FragmentWAProgress newInstance(FragmentMainWifiAccessory parent) {

        if (fragment == null) {
            fragment = new FragmentWAProgress();
        }
        fragment.parent = parent;

        return fragment;
    }

    public static int modePrev;
    public static int subMode;

    public FragmentMainWifiAccessory parent;

    LinearLayout linearLayout;
    TextView tvProgress;
    TextView tvProgressStep;
    ProgressBar pbProgress;

    /**
     * A percentInPacket of -1 selects the retry-count formula; any value above -1 is scaled
     * directly.
     */
    public void updateFragment(int percentInPacket) {
        try {
            parent.updateFragment();

            SenaNeoData data = SenaNeoData.getData();

            if (parent.waUpdating) {
                int progressBasic = 30000;
                int inc = 5000;
                int maxValue = 32000;
                // Both branches scale by 100 and then divide by 32000. A packet percentage of 20
                // gives 20000*100/32000 = 62. A retry count of 0 gives 30000*100/32000 = 93, and a
                // count of 1 gives 109.
                int progress = (percentInPacket > -1 ? percentInPacket * 1000 : parent.waPacketRetriedCount * inc + progressBasic) * 100 / maxValue;
                // Capped at 99, so this path never shows completion; the 109 above is shown as 99.
                data.waUpdateStepProgress = progress > 99 ? 99 : progress;
                // The step counter is pinned to its last step, so it reads, for example, 3/3 while
                // this estimate is running.
                data.waUpdateStepCurrent = data.waUpdateStepsCount;
            }

            // Any negative field is treated as not started: only a 0% label is drawn, and the step
            // text and the bar keep what they showed before.
            if (data.waUpdateStepProgress < 0 || data.waUpdateStepCurrent < 0 || data.waUpdateStepsCount < 0) {
                // Initial
                SpannableString spanTxtPercentage = new SpannableString("%");
                SpannableString spanTxt = new SpannableString("" + 0);

                // The digits and the percent sign each get their own absolute size from dimension
                // resources before being joined into one label.
                spanTxtPercentage.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.font_size_wa_progress_percentage)), 0, spanTxtPercentage.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spanTxt.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.font_size_wa_progress)), 0, spanTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                tvProgress.setText(TextUtils.concat(spanTxt, spanTxtPercentage));
            } else {
                SpannableString spanTxtPercentage = new SpannableString("%");
                SpannableString spanTxt = new SpannableString("" + data.waUpdateStepProgress);

                spanTxtPercentage.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.font_size_wa_progress_percentage)), 0, spanTxtPercentage.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spanTxt.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.font_size_wa_progress)), 0, spanTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                tvProgress.setText(TextUtils.concat(spanTxt, spanTxtPercentage));

                tvProgressStep.setText(String.format("%d/%d", data.waUpdateStepCurrent, data.waUpdateStepsCount));

                pbProgress.setProgress(data.waUpdateStepProgress);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void updateFragment() {
        // -1 means there is no packet percentage, so an update in progress falls back to the retry
        // count.
        updateFragment(-1);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_wa_progress, container, false);

        pbProgress = linearLayout.findViewById(R.id.pb_wa_progress_progress);
        tvProgress = linearLayout.findViewById(R.id.tv_wa_progress);
        tvProgressStep = linearLayout.findViewById(R.id.tv_wa_progress_step);

        return linearLayout;
    }

    @Override
    public void onResume() {
        // Redraws on each resume before super.onResume.
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        linearLayout = null;
    }
}
