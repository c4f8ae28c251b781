package com.cyteno.neo.data;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Message;
import com.cyteno.senaneomotorcycles.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

public class SenaNeoData {

	Context context;

	//region XML Data
	public ArrayList<SenaNeoSenaProduct> senaProducts;
	//endregion

	//region Device Data
	public SenaNeoATData atData;
	public SenaNeoSMAIData smaiData;

	
	public int protocolBluetoothAutoConnect; 
	public int bluetoothAutoConnectStatus;
	public SenaNeoHandler handler;
	//endregion
	
	//region Paring List
	public ArrayList<SenaNeoSPMRecord> spmRecords;
	public boolean spmList1Selected; // Pairing List 1
	public boolean spmList2Selected;
	public boolean spmList3Selected;
	public int spmRecordIndex;
	//endregion
	
	//region Bluetooth
	BluetoothAdapter bluetoothAdapter = null;
	//endregion
	
	//region Observer Setting
	public int indexSenaProduct;
	public SenaNeoDeviceSettingCategory deviceSettingCategoryStatus;
	//endregion
	
	public ThreadMaster threadMaster;

	/**
	 * Opens an RFCOMM socket to the given address. On success it hands the connected socket to the
	 * AT or SMAI data, depending on protocolBluetoothAutoConnect. On any failure it closes the
	 * socket and reports through closeMaster.
	 */
	private class ThreadMaster extends Thread {
		String m_slave_address = null;
		BluetoothDevice m_device = null;
		BluetoothSocket m_socket = null;
		int m_call_again = 0;

		public ThreadMaster(String addr, int nTry) {
			super();

			m_slave_address = addr;
			m_call_again = nTry;
		}

		@Override
		public void run() {
			try{
				m_device = bluetoothAdapter.getRemoteDevice(m_slave_address);
				m_socket = m_device.createRfcommSocketToServiceRecord(m_uuid);
				// Blocks until the link is up or fails, which is why this runs on its own thread.
				m_socket.connect();
			}catch(Exception e){
				e.printStackTrace();
				try{
					if(m_socket != null){
						m_socket.close();
						m_socket = null;
					}
				}catch(Exception ex){
					;
				}
				closeMaster();
				return;
			}

			if (m_socket == null) {
				closeMaster();
			} else {
				// Only 1 selects the AT protocol; every other value goes to SMAI.
				if(protocolBluetoothAutoConnect == 1) {
					atData.startThreadConnect(m_socket);
				}else{
					smaiData.startThreadConnect(m_socket);
				}
			}
		}

		/**
		 * Clears threadMaster first so a new attempt can start. Each failure spends one retry:
		 * with nTry 3 the handler gets what 1 carrying "2". With nTry 0 it triggers code 2
		 * instead.
		 */
		public void closeMaster() {
			threadMaster = null;
			if (m_call_again > 0) {
				m_call_again--;
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = "" + m_call_again;
				handler.sendMessage(msg);
			}else{
				handler.triggerHandler(2, null);
			}
		}

		/**
		 * Closing the socket from another thread makes a blocking connect() throw, so run then
		 * ends through closeMaster.
		 */
		public void cancel() {
			try {
				BluetoothSocket tmp = m_socket;
				m_socket = null;
				if (tmp != null) {
					tmp.close();
				}
			} catch (IOException e) {
			}
		}

	}

