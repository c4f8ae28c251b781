package com.cyteno.neo.data;

import android.graphics.drawable.Drawable;
import com.cyteno.senaneomotorcycles.R;
import java.util.ArrayList;

public class SenaNeoData {
    public SenaNeoATData atData;
    public SenaNeoSMAIData smaiData;
    public SenaNeoSenaDeviceVersion bluetoothDeviceVersion;

    public int indexSenaProduct;

    public int indexProductKeys;
    public int intValueProductKey;

    public int indexSenaSeries;

    public int indexSpeedDial;

    public ArrayList<SenaNeoProductKey> productKeys;

    public ArrayList<SenaNeoSenaProduct> senaProducts;

    public ArrayList<SenaNeoSenaSeries> senaSerieses;

    /**
     * Maps a visible-list index to an index in senaProducts. A result of -1 or past the end falls
     * back to product 0, so senaProducts must not be empty.
     */
    public SenaNeoSenaProduct getSenaNeoProductFromIndexVisibleProduct(final int indexVisibleProducts) {
        if ((indexSenaSeries <= -1) && (indexSenaSeries >= senaSerieses.size())) {
            return senaProducts.get(0);
        }

        int indexSenaProduct = getIndexProductsFromIndexVisibleProducts(indexVisibleProducts);
        if (indexSenaProduct == -1 || indexSenaProduct >= senaProducts.size()) {
            indexSenaProduct = 0;
        }

        return senaProducts.get(indexSenaProduct);
    }

    public SenaNeoSenaProduct getSenaNeoProductFromIndexVisibleProduct(final int indexVisibleProducts, final int indexProductPart) {
        if ((indexSenaSeries <= -1) && (indexSenaSeries >= senaSerieses.size())) {
            return senaProducts.get(0);
        }

        // Same mapping as the one-argument overload, narrowed by indexProductPart. It has the same
        // fallback to product 0.
        int indexSenaProduct = getIndexProductsFromIndexVisibleProducts(indexVisibleProducts, indexProductPart);
        if (indexSenaProduct == -1 || indexSenaProduct >= senaProducts.size()) {
            indexSenaProduct = 0;
        }

        return senaProducts.get(indexSenaProduct);
    }

    /**
     * Music together with FM gives the combined audio title and music alone gives the music label.
     * A music type of 0 always gives the radio label, whatever FM support is.
     */
    public String getAudioMenuString() {
        int typeMusic = getTypeURLSizeMusicForIndexSenaProduct().type;
        if (typeMusic != 0 && isFMRadioSupported()) {
            return getContext().getString(R.string.hm_audio_title);
        }
        else if (typeMusic != 0) {
            return getContext().getString(R.string.hm_audio_music);
        }
        else {
            return getContext().getString(R.string.hm_audio_radio);
        }
    }

    public Drawable getAudioMenuDrawable() {
        int typeMusic = getTypeURLSizeMusicForIndexSenaProduct().type;
        if (typeMusic != 0 && isFMRadioSupported()) {
            return getContext().getDrawable(R.drawable.selector_bottom_menu_audio);
        }
        else if (typeMusic != 0) {
            return getContext().getDrawable(R.drawable.selector_bottom_menu_music);
        }
        else {
            return getContext().getDrawable(R.drawable.selector_bottom_menu_radio);
        }
    }

    public String getIntercomMenuString() {
        int typeMeshIntercom = getTypeURLSizeMeshIntercomForIndexSenaProduct().type;
        int typeBluetoothIntercom = getTypeURLSizeBluetoothIntercomForIndexSenaProduct().type;
        if (typeMeshIntercom != 0 && typeBluetoothIntercom != 0) {
            return getContext().getString(R.string.hm_intercom_title);
        }
        else if (typeMeshIntercom != 0) {
            return getContext().getString(R.string.hm_intercom_title);
        }
        else {
            return getContext().getString(R.string.hm_intercom_title);
        }
    }

