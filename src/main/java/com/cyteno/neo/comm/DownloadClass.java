package com.cyteno.neo.comm;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * Downloads one guide PDF into the "PDFs" folder of the external files directory, where the
 * viewers' loadPDF looks for it, and reports the result once through DownloadComplete.
 */
public class DownloadClass extends AsyncTask<String, Void, Boolean> {
    public interface DownloadComplete {
        void onCompletion(Boolean result);
    }

    private Context context;
    private DownloadComplete downloadComplete;
    private String fileName;

    public DownloadClass(Context context, DownloadComplete downloadComplete) {
        this.context = context;
        this.downloadComplete = downloadComplete;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        if (fileName == null) {
            return false;
        }
        File file = new File(context.getExternalFilesDir(null).toString() + "/PDFs", fileName);
        try (BufferedInputStream in = new BufferedInputStream(new URL(urls[0]).openStream());
             BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            byte data[] = new byte[1024];
            int count;
            while ((count = in.read(data, 0, 1024)) != -1) {
                out.write(data, 0, count);
            }
            return true;
        } catch (Exception e) {
            // A partly written file would be taken for the cached copy next time.
            file.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        downloadComplete.onCompletion(result);
    }
}
