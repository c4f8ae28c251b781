/*
 * Checks that SenaNeoData parses the catalogue into series, products and menus, and that a second
 * SenaNeoData reads back the saved preferences and pairing records. Every SenaNeoData comes from
 * start(). A second call in one test therefore sees only what the first instance wrote to the
 * app's storage, which Robolectric empties between tests.
 */
package com.cyteno.neo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyteno.senaneomotorcycles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data layer as the intro uses it: catalogue, preferences and pairing records. */
@RunWith(RobolectricTestRunner.class)
public class SenaNeoDataTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String catalogue = context.getString(R.string.xml_file_name_language);

    /**
     * Builds the data in the intro's order: constructor, then preferences, then pairing records.
     * No catalogue is parsed here, so the products that `again` holds in savedPreferencesComeBack
     * came from the saved preferences.
     */
    private SenaNeoData start() {
        SenaNeoData data = new SenaNeoData(context);
        data.readPreferences();
        data.readSPMRecords();
        return data;
    }

    @Test
    public void catalogueFromAssetsFillsSeriesProductsAndMenus() {
        SenaNeoData data = start();
        assertEquals(1, data.readXML(1, catalogue, catalogue));
        assertEquals(1, data.getCountVisibleSerieses());
        assertEquals(2, data.senaProducts.size());
        assertTrue(data.tuUrl.startsWith("http://127.0.0.1:"));
        // "3a01" is a product id in the catalogue, so it maps to a product index; an unknown id
        // such as "FFFF" gives -1.
        int smai = data.getProductIndexSelectedFromProductID("3a01");
        assertTrue(smai >= 0);
        assertEquals(-1, data.getProductIndexSelectedFromProductID("FFFF"));
        assertTrue(data.senaProducts.get(smai).productMenus.size() > 3);
        // the same catalogue date is not parsed twice
        assertEquals(-1, data.readXML(1, catalogue, catalogue));
    }

    @Test
    public void savedPreferencesComeBack() {
        SenaNeoData data = start();
        data.readXML(1, catalogue, catalogue);
        data.savePreferences();
        SenaNeoData again = start();
        assertEquals(data.senaProducts.size(), again.senaProducts.size());
        // Index 1 relies on the two products asserted in the catalogue test.
        assertEquals(data.senaProducts.get(1).productName, again.senaProducts.get(1).productName);
        assertEquals(data.tuUrl, again.tuUrl);
        // The catalogue restored from preferences counts as already read, so parsing the same file
        // is skipped with -1.
        assertEquals(-1, again.readXML(1, catalogue, catalogue));
    }

    @Test
    public void savedPairingRecordsComeBack() {
        SenaNeoData data = start();
        SenaNeoSPMRecord record = new SenaNeoSPMRecord();
        record.spmDevice = new SenaNeoSPMDevice();
        record.spmDevice.deviceBDAddress = "0001950A0B0C";
        record.spmDevice.deviceName = "Mine";
        SenaNeoSPMDevice buddy = new SenaNeoSPMDevice();
        buddy.deviceBDAddress = "0001950D0E0F";
        buddy.deviceName = "Buddy";
        record.pairingList.add(buddy);
        data.spmRecords.add(record);
        data.saveSPMRecords();

        SenaNeoData again = start();
        assertEquals(1, again.spmRecords.size());
        assertEquals("Mine", again.spmRecords.get(0).spmDevice.deviceName);
        assertEquals("0001950D0E0F", again.spmRecords.get(0).pairingList.get(0).deviceBDAddress);
    }
}
