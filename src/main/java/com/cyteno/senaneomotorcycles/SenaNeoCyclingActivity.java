/*
 * Runs the intro screen. onCreate builds the shared SenaNeoData from this activity and loads saved
 * preferences and records. It then reads the language XML from assets. If that read does not stop,
 * it starts a background web read; if it stops, it sets menus and products at once. The intro
 * image fades in over introTimeLimit milliseconds. The activity then waits for a
 * HANDLER_READ_XML_WEB message on its handler, and triggerHandler is the way this class queues
 * one. That message sets menus and products and, two seconds later, opens MainActivity and closes
 * the intro. Many InterfaceForActivity callbacks are empty here. The progress-bar methods only
 * toggle the progress row and record the status in SenaNeoData.
 */
package com.cyteno.senaneomotorcycles;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoHandler;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.senaneomotorcycles.data.SenaNeoDataUtility;

import java.io.InputStream;

/**
 * 인트로 Activity
 */
public class SenaNeoCyclingActivity extends Activity implements InterfaceForActivity
{
    /**
     * 인트로 문자열 지원 여부
     */
    static final boolean SUPPORT_INTRO_STRING = false;

    /**
     * UI 관련
     */
    ImageView ivIntro;
    /**
     * Both layouts are looked up in onCreate. llIntro starts invisible, and llIntroProgressBar is
     * the row that the progress-bar methods show and hide.
     */
    LinearLayout llIntro;
    LinearLayout llIntroProgressBar;

    /**
     * UI 관련 - 시간 제한 (2.5초)
     */
    private static final long introTimeLimit = 2500;

    /**
     * 저장 key
     */
    static final String KEY_PROFILED = "KeyProfiled";
    static final String KEY_AGREED   = "KeyAgreed";

    /**
     * assets 폴더에 파일이 존재하는지 체크한다.
     */
    public boolean existInAssetsWith(String fileName)
    {
        // Opening the stream is the whole test: an exception from open, whatever its cause,
        // reports the file as absent. A failing close is swallowed, so it cannot change a result
        // already decided.
        AssetManager mngr = getResources().getAssets();
        InputStream inputStream = null;
        boolean result = false;

        try
        {
            inputStream = mngr.open(fileName);
            result = true;
        }
        catch(Exception e)
        {
            result = false;
        }
        finally
        {
            try
            {
                if (inputStream != null)
                {   inputStream.close();
                }
            }
            catch (Exception e)
            {
            }
        }
        return result;
    }

