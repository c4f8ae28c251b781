package com.cyteno.neo.data;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Message;
import com.cyteno.senaneomotorcycles.R;
import java.util.ArrayList;
import java.util.Random;
import java.util.zip.CRC32;

/**
 * Shared state for products, menus, SPM records and device aliases, plus the Bluetooth status and
 * auto-connect state reported through handler.
 */
public class SenaNeoData {

	public ArrayList<SenaNeoSenaProduct> senaProducts;
	public ArrayList<SenaNeoMenu> menus;
	public ArrayList<SenaNeoSPMRecord> spmRecords;

	public int indexSenaProduct;
	public int indexSenaProductFromSeries;

	public boolean ble;
	public String atInfoDeviceBDAddress;
	public SenaNeoBluetoothDevice bluetoothDevice;
	public ArrayList<SenaNeoAliasBluetoothDevice> aliasDevices;

	public SenaNeoATData atData;
	public SenaNeoSMAIData smaiData;

	public ArrayList<SenaNeoAliasBluetoothDevice> bluetoothDeviceAliasEdits;

	public int bluetoothStatus;
	public int bluetoothStatusOld;

	public int bluetoothAutoConnectStatus;
	public int bluetoothAutoConnectStatusOld;

	public ArrayList<SenaNeoBluetoothDevice> preconnectedDevices;
	public int indexPreconnectedDevice;
	public int latestProtocolBluetooth;
	public int protocolBluetoothAutoConnect;

	BluetoothAdapter bluetoothAdapter = null;

	public ThreadReadXMLWeb threadReadXMLWeb;

	Context context;

	public SenaNeoHandler handler;
	
	private class ThreadReadXMLWeb extends Thread {
		public void run() {
			String fileName = context.getResources().getString(R.string.xml_file_name_language);
			String uri = context.getResources().getString(R.string.xml_file_uri) + fileName;
			if (readXML(2, uri, fileName) == 1) {
				savePreferences();
				// 1004 is only sent after a successful read and save; 12 below is always sent.
				SenaNeoHandler.getSenaNeoHandler().triggerHandler(1004, null);
			}
			SenaNeoHandler.getSenaNeoHandler().triggerHandler(12, null);
			// Cleared when finished so startThreadReadXMLWeb can start a new read.
			threadReadXMLWeb = null;
		}
	};

