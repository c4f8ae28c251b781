/*
 * Shows one document or web page inside the main screen. It chooses between a PDF view, a web view
 * and an error text from the mode held by the shared data object. onCreateView picks the URL,
 * title and subtitle for that mode. A URL containing "pdf" goes to loadPDF, any other non-null URL
 * is loaded into the WebView, and a null URL shows the error text. loadPDF looks for a cached copy
 * in a PDFs folder under the app's external files directory, downloading it first when absent. The
 * activity's progress bar is shown before loading and hidden by the load, progress and error
 * callbacks, while updateFragment, run on every resume, adjusts only the title-bar arrows and
 * subtitle.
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

/**
 * A single instance is kept in a static field: newInstance creates it on the first call and
 * returns that same object afterwards. getFragment and isNull report the field without creating
 * anything, so getFragment returns null before the first newInstance call.
 */
public class FragmentMainViewer extends Fragment implements InterfaceForFragment {
    private static FragmentMainViewer fragment;
    public static FragmentMainViewer getFragment() {
        return fragment;
    }
    public static FragmentMainViewer newInstance() {
        if (fragment == null) {
            fragment = new FragmentMainViewer();
        }
        return fragment;
    }
    public static boolean isNull() {
        if (fragment == null)
            return true;
        return false;
    }

    /**
     * Public and static, read by updateFragment to choose the title arrows. It is compared with
     * the two series-product modes and with 100, and in the not-connected case updateFragment
     * overwrites it with the matching series fragment's modePrevious.
     */
    public static int modePrev;
    LinearLayout linearLayout, llTitle, llSubtitle;
    TextView tvTitle, tvSubtitle, tvViewer;
    ImageView ivTitleLeft, ivTitleRight;
    WebView wvViewer;
    PDFView pvViewer;
    /**
     * The local PDF for url. loadPDF sets it only when a file with the same name, ignoring case,
     * is found in the PDFs directory; null means there is no cached copy yet.
     */
    File currentFile;
    /**
     * Both are chosen in onCreateView from the mode. url decides which viewer is used and is the
     * source for the WebView, the download and the cache file name.
     */
    String url, pageName;

