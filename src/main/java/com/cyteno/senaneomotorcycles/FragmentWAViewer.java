/*
 * Displays a quick-start guide for one of five Wi-Fi accessory modes, chosen from the parent's
 * waMode when the view is built. A URL containing "pdf" is shown in a PDF view, downloaded into a
 * PDFs folder under the app's external files directory and reused from there if a copy exists. Any
 * other URL loads in a WebView, and no URL shows a fallback text. The progress bar is raised
 * before loading and lowered by the load, error or progress callbacks. The instance, its parent
 * and modePrev are static, so the last values set are shared by every use.
 */
package com.cyteno.senaneomotorcycles;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.cyteno.neo.comm.DownloadClass;
import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoProgressHandler;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;

import java.io.File;

public class FragmentWAViewer extends Fragment implements InterfaceForFragment {

	private static FragmentWAViewer fragment;
	/**
	 * Static, so each newInstance call replaces the parent seen by the shared instance and by
	 * every listener that reads it.
	 */
	public static FragmentMainWifiAccessory parent;

	/**
	 * Compared with WA_MODE_SELECT_PRODUCT in updateFragment to decide whether the back arrow is
	 * shown.
	 */
	public static int modePrev;

	LinearLayout linearLayout;
	LinearLayout llTitle, llSubtitle;
	TextView tvTitle, tvSubtitle, tvViewer;
	ImageView ivTitleLeft, ivTitleRight;
	
	/**
	 * Kept across view rebuilds because the instance is reused; a waMode outside the five viewer
	 * modes leaves the previous URL and title in place, or null on first creation.
	 */
	String url, pageName;
	WebView wvViewer;
	PDFView pvViewer;
	File currentFile;
	
	public static FragmentWAViewer getFragment() {
		return fragment;
	}

	public static FragmentWAViewer newInstance(FragmentMainWifiAccessory parent) {
		if (fragment == null)
			fragment = new FragmentWAViewer();
		FragmentWAViewer.parent = parent;
		return fragment;
	}

	/**
	 * True only until the first newInstance call.
	 */
	public static boolean isNull() {
		if (fragment == null)
			return true;
		return false;
	}

	/**
	 * Posted to the UI thread after a successful download; it calls loadPDF again, which rescans
	 * the folder and loads a matching file, or starts another download if none is found.
	 */
	Runnable finishedDownload = new Runnable() {
		@Override
		public void run() {
			try {
				loadPDF();
			} catch (Exception e) {
								
			}
		}
	};

	/**
	 * Runs on download failure: hides the progress bar and replaces both viewers with the fallback
	 * text, each step guarded so a detached fragment or destroyed views just end it.
	 */
	Runnable failedDownload = new Runnable() {
		@Override
		public void run() {
			try {
				((InterfaceForActivity)getActivity()).hideProgressBar();
			} catch (Exception e) {
				
			}

			try {
				wvViewer.setVisibility(View.GONE);
				pvViewer.setVisibility(View.GONE);
				tvViewer.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				
			}
		}
	};
	
	/**
	 * Looks in the PDFs folder for the name SenaNeoData.getFileNameFromURL gives for the URL,
	 * compared case-insensitively, and downloads only when no match exists; for example, a name
	 * guide.pdf matches a stored Guide.PDF.
	 */
	public void loadPDF() {
		// Cleared first, so loadPDFInView draws nothing unless this call finds a file.
		currentFile = null;

		String fileName = SenaNeoData.getFileNameFromURL(url);
		String pathname = getActivity().getExternalFilesDir(null).toString() + "/PDFs";

		File file = new File(pathname);
		// Creates the folder if it is missing; when it already exists the call returns false and
		// the listing below still works.
		file.mkdir();
		File[] fs = file.listFiles();

		// Use an already downloaded copy if one exists
		if (fs != null && fs.length > 0) {
			for (int i = 0; i < fs.length; i++) {
				if (fs[i].getName().equalsIgnoreCase(fileName)) {
					currentFile = fs[i];
					loadPDFInView();
					return;
				}
			}
		}

		DownloadClass dc = new DownloadClass(getActivity(), new DownloadClass.DownloadComplete() {
			@Override
			public void onCompletion(Boolean result) {				
				try {
					// Prepares a Looper for the calling thread if it has none; on a thread that
					// already has one, the exception is caught and the result is still handled.
					Looper.prepare();
				} catch (Exception e) {
					
				}
				
				try {
					// The Boolean is unboxed here, so a null result throws, and the catch below
					// then runs failedDownload.
					if (result) {
						getActivity().runOnUiThread(finishedDownload);
					} else {
						getActivity().runOnUiThread(failedDownload);
					}
				} catch (Exception e) {
					// Detached, there is no activity; this callback runs on the UI thread anyway.
					failedDownload.run();
				}
			}
		});
		// Passes the same name that the folder scan above compares against.
		dc.setFileName(fileName);
       	dc.execute(new String[] {url});
	}
	