	/**
	 * Standard Serial Port Profile service UUID.
	 */
	private static UUID m_uuid    =
			UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * indexSenaProduct must be a valid index into senaProducts. Returns the list position, or -1.
	 */
	public int getIndexOfMenusWithId(String deviceMenuID) {
		for (int i = 0; i < senaProducts.get(indexSenaProduct).productMenus.size(); ++i) {
			if (senaProducts.get(indexSenaProduct).productMenus.get(i).id.equals(deviceMenuID)) {
				return i;
			}
		}
		return -1;
	}
	public int getSenaDeviceMenuIndexSelectedWithId(String categoryID) {
        return getIndexOfMenusWithId(categoryID);
    }
	/**
	 * Matches on indexMenus, not list position. Returns -1 for an out-of-range product index or a
	 * categoryIndex of -1.
	 */
	public int getSenaDeviceMenuIndexSelectedWithMenuIndex(int categoryIndex) {
		if (indexSenaProduct > -1 && indexSenaProduct < senaProducts.size()) {
			if (categoryIndex != -1) {
				for (int i = 0; i < senaProducts.get(indexSenaProduct).productMenus.size(); ++i) {
					if (categoryIndex == senaProducts.get(indexSenaProduct).productMenus.get(i).indexMenus) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Expects at least two comma-separated fields. For "12,3" it returns the index of the value
	 * whose userPSKey is 12. A single field returns -1.
	 */
	public int getStatusValueIndex(String stringByte) {
		String[] myArray  = stringByte.split(",");
		int userPSKey = -1;
		if ( myArray.length > 1 ) {

			try {
				userPSKey = Integer.parseInt(myArray[0]);
			}catch (Exception e) {
			}
			for (int i = 0; i < deviceSettingCategoryStatus.values.size(); ++i) {
				if (userPSKey == deviceSettingCategoryStatus.values.get(i).userPSKey) {
					return i;
				}
			}
		}
		return -1;
	}


	//region Handle String
	public byte[] hexToBytes(String hexString) {
		int len = hexString.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
					+ Character.digit(hexString.charAt(i+1), 16));
		}
		return data;
	}

	// mode 1: internal files directory, otherwise external files directory
	public boolean existFileWithName(String fileName, int mode) {
		if (fileName != null && fileName.length() >= 1) {
			File file = null;
			if (mode == 1) {
				file = getContext().getFileStreamPath(fileName);
			} else {
				file = new File(getContext().getExternalFilesDir(null), fileName);
			}
			if (file != null && file.exists()) {
				return true;
			}
		}
		return false;
	}

	// mode 1: copy from assets, mode 2: download from filePath; locationSave 1: internal, otherwise external storage
	public boolean createFileFrom(int mode, String filePath, int locationSave) {
		if (mode == 1 || mode == 2) {
			if (filePath == null || filePath.length() < 1) {
				return false;
			}
			String fileName = getFileNameFromURL(filePath);
			if (fileName == null || fileName.length() < 1) {
				return false;
			}

			File file = null;
			if (locationSave == 1) {
				file = getContext().getFileStreamPath(fileName);
			} else {
				file = new File(getContext().getExternalFilesDir(null), fileName);
			}
			// An existing file counts as success and is never copied again.
			if (file == null || file.exists()) {
				return true;
			}

			BufferedInputStream in = null;
			BufferedOutputStream out = null;
			boolean result = false;
			try {
				if (mode == 1) {
					// Get from asset
					AssetManager assetManager = getContext().getResources().getAssets();
					InputStream inputStream = assetManager.open(fileName);
					in = new BufferedInputStream(inputStream);
				} else {
					// Download from internet if no network, return
					if (networkConnected() == false) {
						return false;
					}
					URL url = new URL(filePath);
					in = new BufferedInputStream(url.openStream());
				}
				file.createNewFile();
				File path = locationSave == 1 ? getContext().getFilesDir() : getContext().getExternalFilesDir(null);
				out = new BufferedOutputStream(new FileOutputStream(path + "/" + fileName));
				byte data[] = new byte[1024];
				int count;

				while ((count = in.read(data, 0, 1024)) != -1) {
					out.write(data, 0, count);
				}
				// Set only after the whole stream is copied; any exception leaves it false.
				result = true;

			} catch (Exception e) {
			}
			finally {
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
				}
			}
			return result;
		}
		return false;
	}
	//endregion

	public class ThreadTryToConnectToBluetoothDeviceForMySpin extends Thread
	{

		private boolean cancelled = false;
		private static final int INTERVAL_TRIAL = 5000;

		public void run() {
			cancelled = false;
			try
			{
				// Ends once cancelled, or once bluetoothAutoConnectStatus leaves 0. Interrupting
				// the sleep throws, which also ends the thread.
				while (cancelled == false)
				{
					sleep(INTERVAL_TRIAL);
					if (bluetoothAutoConnectStatus == 0 && cancelled == false)
					{
						SenaNeoData.getData().tryToConnectToBluetoothDevice(false);
					}
					else
						return;

				}
			}catch (Exception e)
			{
				return;
			}
		}

		public void cancel()
		{
			cancelled = true;
			this.interrupt();
		}
	}
	
	/**
	 * Also true when the current record's pairing list is empty.
	 */
	public boolean isEmptySPMRecordDeivces() {
		for (int i = 0; i < spmRecords.get(spmRecordIndex).pairingList.size(); ++i) {
			if (!spmRecords.get(spmRecordIndex).pairingList.get(i).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * At most one flag stays set; an index outside 0–2 clears all three.
	 */
	public void setSPMRecordPairingListSeledted(int index) {
		spmList1Selected = false;
		spmList2Selected = false;
		spmList3Selected = false;

		if (index == 0) {
			spmList1Selected = true;
		} else if (index == 1) {
			spmList2Selected = true;
		} else if (index == 2) {
			spmList3Selected = true;
		}
	}

	//region SPM Record and Pairing List
	public void syncSPMRecordsAndPairingList() {
		if (isSMAIProtocol()) {
			smaiData.syncSPMRecordsAndPairingList();
		} else {
			atData.syncSPMRecordsAndPairingList();
		}
	}
	public void syncSPMRecordsAndPairingList(boolean isGettedComplete) {
		if (isSMAIProtocol()) {
			smaiData.syncSPMRecordsAndPairingList(isGettedComplete);
		} else {
			atData.syncSPMRecordsAndPairingList(isGettedComplete);
		}
	}
	//endregion

	public ThreadReadXMLWeb threadReadXMLWeb;
	private class ThreadReadXMLWeb extends Thread
	{
		public void run()
		{
			String xmlFileName = context.getResources().getString(R.string.xml_file_name_language);
			String strPath	= context.getResources().getString(R.string.xml_file_uri) + xmlFileName;
			// Trigger 1004 follows only a result of 1, while 12 is always sent.
			int result = readXML(2, strPath, xmlFileName);
			if (result == 1)
			{
				savePreferences();
				SenaNeoHandler.getSenaNeoHandler().triggerHandler(1004, null);
			}
			SenaNeoHandler.getSenaNeoHandler().triggerHandler(12, null);
			threadReadXMLWeb = null;
		}
	}

}