    /**
     * Resolves url to a local file and shows it. The PDFs directory is created if needed; mkdir
     * just returns false when it already exists. On a cache hit it goes straight to loadPDFInView.
     * Otherwise it starts a DownloadClass under the same file name, and on success
     * finishedDownload calls loadPDF again, repeating the directory scan so the stored copy can be
     * picked up. It calls getActivity() directly, so the fragment must be attached.
     */
    public void loadPDF() {
        // Cleared first so a file found for an earlier URL is never shown for this one when no
        // match turns up.
        currentFile = null;
        String fileName = SenaNeoData.getFileNameFromURL(url);
        String dirStr = getActivity().getExternalFilesDir(null).toString() + "/PDFs";
        File pathDir = new File(dirStr);
        pathDir.mkdir();
        // Use the cached copy if it was downloaded before
        File[] files = pathDir.listFiles();
        // listFiles returns null when the directory can't be read; that is treated like an empty
        // cache and leads to a download.
        if (files != null) {
            if (files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    // Matching is by name only and ignores case: if the derived name is
                    // "guide.pdf", a cached "Guide.PDF" is used as is. Its size and age are not
                    // checked.
                    if (files[i].getName().equalsIgnoreCase(fileName)) {
                        currentFile = files[i];
                        break;
                    }
                }
            }
        }
        if (currentFile != null) {
            loadPDFInView();
            return;
        }
        // Both outcomes are posted with runOnUiThread because they change views. When
        // getActivity() returns null, the call throws and the catch below runs failedDownload in
        // place.
        DownloadClass dc = new DownloadClass(getActivity(), new DownloadClass.DownloadComplete() {
            @Override
            public void onCompletion(Boolean result) {
                try {
                    // Looper.prepare throws if the current thread already has a Looper, so the
                    // empty catch lets that case pass.
                    Looper.prepare();
                } catch (Exception e) {}
                try {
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
        // Passes the same name that the cache scan in loadPDF matches against.
        dc.setFileName(fileName);
        dc.execute(url);
    }
    /**
     * Re-enters loadPDF rather than loading the view directly, so currentFile comes from the same
     * directory scan. Any exception, such as a missing activity, is swallowed.
     */
    Runnable finishedDownload = new Runnable() {
        @Override
        public void run() {
            try {
                loadPDF();
            } catch (Exception e) {}
        }
    };
    /**
     * Hides the progress bar and swaps both viewers for the error text. It is also the path taken
     * when the download callback cannot reach the activity. Exceptions are swallowed, so a view
     * nulled by onDestroyView just stops the swap.
     */
    Runnable failedDownload = new Runnable() {
        @Override
        public void run() {
            try {
                ((InterfaceForActivity) getActivity()).hideProgressBar();
                wvViewer.setVisibility(View.GONE);
                pvViewer.setVisibility(View.GONE);
                tvViewer.setVisibility(View.VISIBLE);
            } catch (Exception e) {}
        }
    };

    /**
     * Passes currentFile to the PDF library with vertical scrolling, double-tap zoom, width
     * fitting and page 0 first, and does nothing when there is no file. The progress bar shown in
     * onCreateView is hidden only by the onError or onLoad callbacks below.
     */
    public void loadPDFInView() {
        if (currentFile == null)
            return;
        pvViewer.fromFile(currentFile).enableSwipe(true).swipeHorizontal(false)
                .enableDoubletap(true).defaultPage(0).enableAntialiasing(false)
                .scrollHandle(null).pageSnap(false).pageFitPolicy(FitPolicy.WIDTH)
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        try {
                            ((InterfaceForActivity) getActivity()).hideProgressBar();
                        } catch (Exception e) {}
                        // Same fallback as failedDownload: the error text replaces both viewers
                        // when the file can't be rendered.
                        wvViewer.setVisibility(View.GONE);
                        pvViewer.setVisibility(View.GONE);
                        tvViewer.setVisibility(View.VISIBLE);
                    }
                })
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        // Keeps the progress bar up for another 1500 ms after the document has
                        // loaded. new Handler() binds to the Looper of the thread running
                        // loadComplete, which it needs in order to post the delayed hide.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ((InterfaceForActivity) getActivity()).hideProgressBar();
                                } catch (Exception e) {
                                }
                            }
                        }, 1500);
                    }
                }).load();
    }

    /**
     * Run from onResume; it changes only the title bar and never reloads a viewer. The subtitle
     * row is shown for every mode except the eight web-page viewer modes in this condition, so the
     * guide modes keep their subtitle.
     */
    @Override
    public void updateFragment() {
        SenaNeoData senaNeoData = SenaNeoData.getData();
        int mode = senaNeoData.getMode();
        if (mode != SenaNeoData.MODE_VIEWER_TU
                && mode != SenaNeoData.MODE_VIEWER_PP && mode != SenaNeoData.MODE_VIEWER_SUPPORT
                && mode != SenaNeoData.MODE_VIEWER_FORUM && mode != SenaNeoData.MODE_VIEWER_MAILING &&
                mode != SenaNeoData.MODE_VIEWER_ABOUT_MESH20 && mode != SenaNeoData.MODE_VIEWER_DEVICE_MANAGER
                && mode != SenaNeoData.MODE_VIEWER_MAILING_SETTINGS) {
            llSubtitle.setVisibility(View.VISIBLE);
        } else {
            llSubtitle.setVisibility(View.GONE);
        }
        // Modes 20 to 23 get extra arrow rules. When bluetoothStatus is not connected, the
        // previous mode was one of the two series-product screens and that screen's showThisPage
        // is false, the left arrow is hidden, the right one shown, and modePrev is replaced by
        // that screen's modePrevious. The method then returns early, skipping the check for 100.
        // In other not-connected cases the left arrow is shown.
        if (mode == 20 || mode == 22
                || mode == 21 || mode == 23) {
            if (senaNeoData.bluetoothStatus != SenaNeoData.BLUETOOTH_STATUS_CONNECTED) {
                if (modePrev == SenaNeoData.MODE_MAIN_SERIES_PRODUCT_HELP) {
                    if (!FragmentMainHelpSeriesProduct.showThisPage) {
                        ivTitleLeft.setVisibility(View.INVISIBLE);
                        ivTitleRight.setVisibility(View.VISIBLE);
                        modePrev = FragmentMainHelpSeriesProduct.modePrevious;
                        return;
                    }
                } else if (modePrev == SenaNeoData.MODE_MAIN_SERIES_PRODUCT) {
                    if (!FragmentMainSeriesProduct.showThisPage) {
                        ivTitleLeft.setVisibility(View.INVISIBLE);
                        ivTitleRight.setVisibility(View.VISIBLE);
                        modePrev = FragmentMainSeriesProduct.modePrevious;
                        return;
                    }
                }
                ivTitleLeft.setVisibility(View.VISIBLE);
            }
            // Reached when connected, or when not connected without the early return: a modePrev
            // of 100 hides the right arrow.
            if (modePrev == 100) {
                ivTitleRight.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds the views and sets up everything for the mode current at creation time;
     * updateFragment does not reload, so a different document needs a new view. The left arrow
     * acts as Back, and the right arrow leaves the viewer by switching mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main_viewer, container, false);
        llTitle = linearLayout.findViewById(R.id.ll_main_viewer_title);
        tvTitle = linearLayout.findViewById(R.id.tv_main_viewer_title);
        ivTitleLeft = linearLayout.findViewById(R.id.iv_main_viewer_title_left);
        ivTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ivTitleRight = linearLayout.findViewById(R.id.iv_main_viewer_title_right);

        // In the mailing-list viewer, the right arrow returns to settings when that was the
        // previous mode and otherwise goes to the not-connected home. In every other mode it goes
        // to FragmentMainSeries.modePrevious.
        ivTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData senaNeoData = SenaNeoData.getData();
                int mode = senaNeoData.getMode();
                if (mode == SenaNeoData.MODE_VIEWER_MAILING) {
                    // This local hides the static modePrev field; it reads the previous mode
                    // stored in the data object instead.
                    int modePrev = senaNeoData.getModePrev();
                    if (modePrev == SenaNeoData.MODE_MAIN_SETTINGS) {
                        ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_MAIN_SETTINGS);
                    } else {
                        ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME);
                    }
                } else {
                    ((InterfaceForActivity) getActivity()).switchMode(FragmentMainSeries.modePrevious);
                }
            }
        });

        llSubtitle = linearLayout.findViewById(R.id.ll_main_viewer_subtitle);
        tvSubtitle = linearLayout.findViewById(R.id.tv_main_viewer_subtitle);
        wvViewer = linearLayout.findViewById(R.id.wv_main_viewer);
        pvViewer = linearLayout.findViewById(R.id.pv_main_viewer);
        tvViewer = linearLayout.findViewById(R.id.tv_main_viewer);
        SenaNeoData senaNeoData = SenaNeoData.getData();
        int mode = senaNeoData.getMode();
        // Each branch sets url, the title and which arrows show. The eight web-page modes use the
        // WebView and take their title from a string resource. Only the mailing-list mode reverses
        // the arrows, showing the right one and hiding the left.
        if (mode == SenaNeoData.MODE_VIEWER_TU) {
            this.url = senaNeoData.tuUrl;
            pvViewer.setVisibility(View.GONE);
            wvViewer.setVisibility(View.VISIBLE);
            tvViewer.setVisibility(View.GONE);
            this.pageName = getContext().getResources().getString(R.string.terms_of_use);
            tvTitle.setText(pageName);
            ivTitleRight.setVisibility(View.INVISIBLE);
            ivTitleLeft.setVisibility(View.VISIBLE);
        } else if (mode == SenaNeoData.MODE_VIEWER_PP) {
            this.url = senaNeoData.ppUrl;
            pvViewer.setVisibility(View.GONE);
            wvViewer.setVisibility(View.VISIBLE);
            tvViewer.setVisibility(View.GONE);
            this.pageName = getContext().getResources().getString(R.string.main_setting_privacy_policy);
            tvTitle.setText(pageName);
            ivTitleRight.setVisibility(View.INVISIBLE);
            ivTitleLeft.setVisibility(View.VISIBLE);
        } else if (mode == SenaNeoData.MODE_VIEWER_SUPPORT) {
            this.url = senaNeoData.supportUrl;
            pvViewer.setVisibility(View.GONE);
            wvViewer.setVisibility(View.VISIBLE);
            tvViewer.setVisibility(View.GONE);
            this.pageName = getContext().getResources().getString(R.string.main_setting_support);
            tvTitle.setText(pageName);
            ivTitleRight.setVisibility(View.INVISIBLE);
            ivTitleLeft.setVisibility(View.VISIBLE);
        } else if (mode == SenaNeoData.MODE_VIEWER_FORUM) {
            this.url = senaNeoData.forumUrl;
            pvViewer.setVisibility(View.GONE);
            wvViewer.setVisibility(View.VISIBLE);
            tvViewer.setVisibility(View.GONE);
            this.pageName = getContext().getResources().getString(R.string.main_setting_forum);
            tvTitle.setText(pageName);
            ivTitleRight.setVisibility(View.INVISIBLE);
            ivTitleLeft.setVisibility(View.VISIBLE);
        } else if (mode == SenaNeoData.MODE_VIEWER_MAILING) {
            this.url = senaNeoData.profileUrl;
            pvViewer.setVisibility(View.GONE);
            wvViewer.setVisibility(View.VISIBLE);
            tvViewer.setVisibility(View.GONE);
            this.pageName = getContext().getResources().getString(R.string.main_setting_mailing_list_title);
            tvTitle.setText(pageName);
            ivTitleRight.setVisibility(View.VISIBLE);
            ivTitleLeft.setVisibility(View.INVISIBLE);
        } else if (mode == SenaNeoData.MODE_VIEWER_MAILING_SETTINGS) {
            this.url = senaNeoData.profileUrl;
            pvViewer.setVisibility(View.GONE);
            wvViewer.setVisibility(View.VISIBLE);
            tvViewer.setVisibility(View.GONE);
            this.pageName = getContext().getResources().getString(R.string.main_setting_mailing_list_title);
            tvTitle.setText(pageName);
            ivTitleRight.setVisibility(View.INVISIBLE);
            ivTitleLeft.setVisibility(View.VISIBLE);
        } else if (mode == SenaNeoData.MODE_VIEWER_ABOUT_MESH20) {
            // This page and the device-manager page use fixed addresses instead of ones held by
            // the data object.
            this.url = "https://www.maker.example/mesh-two";
            pvViewer.setVisibility(View.GONE);
            wvViewer.setVisibility(View.VISIBLE);
            tvViewer.setVisibility(View.GONE);
            this.pageName = getContext().getResources().getString(R.string.mesh10_notice_text_button);
            tvTitle.setText(pageName);
            ivTitleRight.setVisibility(View.INVISIBLE);
            ivTitleLeft.setVisibility(View.VISIBLE);
        } else if (mode == SenaNeoData.MODE_VIEWER_DEVICE_MANAGER) {
            this.url = "https://www.maker.example/support/software";
            pvViewer.setVisibility(View.GONE);
            wvViewer.setVisibility(View.VISIBLE);
            tvViewer.setVisibility(View.GONE);
            this.pageName = getContext().getResources().getString(R.string.mesh10_notice_button);
            tvTitle.setText(pageName);
            ivTitleRight.setVisibility(View.INVISIBLE);
            ivTitleLeft.setVisibility(View.VISIBLE);
        } else if (mode == 20) {
            if (senaNeoData.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
                this.url = senaNeoData.getTypeURLSizeQuickGuideForIndexSenaProduct().url;
                pageName = senaNeoData.senaProducts.get(senaNeoData.indexSenaProduct).productName;
            } else {
                int menuIndex = 0, index = senaNeoData
                        .getIndexOfProductMenusWithIDForIndexSenaProductFromSeries(getContext().getResources().getString(R.string.menu_id_quickGuide));
                // An index of -1, or one past the end of productMenus, falls back to menu 0, so a
                // missing guide entry shows the product's first menu URL instead of throwing. For
                // example, index 5 with 3 menus gives menuIndex 0.
                if (index > -1 && index < senaNeoData.senaProducts.get(senaNeoData.indexSenaProductFromSeries).productMenus.size())
                    menuIndex = index;
                this.url = senaNeoData.senaProducts.get(senaNeoData.indexSenaProductFromSeries)
                        .productMenus.get(menuIndex).url;
                pageName = senaNeoData.senaProducts.get(senaNeoData.indexSenaProductFromSeries).productName;
            }
            pvViewer.setVisibility(View.VISIBLE);
            wvViewer.setVisibility(View.GONE);
            tvViewer.setVisibility(View.GONE);
            tvTitle.setText(pageName);
            tvSubtitle.setText(getContext().getResources().getString(R.string.quick_start_guide));
            ivTitleRight.setVisibility(View.VISIBLE);
            ivTitleLeft.setVisibility(View.VISIBLE);
        } else if (mode == SenaNeoData.MODE_VIEWER_UG) {
            if (senaNeoData.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
                this.url = senaNeoData.getTypeURLSizeUserGuideForIndexSenaProduct().url;
                pageName = senaNeoData.senaProducts.get(senaNeoData.indexSenaProduct).productName;
            } else {
                int menuIndex = 0, index = senaNeoData
                        .getIndexOfProductMenusWithIDForIndexSenaProductFromSeries(getContext().getResources().getString(R.string.menu_id_userGuide));
                if (index > -1 && index < senaNeoData.senaProducts.get(senaNeoData.indexSenaProductFromSeries).productMenus.size())
                    menuIndex = index;
                this.url = senaNeoData.senaProducts.get(senaNeoData.indexSenaProductFromSeries)
                        .productMenus.get(menuIndex).url;
                pageName = senaNeoData.senaProducts.get(senaNeoData.indexSenaProductFromSeries).productName;
            }
            pvViewer.setVisibility(View.VISIBLE);
            wvViewer.setVisibility(View.GONE);
            tvViewer.setVisibility(View.GONE);
            tvTitle.setText(pageName);
            tvSubtitle.setText(getContext().getResources().getString(R.string.user_guide));
            ivTitleRight.setVisibility(View.VISIBLE);
            ivTitleLeft.setVisibility(View.VISIBLE);
        } else if (mode == SenaNeoData.MODE_VIEWER_QG) {
            if (senaNeoData.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
                this.url = senaNeoData.getTypeURLSizeQuickGuideForIndexSenaProduct().url;
                pageName = senaNeoData.senaProducts.get(senaNeoData.indexSenaProduct).productName;
            } else {
                int menuIndex = 0, index = senaNeoData
                        .getIndexOfProductMenusWithIDForIndexSenaProductFromSeries(getContext().getResources().getString(R.string.menu_id_quickGuide));
                if (index > -1 && index < senaNeoData.senaProducts.get(senaNeoData.indexSenaProductFromSeries).productMenus.size())
                    menuIndex = index;
                this.url = senaNeoData.senaProducts.get(senaNeoData.indexSenaProductFromSeries)
                        .productMenus.get(menuIndex).url;
                pageName = senaNeoData.senaProducts.get(senaNeoData.indexSenaProductFromSeries).productName;
            }
            pvViewer.setVisibility(View.VISIBLE);
            wvViewer.setVisibility(View.GONE);
            tvViewer.setVisibility(View.GONE);
            tvTitle.setText(pageName);
            tvSubtitle.setText(getContext().getResources().getString(R.string.quick_start_guide));
            ivTitleRight.setVisibility(View.VISIBLE);
            ivTitleLeft.setVisibility(View.VISIBLE);
        } else if (mode == SenaNeoData.MODE_VIEWER_VG) {
            if (senaNeoData.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
                this.url = senaNeoData.getTypeURLSizeVideoGuideForIndexSenaProduct().url;
                pageName = senaNeoData.senaProducts.get(senaNeoData.indexSenaProduct).productName;
            } else {
                int menuIndex = 0, index = senaNeoData
                        .getIndexOfProductMenusWithIDForIndexSenaProductFromSeries(getContext().getResources().getString(R.string.menu_id_videoGuide));
                if (index > -1 && index < senaNeoData.senaProducts.get(senaNeoData.indexSenaProductFromSeries).productMenus.size())
                    menuIndex = index;
                this.url = senaNeoData.senaProducts.get(senaNeoData.indexSenaProductFromSeries)
                        .productMenus.get(menuIndex).url;
                pageName = senaNeoData.senaProducts.get(senaNeoData.indexSenaProductFromSeries).productName;
            }
            pvViewer.setVisibility(View.VISIBLE);
            wvViewer.setVisibility(View.GONE);
            tvViewer.setVisibility(View.GONE);
            tvTitle.setText(pageName);
            tvSubtitle.setText(getContext().getResources().getString(R.string.video_guide));
            ivTitleRight.setVisibility(View.VISIBLE);
            ivTitleLeft.setVisibility(View.VISIBLE);
        }
        // The URL overrides each branch's viewer choice. Any URL containing "pdf" anywhere,
        // including a path segment, goes to the PDF view, any other non-null URL goes to the
        // WebView, and null shows the error text. A mode that matches no branch leaves url as it
        // was, which is null only on a fresh instance.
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
        // The progress bar goes up before loading starts; the PDF or WebView callbacks take it
        // down when loading finishes or fails.
        if (pvViewer.getVisibility() == View.VISIBLE) {
            ((InterfaceForActivity)getActivity()).showProgressBar(SenaNeoData.PROGRESS_STATUS_ACTION_DISABLED, null);
            this.loadPDF();
        } else if (wvViewer.getVisibility() == View.VISIBLE) {
            // Turns on JavaScript, pop-up windows, geolocation, zoom and file access for the
            // loaded pages, with the default cache mode.
            WebSettings webSettings = wvViewer.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            wvViewer.clearHistory();
            // The WebView does not handle downloads itself: the link is handed to any app that
            // accepts ACTION_VIEW for it. startActivity throws ActivityNotFoundException if no app
            // does.
            wvViewer.setDownloadListener(new DownloadListener() {

                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            });
            // Progress below 100 asks the progress handler to show the bar, and 100 hides it. If
            // the handler call throws, loading is stopped and the bar hidden.
            wvViewer.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    if (progress == 100) {
                        try {
                            ((InterfaceForActivity) getActivity()).hideProgressBar();
                        } catch (Exception e) {}
                    } else {
                        try {
                            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                        } catch (Exception e) {
                            view.stopLoading();
                            if (getActivity() != null)
                                try {
                                    ((InterfaceForActivity) getActivity()).hideProgressBar();
                                } catch (Exception e1) { }
                        }
                    }
                }
            });
            // Any error reported through this four-argument callback stops loading and swaps in
            // the error text, as happens when a PDF fails.
            wvViewer.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    view.stopLoading();
                    try {
                        ((InterfaceForActivity)getActivity()).hideProgressBar();
                    } catch (Exception e) {}
                    wvViewer.setVisibility(View.GONE);
                    pvViewer.setVisibility(View.GONE);
                    tvViewer.setVisibility(View.VISIBLE);
                }
            });
            wvViewer.loadUrl(url);
            // Requests the bar again right after loadUrl, before the first progress callback
            // arrives.
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
        }
        return linearLayout;
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so the title bar is adjusted each time the fragment comes
        // back to the foreground.
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Drops view references because the static instance outlives its view; the next
        // onCreateView assigns fresh ones.
        super.onDestroyView();
        linearLayout = null;
        llTitle = null;
        tvTitle = null;
        wvViewer = null;
        pvViewer = null;
        tvViewer = null;
    }
}
