package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for pdfium's native PDF renderer (com.shockwave.pdfium.PdfiumCore of pdfium-android),
 * whose native library only loads on Android. It sits on the test class path ahead of the AAR's
 * class and gives PDFView what it calls: it opens the file, reads the page count and each page's
 * MediaBox from the PDF's page objects, and renders every page as a plain white page.
 */
public class PdfiumCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-0-9.]+)\\s+([-0-9.]+)\\s+([-0-9.]+)\\s+([-0-9.]+)\\s*\\]");
    /** Page sizes in points, by document id (kept in PdfDocument.mNativeDocPtr). */
    private static final Map<Long, List<float[]>> documents = new HashMap<>();
    private static long lastId;

    private final int dpi;

    public PdfiumCore(Context context) {
        dpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    /** Reads the whole file at once; closing the stream closes the descriptor. */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(fd.getFileDescriptor())) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return newDocument(bytes.toByteArray(), password);
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            throw new IOException("File not in PDF format or corrupted");
        }
        // A page without its own MediaBox inherits one from its page tree; the first one found
        // stands for it.
        Matcher first = MEDIA_BOX.matcher(text);
        float[] inherited = first.find() ? box(first) : new float[] {612, 792};
        List<float[]> pages = new ArrayList<>();
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            int start = Math.max(0, text.lastIndexOf(" obj", page.start()));
            int end = text.indexOf("endobj", page.end());
            Matcher own = MEDIA_BOX.matcher(text.substring(start, end < 0 ? text.length() : end));
            pages.add(own.find() ? box(own) : inherited);
        }
        if (pages.isEmpty()) {
            throw new IOException("PDF has no pages");
        }
        PdfDocument document = new PdfDocument();
        synchronized (documents) {
            document.mNativeDocPtr = ++lastId;
            documents.put(document.mNativeDocPtr, pages);
        }
        return document;
    }

    private static float[] box(Matcher m) {
        return new float[] {
                Math.abs(Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1))),
                Math.abs(Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2)))};
    }

    private static List<float[]> pages(PdfDocument document) {
        synchronized (documents) {
            return documents.get(document.mNativeDocPtr);
        }
    }

    public int getPageCount(PdfDocument document) {
        return pages(document).size();
    }

    public Size getPageSize(PdfDocument document, int index) {
        float[] size = pages(document).get(index);
        return new Size((int) (size[0] * dpi / 72), (int) (size[1] * dpi / 72));
    }

    public long openPage(PdfDocument document, int pageIndex) {
        synchronized (document) {
            document.mNativePagesPtr.put(pageIndex, (long) pageIndex);
        }
        return pageIndex;
    }

    public void renderPageBitmap(PdfDocument document, Bitmap bitmap, int pageIndex,
                                 int startX, int startY, int drawSizeX, int drawSizeY, boolean renderAnnot) {
        bitmap.eraseColor(Color.WHITE);
    }

    public void closeDocument(PdfDocument document) {
        synchronized (documents) {
            documents.remove(document.mNativeDocPtr);
        }
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument document) {
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument document) {
        return Collections.emptyList();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument document, int pageIndex) {
        return Collections.emptyList();
    }
}
