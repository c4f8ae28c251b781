/*
 * Opens guides and help pages from the not-connected home and checks what the shared
 * FragmentMainViewer shows: a PDF with pages, a web page URL or the error text. start() saves the
 * terms and profile flags and grants permissions, so launch() lands on mode 57. Views and the
 * viewer are looked up afresh on each call. until() polls up to 300 times with a 10 ms sleep and
 * 50 ms of looper time, and reports the current mode if it fails. hiddenSeriesIsNotShown changes
 * the catalogue in memory before the series page is built.
 */
package com.cyteno.senaneomotorcycles;

import static com.cyteno.senaneomotorcycles.StartApp.idle;
import static com.cyteno.senaneomotorcycles.StartApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoProductMenu;
import com.cyteno.neo.data.SenaNeoSenaProduct;
import com.cyteno.neo.data.SenaNeoSenaSeries;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** Job 20: guides by series and product (PDF or web page), help, support and forum pages. */
@RunWith(RobolectricTestRunner.class)
public class GuidesTest {
    ActivityController<MainActivity> main;
    SenaNeoData data;

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS);
        // These are the same saved flags that FirstRunTest produces by agreeing, so no terms or
        // profile page appears.
        app.getSharedPreferences(app.getString(R.string.preference_agreed), 0).edit().putBoolean("KEY_AGREED", true).commit();
        app.getSharedPreferences(app.getString(R.string.preference_profiled), 0).edit().putBoolean("KEY_PROFILED", true).commit();
        main = launch();
        data = SenaNeoData.getData();
        assertEquals(57, data.getMode());
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
    }

    void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(50);
        }
        assertTrue("mode " + data.getMode(), done.getAsBoolean());
    }

    View view(int id) {
        return main.get().findViewById(id);
    }

    FragmentMainViewer viewer() {
        return FragmentMainViewer.getFragment();
    }

    boolean pdfShown() {
        // A PDF counts as shown once the PDF view exists and has at least one page.
        return viewer().pvViewer != null && viewer().pvViewer.getPageCount() > 0;
    }

    String webShown() {
        return shadowOf(viewer().wvViewer).getLastLoadedUrl();
    }

    /** A tap on a product of the series' products (45) or of its help page (44). */
    void openProduct(int position) throws InterruptedException {
        // The adapter's view for the position is built and clicked directly, so its click handler
        // runs without the grid being laid out. Position 1 leads to the "AT Headset" guide,
        // qg_at1.pdf.
        until(() -> (data.getMode() == 44 || data.getMode() == 45) && view(R.id.gv_main_series_product) != null);
        GridView grid = (GridView) view(R.id.gv_main_series_product);
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    @Test
    public void helpOpensQuickGuidePdfBySeriesAndProduct() throws Exception {
        TextView help = (TextView) view(R.id.tv_not_connected_help);
        ((Spanned) help.getText()).getSpans(0, help.length(), ClickableSpan.class)[0].onClick(help);
        // one visible series: the help page of its products (44) comes at once
        openProduct(1);
        assertEquals(44, data.getModePrev());
        until(() -> data.getMode() == 20 && pdfShown());
        assertEquals(2, viewer().pvViewer.getPageCount());
        assertEquals("AT Headset", ((TextView) view(R.id.tv_main_viewer_title)).getText().toString());
        assertTrue(new File(main.get().getExternalFilesDir(null), "PDFs/qg_at1.pdf").isFile());

        // opened again, the cached file is shown: its link is dead now
        SenaNeoProductMenu guide = data.senaProducts.get(1).productMenus.get(data.getIndexOfProductMenusWithID("quickGuide", 1));
        // The new link keeps the file name qg_at1.pdf of the cached copy, so only its server path
        // is dead.
        guide.url = "http://127.0.0.1:18080/gone/qg_at1.pdf";
        main.get().onBackPressed();
        openProduct(1);
        until(() -> data.getMode() == 20 && pdfShown());

        // a guide that cannot be downloaded shows the error text
        guide.url = "http://127.0.0.1:18080/gone/none.pdf";
        main.get().onBackPressed();
        openProduct(1);
        until(() -> viewer().tvViewer != null && viewer().tvViewer.isShown());
        assertEquals(main.get().getString(R.string.main_viewer_error), viewer().tvViewer.getText().toString());

        // back led to the products each time; close returns to where help was opened
        viewer().ivTitleRight.performClick();
        until(() -> data.getMode() == 57 && view(R.id.tv_not_connected_help) != null);
    }

    @Test
    public void guideLeftWhileItsPdfDownloads() throws Exception {
        // A listening socket that never accepts keeps the download waiting; closing it when the
        // try ends makes the download fail.
        try (ServerSocket stalled = new ServerSocket(0)) {
            SenaNeoProductMenu guide = data.senaProducts.get(1).productMenus.get(data.getIndexOfProductMenusWithID("quickGuide", 1));
            guide.url = "http://127.0.0.1:" + stalled.getLocalPort() + "/qg_slow.pdf";
            TextView help = (TextView) view(R.id.tv_not_connected_help);
            ((Spanned) help.getText()).getSpans(0, help.length(), ClickableSpan.class)[0].onClick(help);
            openProduct(1);
            // Back is pressed only once the viewer is resumed, so the viewer is fully up before it
            // is left.
            until(() -> data.getMode() == 20 && viewer().isResumed());
            main.get().onBackPressed();
            // The viewer must be detached before the socket closes, so the failure arrives with no
            // activity to show it in.
            until(() -> data.getMode() == 44 && viewer().getActivity() == null);
        }
        // the download fails only now, with the viewer gone
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertEquals(44, data.getMode());
    }

    @Test
    public void helpCenterRowsOpenGuidesBySeriesAndPagesAndReturn() throws Exception {
        // The settings icon opens settings, whose help center row leads to mode 100.
        view(R.id.iv_not_connected_home_title_setting).performClick();
        until(() -> view(R.id.ll_main_setting_content_help_center) != null);
        view(R.id.ll_main_setting_content_help_center).performClick();
        until(() -> data.getMode() == 100 && view(R.id.tv_main_help_center_user_guide) != null);

        // the user guide by series: one series, one product with it, so the PDF comes at once
        view(R.id.tv_main_help_center_user_guide).performClick();
        // Mode 21 shows the user guide PDF under the product title "Mesh Headset".
        until(() -> data.getMode() == 21 && pdfShown());
        assertEquals("Mesh Headset", ((TextView) view(R.id.tv_main_viewer_title)).getText().toString());
        main.get().onBackPressed();
        until(() -> data.getMode() == 100 && view(R.id.tv_main_help_center_video_guide) != null);
        view(R.id.tv_main_help_center_video_guide).performClick();
        // The video guide is a web page, mode 23, at this localhost URL.
        until(() -> data.getMode() == 23 && viewer().wvViewer != null && "http://127.0.0.1:18080/vg_mesh1.html".equals(webShown()));
        main.get().onBackPressed();

        // Each row id is paired with the mode it opens, and urls lines up with the rows by index:
        // support 24, forum 25, and mailing list 27 with the profile URL.
        int[][] pages = {{R.id.tv_main_help_center_support, 24}, {R.id.tv_main_help_center_forum, 25}, {R.id.tv_main_help_center_mailing_list, 27}};
        String[] urls = {data.supportUrl, data.forumUrl, data.profileUrl};
        for (int i = 0; i < pages.length; i++) {
            // These are copied into locals because the lambdas below may only capture effectively
            // final variables, which i is not.
            int[] page = pages[i];
            String url = urls[i];
            until(() -> data.getMode() == 100 && view(page[0]) != null);
            view(page[0]).performClick();
            until(() -> data.getMode() == page[1] && viewer().wvViewer != null && url.equals(webShown()));
            main.get().onBackPressed();
        }
        until(() -> data.getMode() == 100 && view(R.id.iv_main_help_center_close) != null);
        view(R.id.iv_main_help_center_close).performClick();
        // Closing the help center leads to mode 74, not back to 57.
        until(() -> data.getMode() == 74);
    }

    @Test
    public void hiddenSeriesIsNotShown() throws Exception {
        // S2 is shown and S3 is hidden by show 0. Each gets a shown product of its own series that
        // reuses product 0's menus.
        for (String[] s : new String[][] {{"S2", "Second", "1"}, {"S3", "Hidden", "0"}}) {
            SenaNeoSenaSeries series = new SenaNeoSenaSeries();
            series.id = s[0];
            series.name = s[1];
            series.show = Integer.parseInt(s[2]);
            data.senaSerieses.add(series);
            SenaNeoSenaProduct product = new SenaNeoSenaProduct();
            product.show = 1;
            product.series = s[0];
            product.productMenus = data.senaProducts.get(0).productMenus;
            data.senaProducts.add(product);
        }
        main.get().switchMode(40);
        until(() -> view(R.id.gv_main_series) != null && ((GridView) view(R.id.gv_main_series)).getAdapter() != null);
        GridView grid = (GridView) view(R.id.gv_main_series);
        // Two entries: the catalogue's one visible series and S2, with S3 left out.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Second", ((SenaNeoSenaSeries) grid.getAdapter().getItem(1)).name);
    }
}