	/**
	 * Old is only overwritten on a real change, so it always holds the previous distinct status.
	 * Any queued message 4 is dropped first, so at most one notification is pending and the
	 * handler reads the current status.
	 */
	public void setBluetoothAutoConnectStatus(int connectingStatus, boolean notify) {
		if (connectingStatus != bluetoothAutoConnectStatus) {
			bluetoothAutoConnectStatusOld = bluetoothAutoConnectStatus;
			bluetoothAutoConnectStatus = connectingStatus;
		}
		if (notify) {
			if (handler.hasMessages(4) ) {
				handler.removeMessages(4);
			}
			Message msg = handler.obtainMessage();
			msg.what = 4;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Same coalescing as the auto-connect status, using message 3.
	 */
	public void setBluetoothStatus(int btStatus, boolean notify) {
		if (btStatus != bluetoothStatus) {
			bluetoothStatusOld = bluetoothStatus;
			bluetoothStatus = btStatus;
		}
		if (notify) {
			if (handler.hasMessages(3) ) {
				handler.removeMessages(3);
			}
			Message msg = handler.obtainMessage();
			msg.what = 3;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Returns false with no state change when there is no adapter or it is off. A true result only
	 * means the profile proxy request was accepted; the connection itself is reported later to
	 * profileListener.
	 */
	public boolean connectToBluetoothDevice(int profileType) {
		if (bluetoothAdapter == null) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter == null) {
				return false;
			}
		}
		// check Bluetooth is enabled
		if (!bluetoothAdapter.isEnabled()) {
			return false;
		}

		// Any profile other than HEADSET or A2DP returns false with the status left at 1.
		setBluetoothAutoConnectStatus(1, false);

		if (profileType == BluetoothProfile.HEADSET) {
			setBluetoothAutoConnectStatus(1, false);
		} else if (profileType == BluetoothProfile.A2DP) {
			setBluetoothAutoConnectStatus(2, false);
		} else {
			return false;
		}

		if (bluetoothAdapter.getProfileProxy(context, profileListener, profileType) == true) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Advances auto-connect after a failed attempt. Status 2 tries A2DP and status 1 tries
	 * headset. Each device is first retried with the other protocol, then the next preconnected
	 * device is tried. Every synchronous doMaster failure recurses straight into the next step, so
	 * recursion depth grows with the number of devices.
	 */
	public void connectToBluetoothDeviceNextStep() {

		if (bluetoothAutoConnectStatus == 2) {

			if (protocolBluetoothAutoConnect == latestProtocolBluetooth) {
				// switch to the other protocol
				if (latestProtocolBluetooth == 1) {
					protocolBluetoothAutoConnect = 2;
				} else {
					protocolBluetoothAutoConnect = 1;
				}
				if (doMaster(1) == false) {
					connectToBluetoothDeviceNextStep();
				}
				return;
			}
			// A2DP list exhausted means status 8 and a notification.
			if (indexPreconnectedDevice < preconnectedDevices.size()-1) {
				indexPreconnectedDevice++;
				bluetoothDevice.deviceName = preconnectedDevices.get(indexPreconnectedDevice).deviceName;
				bluetoothDevice.setDeviceBDAddress(preconnectedDevices.get(indexPreconnectedDevice).deviceBDAddress);
				if (doMaster(1) == false) {
					connectToBluetoothDeviceNextStep();
				}
			} else {
				setBluetoothAutoConnectStatus(8, true);
			}

		} else if (bluetoothAutoConnectStatus == 1) {

			if (protocolBluetoothAutoConnect == latestProtocolBluetooth) {
				// switch to the other protocol
				if (latestProtocolBluetooth == 1) {
					protocolBluetoothAutoConnect = 2;
				} else {
					protocolBluetoothAutoConnect = 1;
				}
				if (doMaster(1) == false) {
					connectToBluetoothDeviceNextStep();
				}
				return;
			}
			// Moving to a new headset device restarts from the latest protocol, so the flip above
			// runs again for that device.
			if (indexPreconnectedDevice < preconnectedDevices.size()-1) {
				indexPreconnectedDevice++;
				protocolBluetoothAutoConnect = latestProtocolBluetooth;
				bluetoothDevice.deviceName = preconnectedDevices.get(indexPreconnectedDevice).deviceName;
				bluetoothDevice.setDeviceBDAddress(preconnectedDevices.get(indexPreconnectedDevice).deviceBDAddress);
				if (doMaster(1) == false) {
					connectToBluetoothDeviceNextStep();
				}

			} else {
				// Headset list exhausted means falling back to an A2DP attempt, and only if that
				// cannot start does it report status 8.
				initializeAsDeviceNotSelected();
				if (connectToBluetoothDevice(BluetoothProfile.A2DP)) {
					return;
				}
				setBluetoothAutoConnectStatus(8, true);
			}

		}

	}

	public void startThreadReadXMLWeb() {
		if (threadReadXMLWeb == null) {
			threadReadXMLWeb = new ThreadReadXMLWeb();
			threadReadXMLWeb.start();
		}
	}

	ThreadTryToConnectToBluetoothDeviceForMySpin threadTryToConnectToBluetoothDeviceForMySpin;

	public class ThreadTryToConnectToBluetoothDeviceForMySpin extends Thread {

		final private static int INTERVAL_TRIAL = 5000;
		private boolean cancelled  = false;

		/**
		 * Retries every 5000 ms while the auto-connect status stays 0. It exits once the status
		 * changes or cancel is called. The interrupt from cancel breaks the sleep and is absorbed
		 * by the catch.
		 */
		public void run() {
			cancelled = false;
			try {
				while(true) {
					sleep(INTERVAL_TRIAL);
					if (bluetoothAutoConnectStatus == 0 && cancelled == false) {
						getData().tryToConnectToBluetoothDevice(false);
					} else {
						return;
					}
				}
			} catch (Exception e) {
			}
		}

		public void cancel() {
			cancelled = true;
			interrupt();
		}
	};

	public void startThreadTryToConnectToBluetoothDeviceForMySpin() {
		if (threadTryToConnectToBluetoothDeviceForMySpin == null) {
			threadTryToConnectToBluetoothDeviceForMySpin = new ThreadTryToConnectToBluetoothDeviceForMySpin();
			threadTryToConnectToBluetoothDeviceForMySpin.start();
		}
		// If a connection is already in progress, the thread just started is cancelled at once.
		if (bluetoothAutoConnectStatus != 0) {
			stopThreadTryToConnectToBluetoothDeviceForMySpin();
		}
	}
	
	public void stopThreadTryToConnectToBluetoothDeviceForMySpin() {
		if (threadTryToConnectToBluetoothDeviceForMySpin != null) {
			threadTryToConnectToBluetoothDeviceForMySpin.cancel();
			threadTryToConnectToBluetoothDeviceForMySpin = null;
		}
	}

	/**************************************************************************************
	 * setDeviceNames
	 **************************************************************************************/
	public boolean setDeviceName(String newDeviceName) {
		// Protocol types 0 and 1 rename through the AT path; every other type uses SMAI.
		int protocolType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		if (protocolType != 0 && protocolType != 1) {
			try {
				// The name is put into the shared static before the checks, because writeData(4)
				// sends from that field.
				SenaNeoSMAICommand.bluetoothDevicName = newDeviceName;
				byte[] aDeviceNames = SenaNeoSMAICommand.bluetoothDevicName.getBytes("UTF-8");
				// The SMAI name must be 1 to 21 bytes in UTF-8, so multi-byte characters count
				// more than once. Any exception, including a null name, ends in a false return.
				if (aDeviceNames.length > 0 && aDeviceNames.length < 22) {
					if (bluetoothDevice.deviceName == null || bluetoothDevice.deviceName.equals(SenaNeoSMAICommand.bluetoothDevicName) == false) {
						smaiData.startThreadInputStreamCheck();
						smaiData.dataReceiveType = 4;
						smaiData.writeData(4);
						return true;
					}
				}
			} catch (Exception e) {
			}
		} else {
			if (newDeviceName != null && newDeviceName.length() > 0) {
				if (bluetoothDevice.deviceName.equals(newDeviceName) == false) {
					// The local name is updated even when it is too short to send. A 1 or 2
					// character name changes nothing on the device and returns false.
					bluetoothDevice.deviceName = newDeviceName;
					if (bluetoothDevice.deviceName.length() > 2) {
						atData.threadConnect.write(31);
						SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler
						(1003, null);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**************************************************************************************
	 * getIndexOfMenusWithID
	 **************************************************************************************/
	public int getIndexOfMenusWithID(String id) {
		if (id != null && id.length() >= 1) {
			int i = 0;
			while (i < menus.size()) {
				if (menus.get(i).id.equals(id) == true) {
					return i;
				}
				i++;
			}
		}
		return -1;
	}

	public String getNameOfMenusWithID(String id) {
		int index = getIndexOfMenusWithID(id);
		if (index > -1 && index < menus.size()) {
			return menus.get(index).name;
		}
		return null;
	}

	public String getShortNameOfMenusWithID(String id) {
		int index = getIndexOfMenusWithID(id);
		if (index > -1 && index < menus.size()) {
			return menus.get(index).shortName;
		}
		return null;
	}

	/**************************************************************************************
	 * getIndexOfproductMenusWithID
	 **************************************************************************************/
	public int getIndexOfProductMenusWithID(String id, int index) {
		// id null or empty gives -1. index must be a valid product position or get throws.
		if (id != null && id.length() >= 1) {
			int i = 0;
			while (i < senaProducts.get(index).productMenus.size()) {
				if (senaProducts.get(index).productMenus.get(i).id.equals(id) == true) {
					return i;
				}
				i++;
			}
		}
		return -1;
	}

	public int getIndexOfProductMenusWithIDForIndexSenaProductFromSeries(String id) {
		return getIndexOfProductMenusWithID(id, indexSenaProductFromSeries);
	}

	public int getIndexOfProductMenusWithIDForIndexSenaProduct(String id) {
		return getIndexOfProductMenusWithID(id, indexSenaProduct);
	}

	/**
	 * Replaces the record's device with a new one built from the current product and connection.
	 * productCode takes the first of productIDs, which must not be empty.
	 */
	public void setSPMDeviceFromBluetoothDevice(SenaNeoSPMRecord record) {
		getData();
		record.spmDevice = new SenaNeoSPMDevice();
		record.spmDevice.setDeviceBDAddress(atInfoDeviceBDAddress);
		record.spmDevice.productCode = senaProducts.get(indexSenaProduct).productIDs.get(0);
		record.spmDevice.productID = senaProducts.get(indexSenaProduct).productID;
		record.spmDevice.productName = senaProducts.get(indexSenaProduct).productName;
		record.spmDevice.deviceName = bluetoothDevice.deviceName;
		record.spmDevice.ble = ble;
		record.spmDevice.changed = (boolean) false;
	}

	public int getIndexProductMenuWithMenuID(String menuID, int senaProductIndex) {
		int index = getIndexOfProductMenusWithID(menuID, senaProductIndex);
		return index;
	}

	/**
	 * Records are matched by atInfoDeviceBDAddress, not by bluetoothDevice.
	 */
	public int getSPMRecordIndexForBluetoothDevice() {
		getData();
		for (int i=0; i < spmRecords.size(); i++) {
			SenaNeoSPMRecord record = spmRecords.get(i);
			if (record.spmDevice.equalsWith(atInfoDeviceBDAddress)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * An empty address never matches and gives -1, and a null address throws. Only the first match
	 * is returned.
	 */
	public static int getIndexOfDeviceWithBDAddressInAliasDevices(String bdAddress, ArrayList<SenaNeoAliasBluetoothDevice> aliasDevices) {
		if (bdAddress.isEmpty() == true) {
			return -1;
		}
		for (int i=0; i < aliasDevices.size(); i++) {
			if (bdAddress.equals(aliasDevices.get(i).deviceBDAddress)) {
				return i;
			}
		}
		return -1;
	}
	
	/**************************************************************************************
	 * getBluetoothDeviceName
	 ***************************************************************************************/
	public String getBluetoothDeviceName(SenaNeoSPMDevice device) {
		// If the lookup only yielded the address digits, the record's own stored name is
		// preferred.
		String name = getBluetoothDeviceName(new SenaNeoBluetoothDevice(device.deviceBDAddress, device.deviceName));
		if (name.equalsIgnoreCase(SenaNeoBluetoothDevice.getLast4DigitsFromBDAddress(device.deviceBDAddress))) {
			name = device.deviceName;
		}
		return name;
	}

	public String getBluetoothDeviceName(SenaNeoSMAIBluetoothIntercomPairedDeviceEdit device) {
		String name = getBluetoothDeviceName(new SenaNeoBluetoothDevice(device.deviceBDAddress, device.deviceName));
		if (name.equalsIgnoreCase(SenaNeoBluetoothDevice.getLast4DigitsFromBDAddress(device.deviceBDAddress))) {
			name = device.deviceName;
		}
		return name;
	}

	/**
	 * The "unknown" placeholder is turned into the last four digits of the BD address.
	 */
	public String getBluetoothDeviceName(SenaNeoBluetoothDevice device) {
		String name = getBluetoothDeviceNameIncludingAlias(device, true);
		if (name.equalsIgnoreCase(getContext().getResources().getString(R.string.unknown))) {
			name = SenaNeoBluetoothDevice.getLast4DigitsFromBDAddress(device.deviceBDAddress);
		}
		return name;
	}

	/**
	 * Takes the last four characters; "00:11:22:33:44:55" gives "4:55". Addresses shorter than
	 * four characters throw.
	 */
	public String getBluetoothDeviceNameForEmpty(String bdAddress) {
		return bdAddress.substring(bdAddress.length() - 4);
	}

	public int getBluetoothIntercomDevicesCount() {
		if (isSMAIProtocol()) {
			return smaiData.bluetoothIntercomPairedDevices.length;
		} else {
			return atData.pairingListIntercomDevices.size();
		}
	}

	/**
	 * Only SMAI has a second intercom list; other protocols report 0.
	 */
	public int getBluetoothIntercomDevices2Count() {
		if (isSMAIProtocol()) {
			return smaiData.bluetoothIntercom2PairedDevices.length;
		}
		return 0;
	}

	/**
	 * A pending edit for the same address takes priority over the stored name. An empty edit
	 * alias, or a NullPointerException along the way, falls back to getBluetoothDeviceName.
	 */
	public String getBluetoothDeviceNameAtAliasEdits(SenaNeoBluetoothDevice device) {
		try {
			if (bluetoothDeviceAliasEdits.isEmpty() == false) {
				for (int i=0; i < bluetoothDeviceAliasEdits.size(); i++) {
					if (bluetoothDeviceAliasEdits.get(i).deviceBDAddress.equals(device.deviceBDAddress)) {
						String alias = bluetoothDeviceAliasEdits.get(i).deviceAlias;
						if (alias == null || alias.length() < 1) {
							alias = getBluetoothDeviceName(device);
						}
						return alias;
					}
				}
			}
		} catch (NullPointerException e) {}
		return getBluetoothDeviceName(device);
	}

	public String getBluetoothDeviceNameIncludingAlias(SenaNeoBluetoothDevice bluetoothDevice, boolean checkAlias) {
		return getBluetoothDeviceNameIncludingAliasIncludingTested(bluetoothDevice, checkAlias, false);
	}

	/**
	 * A non-empty alias wins, then the tested name when requested, then the device name, then the
	 * last four characters of the address.
	 */
	public String getBluetoothDeviceNameIncludingAliasIncludingTested(SenaNeoBluetoothDevice bluetoothDevice, boolean checkAlias, boolean checkTestedName) {
		String testedDeviceName = null;
		String deviceAlias = null;
		// Priority: alias, then tested device name, then device name, then the last 4 digits of the BD address
		if (checkAlias == true) {
			deviceAlias = getAliasWithBluetoothDevice(bluetoothDevice);
		}
		if (deviceAlias != null && deviceAlias.length() >= 1) {
			return deviceAlias;
		} else if (checkTestedName == true) {
			testedDeviceName = atData.getTestedDeviceNameWithBDAddress(bluetoothDevice); 
			if (testedDeviceName == null || testedDeviceName.length() < 1) {
				if (bluetoothDevice.deviceName == null || bluetoothDevice.deviceName.length() < 1) {
					return getBluetoothDeviceNameForEmpty(bluetoothDevice.deviceBDAddress);
				} else {
					return bluetoothDevice.deviceName;
				}
			} else {
				return testedDeviceName;
			}
		} else if (bluetoothDevice.deviceName == null || bluetoothDevice.deviceName.length() < 1) {
			return getBluetoothDeviceNameForEmpty(bluetoothDevice.deviceBDAddress);
		} else {
			return bluetoothDevice.deviceName;
		}
	}

	public int getIndexOfAliasDeviceWithBDAddress(String bdAddress) {
		return getIndexOfDeviceWithBDAddressInAliasDevices(bdAddress, aliasDevices);
	}

	public int getIndexOfAliasDeviceWithBluetoothDevice(SenaNeoBluetoothDevice bluetoothDevice) {
		return getIndexOfDeviceWithBDAddressInAliasDevices(bluetoothDevice.deviceBDAddress, aliasDevices);
	}

	public String getAliasWithBDAddress(String bdAddress) {
		int index = getIndexOfAliasDeviceWithBDAddress(bdAddress);
		if (index == -1) {
			return "";
		} else {
			return aliasDevices.get(index).deviceAlias;
		}
	}

	/**
	 * With no stored alias, SMAI uses its saved device names and other protocols use the device
	 * name. Both fall back to the "unknown" string, which callers compare against.
	 */
	public String getAliasWithBluetoothDevice(SenaNeoBluetoothDevice bluetoothDevice) {
		int index = getIndexOfAliasDeviceWithBluetoothDevice(bluetoothDevice);
		if (index == -1) {
			if (isSMAIProtocol()) {
				return smaiData.getNameBluetoothDevicesSavedWithBDAddress(
						bluetoothDevice.deviceBDAddress, getContext().getResources().getString(R.string.unknown));
			} else if (bluetoothDevice.deviceName == null || bluetoothDevice.deviceName.length() < 1) {
				return getContext().getResources().getString(R.string.unknown);
			} else {
				return bluetoothDevice.deviceName;
			}
		} else {
			return aliasDevices.get(index).deviceAlias;
		}
	}

	/**
	 * Removes only the first entry with a matching address.
	 */
	public void deleteAliasWithBDAddress(SenaNeoBluetoothDevice bluetoothDevice) {
		for (int i=0; i < aliasDevices.size(); i++) {
			if (aliasDevices.get(i).deviceBDAddress.equals(bluetoothDevice.deviceBDAddress)) {
				aliasDevices.remove(i);
				return;
			}
		}
	}
	/**************************************************************************************
	 * setBluetoothDeviceNameAtAliasEdits();
	 * setAliasNameFromAliasEdits();
	 * setAliasOfSPMDeviceToAliasDevices();
	 * setAliasOfBluetoothDeviceToAliasDevices();
	 **************************************************************************************/
	public void setBluetoothDeviceNameAtAliasEdits(SenaNeoBluetoothDevice bluetoothDevice, String newName) {
		int i=0;
		for (i=0; i < bluetoothDeviceAliasEdits.size(); i++) {
			SenaNeoAliasBluetoothDevice device = bluetoothDeviceAliasEdits.get(i);
			int res = bluetoothDevice.deviceBDAddress.compareTo(device.deviceBDAddress);
			if (res == 0) {
				device.copyWith(bluetoothDevice);
				device.deviceAlias = newName;
				return;
			}
			if (res < 0) {
				break;
			}
		}
		SenaNeoAliasBluetoothDevice newAlias = new SenaNeoAliasBluetoothDevice();
		newAlias.copyWith(bluetoothDevice);
		newAlias.deviceAlias = newName;
		bluetoothDeviceAliasEdits.add(i, newAlias);
	}

	/**
	 * Commits each pending edit with a non-empty alias into aliasDevices. All edits are then
	 * cleared, so empty ones are discarded.
	 */
	public void setAliasNameFromAliasEdits() {
		for (int i=0; i < bluetoothDeviceAliasEdits.size(); i++) {
			if (bluetoothDeviceAliasEdits.get(i).deviceAlias != null && bluetoothDeviceAliasEdits.get(i).deviceAlias.length() >= 1) {
				setAliasOfBluetoothDeviceToAliasDevices(bluetoothDeviceAliasEdits.get(i), bluetoothDeviceAliasEdits.get(i).deviceAlias);
			}
		}
		bluetoothDeviceAliasEdits.clear();
	}

	public int setAliasOfSPMDeviceToAliasDevices(SenaNeoSPMDevice deviceFrom, String newAlias) {
		return setAliasOfBluetoothDeviceToAliasDevices(new SenaNeoBluetoothDevice(deviceFrom.deviceBDAddress, deviceFrom.deviceName), newAlias);
	}
	
	/**
	 * Keeps aliasDevices sorted by ascending BD address: an exact match is updated in place,
	 * otherwise the new entry goes in before the first larger address, or at the end. This relies
	 * on the list already being sorted. For example, with "AA" and "CC" stored, "BB" stops at
	 * index 1 and is inserted there. Returns the index of the entry.
	 */
	public int setAliasOfBluetoothDeviceToAliasDevices(SenaNeoBluetoothDevice bluetoothDevice, String newAlias) {
		int i=0;
		for (i=0; i < aliasDevices.size(); i++) {
			SenaNeoAliasBluetoothDevice aliasDevice = aliasDevices.get(i);
			int res = bluetoothDevice.deviceBDAddress.compareTo(aliasDevice.deviceBDAddress);
			if (res == 0) {
				aliasDevice.copyWith(bluetoothDevice);
				aliasDevice.deviceAlias = newAlias;
				return i;
			}
			if (res < 0) {
				break;
			}
		}
		SenaNeoAliasBluetoothDevice newAliasDevice = new SenaNeoAliasBluetoothDevice();
		newAliasDevice.copyWith(bluetoothDevice);
		newAliasDevice.deviceAlias = newAlias;
		aliasDevices.add(i, newAliasDevice);
		return i;
	}

	/**************************************************************************************
	 * getIndexOfSenaUtilMenusWithID
	 **************************************************************************************/
	public static int getIndexOfSenaUtilMenusWithID(String id, ArrayList<SenaNeoMenu> _menus) {
		if (id != null && id.length() >= 1) {
			int i = 0;
			while (i < _menus.size()) {
				if (_menus.get(i).id.equals(id) == true) {
					return i;
				}
				i++;
			}
		}
		return -1;
	}

	/**************************************************************************************
	 * generateOTAFileID
	 **************************************************************************************/
	public static int generateOTAFileID() {
		Random generator = new Random();
		return generator.nextInt(10000);
	}

	/**
	 * CRC32 covers the whole firmwareData array. The unsigned 32-bit result fits in the Long, from
	 * 0 to 4294967295.
	 */
	public Long generateOTAFileCRC() {
		CRC32 crc32 = new CRC32();
		crc32.update(smaiData.firmwareData);
		return crc32.getValue();
	}

}