    /**
     * MainActivity 실행한다.
     */
    public void startMainActivity()
    {
        // Calling finish() after startActivity removes the intro from the back stack, so Back from
        // MainActivity does not return here.
        Intent intent;
        intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Activity 만들기
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which comes at the end of onCreate;
        // calling it after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Permits every operation on the main thread and installs an empty VM policy, so
        // StrictMode raises no violations for the work done in onCreate from here on.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        /**
         * 1. SENA NEO DATA 초기화
         */
        SenaNeoData data = new SenaNeoData(this);
        // result stays 1 when the web read is started. It drops to 0 when readXML returns
        // SNA_READ_XML_STOP, and that value selects step 5.
        int result = 1;

        /**
         * 2. 나열
         */
        data.readPreferences();
        data.readSPMRecords();
        // Logging each series and product here and again after readXML gives a before-and-after
        // view of what the asset read changed.
        for (int i = 0; i < data.senaSerieses.size(); i ++)
        {
            data.senaSerieses.get(i).log();
        }
        for (int i = 0; i < data.senaProducts.size(); i ++)
        {
            data.senaProducts.get(i).log();
        }

        /**
         * 3. 로컬 혹은 웹에서 언어 등의 XML 파일을 읽어서 초기화한다.
         */
        String resXML = getResources().getString(R.string.xml_file_name_language);
        // The same resource string is passed as both file-name arguments. The returned code picks
        // the branch below: STOP skips the web read, UPDATED also saves preferences, and any other
        // value just starts the web read.
        int readResult = data.readXML(SenaNeoData.INDEX_XML_FROM_ASSETS, resXML, resXML);

        for (int i = 0; i < data.senaSerieses.size(); i ++)
        {
            data.senaSerieses.get(i).log();
        }
        for (int i = 0; i < data.senaProducts.size(); i ++)
        {
            data.senaProducts.get(i).log();
        }

        /**
         * 4. 웹으로부터 데이터를 검색한다.
         */
        if (readResult != SenaNeoData.SNA_READ_XML_STOP)
        {
            /**
             * 4-a. 로컬 파일로부터 정보를 갱신했다면 Preferences를 저장한다.
             */
            if (readResult == SenaNeoData.SNA_READ_XML_UPDATED)
            {   data.savePreferences();
            }

            /**
             * 4-b. (로컬 파일 읽기에 성공한 경우) 웹에서 데이터를 읽어 온다.
             */
            if (readResult != SenaNeoData.SNA_READ_XML_STOP)
            {   data.startThreadReadXMLWeb();
            }
            else
            {   result = 0;
            }
        }
        else
        {   result = 0;
        }

        /**
         * 5. 로컬 파일 읽기에 실패한 경우 메뉴와 제품 정보를 바로 설정한다.
         */
        if (result == 0)
        {
            // Sets menus and products directly, using the same two calls the handler makes when
            // HANDLER_READ_XML_WEB arrives.
            SenaNeoDataUtility.setMenus();
            SenaNeoDataUtility.setSenaProducts();
        }

        /**
         * 6. 인트로 설정
         */
        setContentView(R.layout.activity_sena_neo_cycling);

        ivIntro = findViewById(R.id.iv_intro);
        // The image starts fully transparent and animates to opaque over introTimeLimit (2500 ms).
        // Passing a null listener clears any listener left on the view's animator.
        ivIntro.setAlpha(0.0f);
        ivIntro.animate()
               .alpha(1.0f)         // target value that have to be achieved
               .setDuration(introTimeLimit)     // required to perform in given time
               .setListener(null);

        llIntro = findViewById(R.id.ll_intro);
        // llIntro is hidden here, and nothing in this class makes it visible again.
        llIntro.setVisibility(View.INVISIBLE);
        llIntroProgressBar = findViewById(R.id.ll_intro_progress_bar);
    }

    /**
     * Activity 다시 시작하기
     */
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Progress Bar를 숨긴다. 반환: 진행 상태
     */
    @Override
    public int hideProgressBar()
    {
        // The old status is saved in preProgressStatus before PROGRESS_STATUS_NONE is forced, so
        // updateFragment (empty here) runs only on a real change. For example, hiding twice calls
        // it at most once, because the second call sees NONE before and after. The return value is
        // therefore always PROGRESS_STATUS_NONE.
        SenaNeoData data = SenaNeoData.getData();
        llIntroProgressBar.setVisibility(View.GONE);
        data.preProgressStatus = data.progressStatus;
        data.progressStatus = SenaNeoData.PROGRESS_STATUS_NONE;
        if (data.preProgressStatus != data.progressStatus)
        {
            updateFragment();
        }
        return data.progressStatus;
    }
    @Override
    public int showProgressBar(int progressStatus, String contents)
    {
        // Both short forms pass -1 as timeLimit. The long forms set the status and show the row,
        // but do not read contents, contentsID or timeLimit.
        return showProgressBar(progressStatus, contents, -1);
    }
    @Override
    public int showProgressBar(int progressStatus, int contentsID)
    {
        return showProgressBar(progressStatus, contentsID, -1);
    }
    @Override
    public int showProgressBar(int progressStatus, String contents, int timeLimit)
    {
        SenaNeoData data = SenaNeoData.getData();
        // The returned status always equals progressStatus.
        data.progressStatus = progressStatus;
        llIntroProgressBar.setVisibility(View.VISIBLE);
        return data.progressStatus;
    }
    @Override
    public int showProgressBar(int progressStatus, int contentsID, int timeLimit)
    {
        SenaNeoData data = SenaNeoData.getData();
        data.progressStatus = progressStatus;
        llIntroProgressBar.setVisibility(View.VISIBLE);
        return data.progressStatus;
    }

