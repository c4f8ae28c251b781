/*
 * Shows the screen reached when a Wi-Fi accessory update has finished: the device name and
 * picture, plus an OK button that starts the next packet exchange through the parent fragment. One
 * instance is shared through a static field, and deviceName and productCode are static too, so
 * updateFragment draws whatever values were last stored there. onResume calls updateFragment,
 * which needs the views from onCreateView and the parent set by newInstance.
 */
package com.cyteno.senaneomotorcycles;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoProgressHandler;
import com.cyteno.neo.data.SenaNeoWAWifiMode;
import com.cyteno.neo.ui.InterfaceForFragment;

public class FragmentWAUpdateComplete extends Fragment implements InterfaceForFragment {

	private static FragmentWAUpdateComplete fragment;
	public FragmentMainWifiAccessory parent;

	LinearLayout linearLayout;
	TextView tvDeviceName, tvOK;
	ImageView ivDevice;

	public static String deviceName;
	public static String productCode;

	public static FragmentWAUpdateComplete getFragment() {
		return fragment;
	}

	/**
	 * Builds the instance only once and otherwise just swaps in the given parent, so every caller
	 * gets the same object.
	 */
	public static FragmentWAUpdateComplete newInstance(FragmentMainWifiAccessory parent) {
		if (fragment == null)
			fragment = new FragmentWAUpdateComplete();
		fragment.parent = parent;
		return fragment;
	}

	@Override
	public void updateFragment() {
		// Any exception, such as a null parent or context, ends the refresh at that point and
		// leaves the remaining views as they were.
		try {
			parent.updateFragment();

			SenaNeoData data = SenaNeoData.getData();
			
			// Only the image depends on productCode: with a code the product drawable is looked
			// up, and without one a generic Wi-Fi icon is used; the name is shown in both cases.
			if (productCode != null) {
				tvDeviceName.setText(deviceName);
	
				Drawable productImage = SenaNeoWAWifiMode.getHSProductDrawableFromHSProductID(getContext(), productCode, true);
				ivDevice.setImageDrawable(productImage);
			} else {
				tvDeviceName.setText(deviceName);
	
				Drawable productImage = getContext().getResources().getDrawable(R.drawable.ic_wifi_100, null);
				ivDevice.setImageDrawable(productImage);
			}

			// OK stays enabled only while the shared data allows actions, the same check its click
			// handler repeats.
			if (!data.getActionEnabled()) {
				tvOK.setEnabled(false);
			} else {
				tvOK.setEnabled(true);
			}
		} catch (Exception e) {
			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_wa_update_complete, container, false);

		tvDeviceName = linearLayout.findViewById(R.id.tv_wa_update_complete_device_name);
		ivDevice = linearLayout.findViewById(R.id.iv_wa_update_complete_device);

		tvOK = linearLayout.findViewById(R.id.tv_wa_update_complete_button);
		tvOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SenaNeoData data = SenaNeoData.getData();
				if (!data.getActionEnabled()) {
					return;
				}

				// Marks the button as pressed before the progress bar is shown and the parent's
				// packet call begins; onCreateView clears this flag each time the view is built.
				parent.btWAClicked = true;

				SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
				parent.startWAPacket(2000, true, 10);
			}
		});

		parent.btWAClicked = false;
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

		linearLayout = null;
	}
}