    /**
     * Both intercom kinds give the combined icon and mesh alone gives the mesh icon. Every other
     * case, including neither kind, gives the bluetooth icon.
     */
    public Drawable getIntercomMenuDrawable() {
        int typeMeshIntercom = getTypeURLSizeMeshIntercomForIndexSenaProduct().type;
        int typeBluetoothIntercom = getTypeURLSizeBluetoothIntercomForIndexSenaProduct().type;
        if (typeMeshIntercom != 0 && typeBluetoothIntercom != 0) {
            return getContext().getDrawable(R.drawable.selector_bottom_menu_intercom);
        }
        else if (typeMeshIntercom != 0) {
            return getContext().getDrawable(R.drawable.selector_bottom_menu_mesh);
        }
        else {
            return getContext().getDrawable(R.drawable.selector_bottom_menu_bluetooth);
        }
    }

    /**
     * Looks for a product that lists the current product-key entry's id (case-insensitive) and
     * whose productKey equals productKeyValue read as hex, so "1A" is compared as 26. productKey
     * itself is read as decimal and must equal the entry's userPSKey. Returns that product's
     * index, or -1 on any mismatch.
     */
    public int getProductIndexSelectedFromProductKeyAndValue(final String productKey, final String productKeyValue) {
        // This read sits outside the try, so indexProductKeys must already be a valid index
        // (getProductIndexSelectedFromProductID sets it). An out-of-range value throws to the
        // caller instead of giving -1.
        SenaNeoProductKey senaNeoProductKey = productKeys.get(indexProductKeys);

        try {
            int userPSKey = Integer.parseInt(productKey);
            if (userPSKey == senaNeoProductKey.userPSKey) {
                // intValueProductKey keeps the last parsed value, including 0 after the fallback
                // below.
                intValueProductKey = Integer.parseInt(productKeyValue, 16);

                String productID = senaNeoProductKey.id;

                for (int index=0;index<senaProducts.size();index++) {
                    SenaNeoSenaProduct senaProduct = senaProducts.get(index);

                    for (int nIndexProductID=0; nIndexProductID < senaProduct.productIDs.size(); nIndexProductID++) {
                        if (senaProduct.productIDs.get(nIndexProductID).compareToIgnoreCase(productID) == 0) {
                            if (senaProduct.productKey == intValueProductKey) {
                                return index;
                            }
                        }
                    }
                }

                // A nonzero value with no exact match is retried once as "0", so a product with
                // productKey 0 serves as the default for that id. The retry passes "0", so it
                // cannot recurse again.
                if (intValueProductKey != 0) {
                    return getProductIndexSelectedFromProductKeyAndValue(productKey, "0");
                }
            }
        }
        catch (Exception e) {}

        return -1;
    }

    /**
     * Product-key entries are checked before products. A match there returns -2 and primes
     * indexProductKeys, with intValueProductKey reset to 0, for
     * getProductIndexSelectedFromProductKeyAndValue. Otherwise the first product listing the id
     * (case-insensitive) wins, and -1 means no match.
     */
    public int getProductIndexSelectedFromProductID(final String productID) {
        for (int index=0;index<productKeys.size();index++) {
            SenaNeoProductKey senaNeoProductKey = productKeys.get(index);
            if (senaNeoProductKey.id.compareToIgnoreCase(productID) == 0) {
                indexProductKeys = index;
                intValueProductKey = 0;

                return -2; //the ID belongs to a product key entry
            }
        }

        for (int index=0;index<senaProducts.size();index++) {
            SenaNeoSenaProduct senaProduct = senaProducts.get(index);
            for (int nIndexProductID=0; nIndexProductID < senaProduct.productIDs.size(); nIndexProductID++) {
                if (senaProduct.productIDs.get(nIndexProductID).compareToIgnoreCase(productID) == 0) {
                    return index;
                }
            }
        }

        return -1;
    }

