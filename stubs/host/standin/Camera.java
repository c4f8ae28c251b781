package standin;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Stands in for the phone's camera (a device) and for the scanning library's decoder thread that
 * reads its frames. A barcode of the given payload is drawn with zxing's writer as a grey-scale
 * camera frame, read by the decoder the screen set on its scanner view (so only the formats the
 * screen asks for are read), and a decoded result is posted to the scanner view's result handler,
 * as the library's decoder thread does: it reaches the screen's own callback on the main looper.
 * What the payload means is left to the app.
 */
public class Camera {

    /**
     * Shows a barcode of format carrying payload to the scanner on the activity's screen. Returns
     * false when the screen's decoder does not read it (the callback then hears nothing).
     */
    public static boolean show(Activity activity, String payload, BarcodeFormat format) throws Exception {
        BarcodeView barcodeView = find(activity.getWindow().getDecorView()).getBarcodeView();

        BitMatrix matrix = new MultiFormatWriter().encode(payload, format, 400, format == BarcodeFormat.QR_CODE ? 400 : 120);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        byte[] frame = new byte[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                frame[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);

        Result result = barcodeView.getDecoderFactory().createDecoder(new HashMap<DecodeHintType, Object>())
                .decode(new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false));
        if (result == null)
            return false;

        // the phone's speaker: the scanner's beep plays as any sound would
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());

        Field field = BarcodeView.class.getDeclaredField("resultHandler");
        field.setAccessible(true);
        Handler resultHandler = (Handler) field.get(barcodeView);
        Message.obtain(resultHandler, com.google.zxing.client.android.R.id.zxing_decode_succeeded, new BarcodeResult(result, null)).sendToTarget();
        return true;
    }

    static DecoratedBarcodeView find(View view) {
        if (view instanceof DecoratedBarcodeView)
            return (DecoratedBarcodeView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DecoratedBarcodeView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