	/**
	 * Does nothing while currentFile is null; otherwise it renders from the first page, scrolling
	 * vertically, with each page fitted to the view's width.
	 */
	public void loadPDFInView() {
		if (currentFile != null) {
			pvViewer
				.fromFile(currentFile)
				.enableSwipe(true)
				.swipeHorizontal(false)
				.enableDoubletap(true)
				.defaultPage(0)
				.enableAntialiasing(false)
				.scrollHandle(null)
				.pageSnap(false)
				.pageFitPolicy(FitPolicy.WIDTH)
				.onError(new OnErrorListener() {
					// A file that fails to render is handled like a failed download: the progress
					// bar is hidden and the fallback text shown.
					@Override
					public void onError(Throwable t) {
						try {
							((InterfaceForActivity)getActivity()).hideProgressBar();
						} catch (Exception e) {
							
						}

						wvViewer.setVisibility(View.GONE);
						pvViewer.setVisibility(View.GONE);
						tvViewer.setVisibility(View.VISIBLE);
					}
				})
				.onLoad(new OnLoadCompleteListener() {
					@Override
					public void loadComplete(int nbPages) {
						// The progress bar is hidden 1.5 seconds after loading completes, not at
						// once.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
				            @Override
							public void run() {
				            	try {
				            		((InterfaceForActivity)getActivity()).hideProgressBar();
				            	} catch (Exception e) {
				            		
				            	}
				            }
				        }, 1500);
					}
				})
				.load();
		}
	}
	
	@Override
	public void updateFragment() {
		// Runs from onResume after onCreateView, so it overrides the INVISIBLE left arrow that
		// each mode branch sets: the arrow appears only when modePrev is WA_MODE_SELECT_PRODUCT.
		if (modePrev != FragmentMainWifiAccessory.WA_MODE_SELECT_PRODUCT) {
			ivTitleLeft.setVisibility(View.INVISIBLE);
		} else {
			ivTitleLeft.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main_viewer, container, false);

		llTitle = linearLayout.findViewById(R.id.ll_main_viewer_title);
		tvTitle = linearLayout.findViewById(R.id.tv_main_viewer_title);
		ivTitleLeft = linearLayout.findViewById(R.id.iv_main_viewer_title_left);
		// The back arrow hands off to the activity's own back handling.
		ivTitleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		ivTitleRight = linearLayout.findViewById(R.id.iv_main_viewer_title_right);
		ivTitleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right icon sends the parent to its WA settings screen.
				parent.moveToWASetting();
			}
		});

		llSubtitle = linearLayout.findViewById(R.id.ll_main_viewer_subtitle);
		tvSubtitle = linearLayout.findViewById(R.id.tv_main_viewer_subtitle);
		
		wvViewer = linearLayout.findViewById(R.id.wv_main_viewer);
		pvViewer = linearLayout.findViewById(R.id.pv_main_viewer);
		tvViewer = linearLayout.findViewById(R.id.tv_main_viewer);
		
		SenaNeoData data = SenaNeoData.getData();
		
		// Each of the five viewer modes takes its URL from the shared data and fills the same
		// title layout; only the URL and the title string differ.
		if (parent.waMode == FragmentMainWifiAccessory.WA_MODE_VIEWER_WDS) {
			url = data.wdsUrl;
			pageName = getContext().getResources().getString(R.string.wa_quickguide_wds);

			pvViewer.setVisibility(View.VISIBLE);
			wvViewer.setVisibility(View.GONE);
			tvViewer.setVisibility(View.GONE);

			tvTitle.setText(pageName);
			tvSubtitle.setText(getContext().getResources().getString(R.string.quick_start_guide));
			ivTitleRight.setVisibility(View.VISIBLE);
			ivTitleLeft.setVisibility(View.INVISIBLE);
		} else if (parent.waMode == FragmentMainWifiAccessory.WA_MODE_VIEWER_WSC) {
			url = data.wcUrl;
			pageName = getContext().getResources().getString(R.string.wa_quickguide_wsc);

			pvViewer.setVisibility(View.VISIBLE);
			wvViewer.setVisibility(View.GONE);
			tvViewer.setVisibility(View.GONE);

			tvTitle.setText(pageName);
			tvSubtitle.setText(getContext().getResources().getString(R.string.quick_start_guide));
			ivTitleRight.setVisibility(View.VISIBLE);
			ivTitleLeft.setVisibility(View.INVISIBLE);
		} else if (parent.waMode == FragmentMainWifiAccessory.WA_MODE_VIEWER_WA) {
			url = data.waUrl;
			pageName = getContext().getResources().getString(R.string.wa_quickguide_wa);

			pvViewer.setVisibility(View.VISIBLE);
			wvViewer.setVisibility(View.GONE);
			tvViewer.setVisibility(View.GONE);

			tvTitle.setText(pageName);
			tvSubtitle.setText(getContext().getResources().getString(R.string.quick_start_guide));
			ivTitleRight.setVisibility(View.VISIBLE);
			ivTitleLeft.setVisibility(View.INVISIBLE);
		} else if (parent.waMode == FragmentMainWifiAccessory.WA_MODE_VIEWER_WIM) {
			url = data.wimUrl;
			pageName = getContext().getResources().getString(R.string.wa_quickguide_wim);

			pvViewer.setVisibility(View.VISIBLE);
			wvViewer.setVisibility(View.GONE);
			tvViewer.setVisibility(View.GONE);

			tvTitle.setText(pageName);
			tvSubtitle.setText(getContext().getResources().getString(R.string.quick_start_guide));
			ivTitleRight.setVisibility(View.VISIBLE);
			ivTitleLeft.setVisibility(View.INVISIBLE);
		} else if (parent.waMode == FragmentMainWifiAccessory.WA_MODE_VIEWER_WST) {
			url = data.wstUrl;
			pageName = getContext().getResources().getString(R.string.wa_quickguide_wst);

			pvViewer.setVisibility(View.VISIBLE);
			wvViewer.setVisibility(View.GONE);
			tvViewer.setVisibility(View.GONE);

			tvTitle.setText(pageName);
			tvSubtitle.setText(getContext().getResources().getString(R.string.quick_start_guide));
			ivTitleRight.setVisibility(View.VISIBLE);
			ivTitleLeft.setVisibility(View.INVISIBLE);
		}

		// The viewer is picked from the URL text alone, overriding the visibility set above: a URL
		// containing "pdf" anywhere uses the PDF view, any other non-null URL uses the WebView,
		// and a null URL shows the fallback text.
		if (url != null && url.contains("pdf")) {
			pvViewer.setVisibility(View.VISIBLE);
			wvViewer.setVisibility(View.GONE);
			tvViewer.setVisibility(View.GONE);
		} else if (url != null) {
			pvViewer.setVisibility(View.GONE);
			wvViewer.setVisibility(View.VISIBLE);
			tvViewer.setVisibility(View.GONE);
		} else {
			pvViewer.setVisibility(View.GONE);
			wvViewer.setVisibility(View.GONE);
			tvViewer.setVisibility(View.VISIBLE);
		}
		
		// Loading follows whichever viewer was just made visible, so the PDF path and the web path
		// never both start.
		if (pvViewer.getVisibility() == View.VISIBLE) {
			SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
			loadPDF();
		} else if (wvViewer.getVisibility() == View.VISIBLE) {
			WebSettings settings = wvViewer.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setGeolocationEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setLoadsImagesAutomatically(true);

			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);


			settings.setAllowFileAccess(true);
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);

			// History is cleared before the new page loads, so earlier pages are not kept in the
			// WebView's back list.
			wvViewer.clearHistory();

			// Downloads started inside the page are not handled by the WebView; their URL is
			// passed to an ACTION_VIEW intent for another app to open.
			wvViewer.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});

			final WebViewClient client = new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// Stops the page on a load error and falls back to the text view, the same
					// result as the PDF error path.
					view.stopLoading();
					
					try {
						((InterfaceForActivity)getActivity()).hideProgressBar();
					} catch (Exception e) {
						
					}

					wvViewer.setVisibility(View.GONE);
					pvViewer.setVisibility(View.GONE);
					tvViewer.setVisibility(View.VISIBLE);
				}
			};
			wvViewer.setWebViewClient(client);

			wvViewer.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Every update below 100 raises the progress bar again, and reaching 100 hides
					// it.
					if (newProgress == 100) {
						try {
							((InterfaceForActivity)getActivity()).hideProgressBar();
						} catch (Exception e) {
							
						}
					} else {
						try {
							SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
						} catch (Exception e) {
							// If raising the bar throws, loading is stopped and the bar is hidden
							// when an activity is still attached.
							view.stopLoading();
							
							if (getActivity() != null) {
								try {
									((InterfaceForActivity)getActivity()).hideProgressBar();
								} catch (Exception e2) {
									
								}
							}
						}
					}
				}
			});

			wvViewer.loadUrl(url);
			// Raised after loadUrl is called; the chrome client's progress updates lower it again
			// at 100.
			SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
		}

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

		// Drops the references to the old layout and its viewers, so the shared instance does not
		// hold them after the view is gone; onCreateView assigns them again.
		linearLayout = null;
		llTitle = null;
		tvTitle = null;
		wvViewer = null;
		pvViewer = null;
		tvViewer = null;
	}
}