    /**
     * Unlike getProductMenuType, this has no bounds check. A bad indexSenaProduct or indexMenuID
     * throws IndexOutOfBoundsException.
     */
    public int getTypesTypeFromMenuID(int indexMenuID) {
        int index_type = senaProducts.get(indexSenaProduct).productMenus.get(indexMenuID).getType(bluetoothDeviceVersion);
        return index_type;
    }

    /**
     * Any product or menu index outside its list gives type 0. Callers treat 0 as "not present",
     * for example the "!= 0" tests in the menu label methods.
     */
    public int getProductMenuType(int indexProduct, int indexMenu) {
        if (indexProduct > -1 && indexProduct < senaProducts.size() &&
                indexMenu > -1 && indexMenu < senaProducts.get(indexProduct).productMenus.size()) {
            return senaProducts.get(indexProduct).productMenus.get(indexMenu).getType(bluetoothDeviceVersion);
        }
        return 0;
    }

    /**
     * A missing menu counts as type 1 here, so a feature using this variant is on by default.
     */
    public int getProductMenuTypeForDefaultEnabled(int indexProduct, int indexMenu) {
        if (indexProduct > -1 && indexProduct < senaProducts.size() &&
                indexMenu > -1 && indexMenu < senaProducts.get(indexProduct).productMenus.size()) {
            return senaProducts.get(indexProduct).productMenus.get(indexMenu).getType(bluetoothDeviceVersion);
        }
        return 1;
    }

    /**
     * The -1 default lets callers tell a missing menu apart from one explicitly typed 0.
     * isSupportedMusicSharing depends on this.
     */
    public int getProductMenuTypeForDefaultNotSpecified(int indexProduct, int indexMenu) {
        if (indexProduct > -1 && indexProduct < senaProducts.size() &&
                indexMenu > -1 && indexMenu < senaProducts.get(indexProduct).productMenus.size()) {
            return senaProducts.get(indexProduct).productMenus.get(indexMenu).getType(bluetoothDeviceVersion);
        }
        return -1;
    }

    /**
     * Out-of-range indexes give "" rather than null.
     */
    public String getProductMenuURL(int indexProduct, int indexMenu) {
        if (indexProduct > -1 && indexProduct < senaProducts.size() &&
                indexMenu > -1 && indexMenu < senaProducts.get(indexProduct).productMenus.size()) {
            return senaProducts.get(indexProduct).productMenus.get(indexMenu).getUrl(bluetoothDeviceVersion);
        }

        return "";
    }

    /**
     * Out-of-range indexes give "" rather than null.
     */
    public String getProductMenuSize(int indexProduct, int indexMenu) {
        if (indexProduct > -1 && indexProduct < senaProducts.size() &&
                indexMenu > -1 && indexMenu < senaProducts.get(indexProduct).productMenus.size()) {
            return senaProducts.get(indexProduct).productMenus.get(indexMenu).size;
        }
        return "";
    }

    public SenaNeoProductMenuTypeURLSize getProductMenuTypeURLSize(int indexProduct, int indexMenu) {
        return new SenaNeoProductMenuTypeURLSize(getProductMenuType(indexProduct, indexMenu),
                                                        getProductMenuURL(indexProduct, indexMenu),
                                                        getProductMenuSize(indexProduct, indexMenu));
    }

    /**
     * The menu is looked up by ID in indexProduct's own menu list. An ID that resolves outside
     * that list yields type 0 and empty url and size.
     */
    public SenaNeoProductMenuTypeURLSize getProductMenuTypeURLSize(int indexProduct, String menuID) {
        int indexMenu = getIndexProductMenuWithMenuID(menuID, indexProduct);
        return new SenaNeoProductMenuTypeURLSize(getProductMenuType(indexProduct, indexMenu),
                                                        getProductMenuURL(indexProduct, indexMenu),
                                                        getProductMenuSize(indexProduct, indexMenu));
    }