    /**
     * Popup 표시
     */
    @Override
    public int showPopup(int popupID, String contents)
    {
        // Returns 0 without showing anything; both hidePopup forms likewise do nothing.
        return 0;
    }
    @Override
    public int showPopup(int popupID, String contentsKey, String contentsValue)
    {
        return 0;
    }

    /**
     * Popup 비활성화
     */
    @Override
    public int hidePopup()
    {
        return 0;
    }
    @Override
    public void hidePopup(int popupID)
    {
    }

    /**
     * AlertDialog<P> 표시
     */
    @Override
    public void openDialog(String contents)
    {
    }

    /**
     * AlertDialog<P/N> 표시
     */
    @Override
    public void openYesNoDialog(String contents, int mode)
    {
    }

    /**
     * AlertDialog<P/N> 표시
     */
    @Override
    public void openDialog(String title, String contents, String value)
    {
    }

    /**
     * Toast 표시
     */
    @Override
    public void showToast(String msg, int length, int idx)
    {
    }

    /**
     * 프래그먼트 업데이트
     */
    @Override
    public void updateFragment()
    {
    }

    /**
     * Activity 업데이트
     */
    public void updateActivity()
    {
    }

    /**
     * 권한 요청 결과를 받는다.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
    }

    /**
     * 기기 접속
     */
    public void connectSPP()
    {
    }

    /**
     * 외부 Action 종료 시 불리운다.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    /**
     * 표시 Activity 등 화면 전환하기
     */
    @Override
    public void switchMode(int mode)
    {
    }

    /**
     * 핸들러
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A no-argument Handler binds to the looper of the thread that creates it, here the
            // main thread during activity construction. So this code, and the delayed runnable
            // below, run on the UI thread.
            SenaNeoData data = SenaNeoData.getData();

            switch(msg.what)
            {
                // Only this code moves the intro on: it logs series, sets menus and products, then
                // waits 2000 ms before calling startMainActivity. Every other what value falls to
                // default and is ignored.
                case SenaNeoHandler.HANDLER_READ_XML_WEB:
                    for (int i = 0; i < data.senaSerieses.size(); i ++)
                    {   data.senaSerieses.get(i).log();
                    }

                    SenaNeoDataUtility.setMenus();
                    SenaNeoDataUtility.setSenaProducts();

                    /**
                     * 2초 후 MainActivity로 이동한다.
                     */
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            startMainActivity();
                        }
                    }, 2000);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 핸들러에서 메시지를 전송한다.
     */
    @Override
    public void triggerHandler(int what, String contents)
    {
        // Any queued message with the same what is dropped before sending. A burst of triggers
        // therefore leaves one pending message carrying the latest contents. A message already
        // being handled is not affected.
        if (handler.hasMessages(what))
        {
            handler.removeMessages(what);
        }
        Message msg = handler.obtainMessage();
        msg.what = what;
        // When contents is null, obj keeps the null that obtainMessage already gives it.
        if (contents != null)
        {
            msg.obj = contents;
        }
        handler.sendMessage(msg);
    }
    @Override
    public void triggerHandler(final int what, final String contents, int timeLimit)
    {
        // timeLimit is in milliseconds, and zero or a negative value sends at once. For example,
        // 500 posts a runnable that calls the two-argument triggerHandler half a second later. The
        // duplicate removal then happens at that moment, not when the runnable was posted.
        if (timeLimit > 0)
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    triggerHandler(what, contents);
                }
            }, timeLimit);
        }
        else
        {
            triggerHandler(what, contents);
        }
    }
}
