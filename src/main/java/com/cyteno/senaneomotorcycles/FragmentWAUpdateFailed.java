/*
 * Shows the screen reached when a Wi-Fi accessory update has failed, with Cancel and Retry
 * buttons. Cancel returns to the main settings mode when the previous status was the cradle
 * update. Otherwise it goes back to the connect screen and, a second later, resets the parent's
 * retry count, sends request type 107 and starts pinging. Retry waits a second, then sends request
 * type 112 if the selected accessory still matches the target network. As on the completion
 * screen, one instance is kept in a static field and updateFragment runs on each resume.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyteno.neo.comm.AsyncTaskWARequest;
import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoProgressHandler;
import com.cyteno.neo.ui.InterfaceForFragment;

import java.net.URL;

public class FragmentWAUpdateFailed extends Fragment implements InterfaceForFragment {

	private static FragmentWAUpdateFailed fragment;
	public FragmentMainWifiAccessory parent;

	LinearLayout linearLayout;
	TextView tvCancel, tvRetry;

	public static FragmentWAUpdateFailed getFragment() {
		return fragment;
	}

	public static FragmentWAUpdateFailed newInstance(FragmentMainWifiAccessory parent) {
		if (fragment == null)
			fragment = new FragmentWAUpdateFailed();
		fragment.parent = parent;
		return fragment;
	}

	@Override
	public void updateFragment() {
		// Any exception, such as a null parent or views not yet built, skips the refresh and
		// leaves Retry's enabled state unchanged.
		try {
			parent.updateFragment();
			
			SenaNeoData data = SenaNeoData.getData();
			if (!data.getActionEnabled()) {
				tvRetry.setEnabled(false);
			} else {
				tvRetry.setEnabled(true);
			}
		} catch (Exception e) {
			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_wa_update_failed, container, false);

		tvCancel = linearLayout.findViewById(R.id.tv_wa_update_failed_cancel_button);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SenaNeoData data = SenaNeoData.getData();
				
				// Only the cradle-update case leaves the accessory flow; every other earlier
				// status reconnects and retries.
				if (data.preWaUpdateStatus == SenaNeoData.WA_UPDATE_STATUS_UPDATE_CRADLE) {
					data.switchMode(SenaNeoData.MODE_MAIN_SETTINGS);
				} else {
					parent.moveToWAConnect();
					
					// A Handler created on the click's UI thread runs the delayed block on that
					// same thread, one second after moveToWAConnect has switched screens.
					android.os.Handler handler = new android.os.Handler();
			        handler.postDelayed(new Runnable() {
			            @Override
			            public void run() {
			            	// The retry count is reset before the new request and the pings, so
			            	// they start from a fresh count.
			            	parent.setWAPacketRetriedCount();
			            	
			    			AsyncTaskWARequest request = new AsyncTaskWARequest();
			    			request.setType(107);
			            	request.execute(new URL[] {});

			            	parent.doPing(15);
			            }
			        }, 1000);
				}
			}
		});
		
		tvRetry = linearLayout.findViewById(R.id.tv_wa_update_failed_update_button);
		tvRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SenaNeoData data = SenaNeoData.getData();
				// Clicks are ignored while the shared data disallows actions, even if the button
				// was enabled at the last refresh.
				if (!data.getActionEnabled()) {
					return;
				}

				SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
				// Taken now: the screen may be left before the check below runs.
				final android.view.Window window = getActivity().getWindow();

				android.os.Handler handler = new android.os.Handler();
		        // The one-second delay runs on the UI thread that created the Handler, so the
		        // window flag and progress calls inside are made from that thread.
		        handler.postDelayed(new Runnable() {
		            @Override
					public void run() {
		            	SenaNeoData data = SenaNeoData.getData();
		            	// The request goes out only if an accessory is still selected and the
		            	// target SSID equals its SSID. If not, nothing follows the progress trigger.
		            	if (data.waWifiModeSelectedIndex > -1 && data.waWifiModeSelectedIndex < data.waWifiModes.size() && data.waWifiModes.get(data.waWifiModeSelectedIndex).ssid.equals(data.waWifiModeTarget)) {
							// The expected status is recorded before the screen is kept on, the
							// bar hidden and request type 112 sent.
							data.waUpdateStatusExpected = SenaNeoData.WA_UPDATE_STATUS_UPDATE_BT;
							
							window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
							
							AsyncTaskWARequest request = new AsyncTaskWARequest();
							request.setType(112);
							request.execute(new URL[] {});
		            	}
		            }
		        }, 1000);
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

		linearLayout = null;
	}
}