    public int getIndexProductMenuWithMenuIDForIndexSenaProduct(String menuID) {
        return getIndexProductMenuWithMenuID(menuID, indexSenaProduct);
    }

    public int getProductMenuTypeForIndexSenaProduct(int indexMenu) {
        return getProductMenuType(indexSenaProduct, indexMenu);
    }

    public String getProductMenuSizeForIndexSenaProduct(int indexMenu) {
        return getProductMenuSize(indexSenaProduct, indexMenu);
    }

    public SenaNeoProductMenuTypeURLSize getProductMenuTypeURLSizeForIndexSenaProduct(int indexMenu) {
        return new SenaNeoProductMenuTypeURLSize(getProductMenuType(indexSenaProduct, indexMenu),
                                                        getProductMenuURL(indexSenaProduct, indexMenu),
                                                        getProductMenuSize(indexSenaProduct, indexMenu));
    }

    public SenaNeoProductMenuTypeURLSize getProductMenuTypeURLSizeForIndexSenaProduct(int indexProduct, String menuID) {
        int indexMenu = getIndexProductMenuWithMenuIDForIndexSenaProduct(menuID);
        return new SenaNeoProductMenuTypeURLSize(getProductMenuType(indexProduct, indexMenu),
                                                        getProductMenuURL(indexProduct, indexMenu),
                                                        getProductMenuSize(indexProduct, indexMenu));
    }

    public SenaNeoProductMenuTypeURLSize getProductMenuTypeURLSizeForIndexSenaProduct(String menuID) {
        int indexMenu = getIndexProductMenuWithMenuIDForIndexSenaProduct(menuID);
        return new SenaNeoProductMenuTypeURLSize(getProductMenuType(indexSenaProduct, indexMenu),
                                                        getProductMenuURL(indexSenaProduct, indexMenu),
                                                        getProductMenuSize(indexSenaProduct, indexMenu));
    }

    /**
     * Uses the default-enabled variant, so a product without a manager menu still reports type 1.
     */
    public SenaNeoProductMenuTypeURLSize getProductMenuTypeURLSizeManagerForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_manager);
        int indexMenuID = getIndexProductMenuWithMenuIDForIndexSenaProduct(menuID);
        return new SenaNeoProductMenuTypeURLSize(getProductMenuTypeForDefaultEnabled(indexSenaProduct, indexMenuID),
                                                        getProductMenuURL(indexSenaProduct, indexMenuID),
                                                        getProductMenuSize(indexSenaProduct, indexMenuID));
    }

    /**
     * Uses the not-specified variant, so a missing music-sharing menu reports -1.
     * isSupportedMusicSharing needs this.
     */
    public SenaNeoProductMenuTypeURLSize getProductMenuTypeURLSizeMusicSharingForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_music_sharing);
        int indexMenuID = getIndexProductMenuWithMenuIDForIndexSenaProduct(menuID);
        return new SenaNeoProductMenuTypeURLSize(getProductMenuTypeForDefaultNotSpecified(indexSenaProduct, indexMenuID),
                                                        getProductMenuURL(indexSenaProduct, indexMenuID),
                                                        getProductMenuSize(indexSenaProduct, indexMenuID));
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeProtocolForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_protocol);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeProtocolForIndex(int indexProductParts) {
        String menuID = getContext().getResources().getString(R.string.menu_id_protocol);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeProtocolForIndexSenaProduct(int indexProduct) {
        String menuID = getContext().getResources().getString(R.string.menu_id_protocol);
        return getProductMenuTypeURLSizeForIndexSenaProduct(indexProduct, menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeAlexaForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_alexa);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeOTAForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_ota);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeWAForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_wa);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeWAForIndexSenaProduct(int indexProduct) {
        String menuID = getContext().getResources().getString(R.string.menu_id_wa);
        return getProductMenuTypeURLSizeForIndexSenaProduct(indexProduct, menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeManagerForIndexSenaProduct() {
        return getProductMenuTypeURLSizeManagerForIndexSenaProduct();
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeSIPForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_sip);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeMeshIntercomForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_mesh);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeBluetoothIntercomForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_bluetooth);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeBluetoothIntercom2ForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_bluetooth2);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizePhoneForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_phone);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeMusicForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_music);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeMusicSharingForIndexSenaProduct() {
        return getProductMenuTypeURLSizeMusicSharingForIndexSenaProduct();
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeLEDForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_led);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeFMRadioForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_fm);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeDeviceSettingForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_deviceSetting);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeQuickGuideForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_quickGuide);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeUserGuideForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_userGuide);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeVideoGuideForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_videoGuide);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeVolumeForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_volume);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeBatteryForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_battery);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeIntercomSettingsForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_intercom_setting);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    /**
     * The bluetooth intercom entry's url holds an integer. A value of 1 disables scanning, while a
     * null url leaves scanning supported.
     */
    public boolean isSupportedScan() {
        if (getTypeURLSizeBluetoothIntercomForIndexSenaProduct().url != null) {
            int nTypeBluetoothCentral = Integer.parseInt(getTypeURLSizeBluetoothIntercomForIndexSenaProduct().url);
            if (nTypeBluetoothCentral == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only protocol types 1, 2 and 4 allow remote control. A missing protocol menu has type 0, so
     * it gives false.
     */
    public boolean isSupportedRemoteControl() {
        boolean bRet = false;
        SenaNeoProductMenuTypeURLSize neoProductMenuTypeURLSizeProtocol = getTypeURLSizeProtocolForIndexSenaProduct();

        int nTypeProtocol = neoProductMenuTypeURLSizeProtocol.type;
        if ((nTypeProtocol == 2) ||
            (nTypeProtocol == 1) ||
            (nTypeProtocol == 4)) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * A music-sharing type of 0 or more decides on its own: 0 means unsupported and a positive
     * type means supported. Only when it is unspecified (-1, the default from
     * getProductMenuTypeForDefaultNotSpecified) do the fallbacks apply. Mesh type 21 turns it off,
     * SMAI protocol keeps it on, and otherwise a protocol url of "4" turns it off.
     */
    public boolean isSupportedMusicSharing() {
        boolean bRet = true;
        SenaNeoProductMenuTypeURLSize musicSharing = getTypeURLSizeMusicSharingForIndexSenaProduct();
        if (musicSharing.type > -1) {
            if (musicSharing.type <= 0) {
                bRet = false;
            }
        }
        else {
            int typeMesh = getTypeURLSizeMeshIntercomForIndexSenaProduct().type;
            if (typeMesh == 21) {
                bRet = false;
            }
            else if (isSMAIProtocol()) {}
            else {
                String protocol = getTypeURLSizeProtocolForIndexSenaProduct().url;
                if (protocol != null && protocol.equals("4")) {
                    bRet = false;
                }
            }
        }
        return bRet;
    }

    /**
     * When music sharing is unsupported, the same button becomes reset-mesh. Keep this in step
     * with getTextMusicSharing.
     */
    public Drawable getDrawableMusicSharing() {
        if (isSupportedMusicSharing()) {
            return getContext().getDrawable(R.drawable.selector_btn_mesh_music_share);
        }
        return getContext().getDrawable(R.drawable.selector_btn_mesh_bottom_reset_mesh);
    }

    /**
     * Keep this in step with getDrawableMusicSharing, which switches on the same condition.
     */
    public String getTextMusicSharing() {
        if (isSupportedMusicSharing()) {
            return getContext().getString(R.string.hm_intercom_music_share);
        }
        return getContext().getString(R.string.hm_intercom_reset_mesh);
    }

    /**
     * Mesh type 21 is the only case without group intercom.
     */
    public boolean isSupportedGroupIntercom() {
        boolean bRet = true;
        int typeMesh = getTypeURLSizeMeshIntercomForIndexSenaProduct().type;
        if (typeMesh == 21) {
            bRet = false;
        }
        return bRet;
    }

    /**
     * The order of checks matters. Bluetooth intercom type 2 is rejected before the SMAI check, so
     * an SMAI product with that type still returns false. Only protocol type 1 goes on to read the
     * protocol url: "2" gives false, "3" gives true, "1" gives true unless
     * atData.supportedSF1Intercom(), and any other url gives true. Every other protocol type gives
     * false.
     */
    public boolean isSupportedBluetoothGroupIntercom() {
        boolean bRet = false;
        int nTypeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        int nTypeBluetoothCentral = getTypeURLSizeBluetoothIntercomForIndexSenaProduct().type;
        if (nTypeBluetoothCentral == 2) {
            return false;
        }

        if (isSMAIProtocol()) {
            return true;
        }

        if (nTypeProtocol == 1) {
            String protocolType = getTypeURLSizeProtocolForIndexSenaProduct().url;
            if (protocolType.equals("2")) {
                return false;
            }
            else if (protocolType.equals("3")) {
                return true;
            }
            else if (protocolType.equals("1")) {
                if (atData.supportedSF1Intercom()) {
                    return false;
                }
                return true;
            }
            return true;
        }
        return bRet;
    }

    /**
     * With mesh type 21 there is no grouping button. The slot shows reset-mesh when music sharing
     * is supported and the mic button otherwise.
     */
    public Drawable getDrawableGroupIntercom() {
        int typeMesh = getTypeURLSizeMeshIntercomForIndexSenaProduct().type;
        if (typeMesh == 21) {
            if (isSupportedMusicSharing()) {
                return getContext().getDrawable(R.drawable.selector_btn_mesh_bottom_reset_mesh);
            }
            return getContext().getDrawable(R.drawable.selector_btn_mic);
        }
        return getContext().getDrawable(R.drawable.selector_btn_mesh_grouping);
    }

    public boolean getPhoneControlAvailable() {
        int nTypeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;

        // SMAI products read the speed-dial control flag, where only 1 counts as available. All
        // other products ask atData.
        if (isSMAIProtocol()) {
            return smaiData.controlCommandSpeedDial == 1;
        }
        else {
            return atData.isPhoneControlAvailable();
        }
    }

    /**
     * For SMAI the count is the length of the speedDials array, or 0 while it is null. Other
     * products report atData.speedDialSize.
     */
    public int getPhoneCount() {
        if (isSMAIProtocol()) {
            if (smaiData.speedDials != null) {
                return smaiData.speedDials.length;
            }
            return 0;
        }
        return atData.speedDialSize;
    }

    /**
     * index must be within the speed-dial list of whichever protocol is active, or the assignment
     * throws. The progress trigger fires before anything is written in both paths. The display
     * name is stored after either path.
     */
    public void setSpeedDialPhoneNumber(int index, String phoneNumber, String username) {
        if (isSMAIProtocol()) {
            smaiData.speedDials[index].phoneNumber = phoneNumber;

            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);

            // The input-stream check and the expected receive type are set before writeData, so
            // they are already in place when the reply arrives.
            smaiData.startThreadInputStreamCheck();
            smaiData.dataReceiveType = 18;
            smaiData.writeData(18);
        }
        else {
            // indexSpeedDial is recorded only on this path.
            indexSpeedDial = index;

            atData.speedDial.set(index, phoneNumber);

            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
            atData.threadConnect.write(32);
        }
        setSpeedDialPhoneName(phoneNumber, username);
    }

    /**
     * This does something only for SMAI products. It repeats the send sequence of
     * setSpeedDialPhoneNumber without changing any entry, and is a no-op for other protocols.
     */
    public void setSpeedDialDataSet() {
        if (isSMAIProtocol()) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
            smaiData.startThreadInputStreamCheck();
            smaiData.dataReceiveType = 18;
            smaiData.writeData(18);
        }
    }
}
