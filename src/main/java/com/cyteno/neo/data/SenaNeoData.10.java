package com.cyteno.neo.data;
import android.content.Context;
import android.content.SharedPreferences;
import com.cyteno.senaneomotorcycles.R;
import java.util.ArrayList;

/**
 * Shared state for the connected unit: the selected product, its versions, and the OTA lists. It
 * also holds the device address lists that are saved in SharedPreferences.
 */
public class SenaNeoData {
	public SenaNeoBluetoothDevice bluetoothDevice = null;
	public int unitLanguageType = 0;

	public ArrayList<SenaNeoSenaProduct> senaProducts = null;
	public int indexSenaProduct = 0;

	public SenaNeoATData atData = null;
	public SenaNeoSenaDeviceVersion bluetoothDeviceVersion = null;	// Firmware version
	public SenaNeoSimpleVersion vpVersion = null;
	public SenaNeoSimpleVersion meshVersion = null;

	public int destUnitLanguageType = 0;
	Context context = null;

	public ArrayList<String> connectedDeviceBDAddresses = null;

	public int otaSize = 0;
	public ArrayList<String> otaUrlList = null;
	public ArrayList<Integer> otaSizeList = null;
	public ArrayList<String> otaSupportedDevices = null;

	public ArrayList<String> lawAgreedDeviceBDAddresses = null;
	public ArrayList<String> alexaShowedDeviceBDAddresses = null;

	public ArrayList<SenaNeoDeviceSettingAction> deviceSettingActions = null;

	public int volumeSeekBarSkipCount = 3;	// volume up/down interval(send tick)
	public int volumeSeekBarCount = 0;		// volume up/down interval(move tick)
	public boolean volumeSeekBarSet = false;	// volume up or down set

	/**
	 * Universal intercom values are only defined for protocol type 1. All other types read as 0.
	 */
	public int getUniversalVolume()
	{
		int value = 0;

		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == 1)
		{
			value = atData.volumeUniversalIntercomCurrent;
		}

		return value;
	}

	public int getMaxUniversalVolume( )
	{
		int value = 0;

		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == 1)
		{
			value = atData.volumeUniversalIntercomMax;
		}

		return value;
	}

	public int getMinUniversalVolume( )
	{
		int value = 0;

		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == 1)
		{
			value = atData.volumeUniversalIntercomMin;
		}

		return value;
	}

	/**
	 * At the maximum, the level is pinned and nothing is sent, and volumeUniversalIntercomCurrent
	 * is left unchanged. The current value is updated before the write, which sends the new level.
	 */
	public void setSeekUpUniversalVolume( )
	{
		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == 1)
		{
			if (atData.volumeUniversalIntercom + 1 > atData.volumeUniversalIntercomMax)
			{
				atData.volumeUniversalIntercom = atData.volumeUniversalIntercomMax;
			}
			else
			{
				atData.volumeUniversalIntercom = atData.volumeUniversalIntercom + 1;
				atData.volumeUniversalIntercomCurrent = atData.volumeUniversalIntercom;

				atData.threadConnect.write(1009);
			}
		}

	}

	/**
	 * At the minimum, the level is pinned and nothing is sent. Only a real step updates the
	 * current value and writes it.
	 */
	public void setSeekDownUniversalVolume( )
	{
		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == 1)
		{
			if (atData.volumeUniversalIntercom - 1 < atData.volumeUniversalIntercomMin)
			{
				atData.volumeUniversalIntercom = atData.volumeUniversalIntercomMin;
			}
			else
			{
				atData.volumeUniversalIntercom = atData.volumeUniversalIntercom - 1;
				atData.volumeUniversalIntercomCurrent = atData.volumeUniversalIntercom;

				atData.threadConnect.write(1009);
			}
		}
	}

	/**
	 * A negative value marks the end of a drag: the last level is sent only if the latest move
	 * tick did not already send it. Otherwise the level is min plus value, clamped to [min, max],
	 * and is sent only when volumeSeekBarCount is a multiple of volumeSeekBarSkipCount. For
	 * example, with the default 3, ticks 0, 3 and 6 are sent. With min 2, max 10 and value 12, the
	 * result 14 is clamped to 10.
	 */
	public void setBackgroundVolume( int value )
	{
		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == 1)
		{
			if( value < 0 )
			{
				if( volumeSeekBarSet == false )
				{
					try {
						atData.volumeBackground = atData.volumeBackgroundCurrent;
						atData.threadConnect.write(1008);
					} catch (Exception e) {
					}
				}
			}
			else
			{
				atData.volumeBackgroundCurrent = atData.volumeBackgroundMin + value;
				if( atData.volumeBackgroundCurrent < atData.volumeBackgroundMin )
				{
					atData.volumeBackgroundCurrent = atData.volumeBackgroundMin;
				}
				else if( atData.volumeBackgroundCurrent > atData.volumeBackgroundMax )
				{
					atData.volumeBackgroundCurrent = atData.volumeBackgroundMax;
				}

				// volumeSeekBarSet records whether this tick was sent, so the release step knows
				// if one final write is still owed.
				if( (volumeSeekBarCount % volumeSeekBarSkipCount) == 0 )
				{
					volumeSeekBarSet = true;
					try {
						atData.volumeBackground = atData.volumeBackgroundCurrent;
						// Write failures are swallowed, so the on-screen level can differ from the
						// unit's level.
						atData.threadConnect.write(1008);
					} catch (Exception e) {
					}
				}
				else
				{
					volumeSeekBarSet = false;
				}
			}
		}
	}


	/**
	 * Returns the shown level (volumeBackgroundCurrent), not the last level sent, or 0 for
	 * protocol types other than 1.
	 */
	public int getBackgroundVolume( )
	{
		int value = 0;

		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == 1)
		{
			value = atData.volumeBackgroundCurrent;
		}

		return value;
	}

	public int getMaxBackgroundVolume( )
	{
		int value = 0;

		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == 1)
		{
			value = atData.volumeBackgroundMax;
		}

		return value;
	}

	public int getMinBackgroundVolume( )
	{
		int value = 0;

		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == 1)
		{
			value = atData.volumeBackgroundMin;
		}

		return value;
	}

	/**
	 * Steps by one within [min, max] and sends only when the level actually changed.
	 */
	public void setSeekUpBackgroundVolume( )
	{
		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == 1)
		{
			if (atData.volumeBackground + 1 > atData.volumeBackgroundMax)
			{
				atData.volumeBackground = atData.volumeBackgroundMax;
			}
			else
			{
				atData.volumeBackground = atData.volumeBackground + 1;
				atData.volumeBackgroundCurrent = atData.volumeBackground;

				atData.threadConnect.write(1008);
			}
		}
	}

	public void setSeekDownBackgroundVolume( )
	{
		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == 1)
		{
			if (atData.volumeBackground - 1 < atData.volumeBackgroundMin)
			{
				atData.volumeBackground = atData.volumeBackgroundMin;
			}
			else
			{
				atData.volumeBackground = atData.volumeBackground - 1;
				atData.volumeBackgroundCurrent = atData.volumeBackground;

				atData.threadConnect.write(1008);
			}
		}
	}

	/**
	 * Rebuilds otaUrlList in the order firmware, voice prompt, mesh, skipping null URLs. Any OTA
	 * type other than "0", "1" or "2" leaves the list empty. otaSize is set to the count, and the
	 * method returns true only if at least one URL was found.
	 */
	public boolean getOTAUrl( )
	{
		boolean value = false;
		String otaType = getTypeURLSizeOTAForIndexSenaProduct().url;

		otaUrlList = new ArrayList<String>();

		switch (otaType) {
			case "0":
			{

				// For type "0", the firmware package is indexed by destUnitLanguageType, so a
				// language change alone also selects it.
				if( (bluetoothDeviceVersion.compare(senaProducts.get(indexSenaProduct).latestVersion, true) < 0 || unitLanguageType != destUnitLanguageType)
						&& !senaProducts.get(indexSenaProduct).packages.isEmpty()
						&& senaProducts.get(indexSenaProduct).packages.size() > 0 )
				{
					String strUrl = senaProducts.get(indexSenaProduct).packages.get(destUnitLanguageType).url;
					if( strUrl != null ) otaUrlList.add( strUrl );
				}
			}
			break;

			case "1":
			{
				if( bluetoothDeviceVersion.compare(senaProducts.get(indexSenaProduct).latestVersion, true) < 0
						&& !senaProducts.get(indexSenaProduct).packages.isEmpty()
						&& senaProducts.get(indexSenaProduct).packages.size() > 0 )
				{
					String strUrl = senaProducts.get(indexSenaProduct).packages.get(0).url;
					if( strUrl != null ) otaUrlList.add( strUrl );
				}

				// && binds tighter than ||, so a language change alone selects the voice prompt
				// package, even when vpVersion is empty.
				if( (vpVersion.isEmpty() == false && vpVersion.compare(senaProducts.get(indexSenaProduct).latestVPVersion, true) < 0 || unitLanguageType != destUnitLanguageType)
						&& !senaProducts.get(indexSenaProduct).vpPackages.isEmpty()
						&& senaProducts.get(indexSenaProduct).vpPackages.size() > 0 )
				{
					String strUrl = senaProducts.get(indexSenaProduct).vpPackages.get(destUnitLanguageType).url;
					if( strUrl != null ) otaUrlList.add( strUrl );
				}
			}
			break;

			case "2":
			{
				if( bluetoothDeviceVersion.compare(senaProducts.get(indexSenaProduct).latestVersion, true) < 0
						&& !senaProducts.get(indexSenaProduct).packages.isEmpty()
						&& senaProducts.get(indexSenaProduct).packages.size() > 0 )
				{
					String strUrl = senaProducts.get(indexSenaProduct).packages.get(0).url;
					if( strUrl != null ) otaUrlList.add( strUrl );
				}

				if( (vpVersion.isEmpty() == false && vpVersion.compare(senaProducts.get(indexSenaProduct).latestVPVersion, true) < 0 || unitLanguageType != destUnitLanguageType)
						&& !senaProducts.get(indexSenaProduct).vpPackages.isEmpty()
						&& senaProducts.get(indexSenaProduct).vpPackages.size() > 0 )
				{
					String strUrl = senaProducts.get(indexSenaProduct).vpPackages.get(destUnitLanguageType).url;
					if( strUrl != null ) otaUrlList.add( strUrl );
				}

				if( meshVersion.isEmpty() == false && meshVersion.compare(senaProducts.get(indexSenaProduct).latestMeshVersion, true) < 0
						&& !senaProducts.get(indexSenaProduct).meshPackages.isEmpty()
						&& senaProducts.get(indexSenaProduct).meshPackages.size() > 0 )
				{
					String strUrl = senaProducts.get(indexSenaProduct).meshPackages.get(0).url;
					if( strUrl != null ) otaUrlList.add( strUrl );
				}
			}
			break;
		}

		otaSize = otaUrlList.size();
		if (otaSize > 0 ) {
			value = true;
		}

		return value;
	}

	/**
	 * Starts a new otaSizeList on every call. Both switches below append to that same list.
	 */
	public void getOTASize( )
	{
		String otaType = getTypeURLSizeOTAForIndexSenaProduct().url;

		otaSizeList = new ArrayList<Integer>();

		switch (otaType) {
			case "0":
			{
				if( bluetoothDeviceVersion.compare(senaProducts.get(indexSenaProduct).latestVersion, true) < 0 )
				{
					int size = senaProducts.get(indexSenaProduct).packages.get(0).size;
					otaSizeList.add( size );
				}
			}
			break;

			case "1":
			{
				if( (vpVersion.isEmpty() == false && vpVersion.compare(senaProducts.get(indexSenaProduct).latestVPVersion, true) < 0 || unitLanguageType != destUnitLanguageType) )
				{
					int size = senaProducts.get(indexSenaProduct).vpPackages.get(destUnitLanguageType).size;
					otaSizeList.add( size );
				}
			}
			break;

			case "2":
			{
				if( meshVersion.isEmpty() == false && meshVersion.compare(senaProducts.get(indexSenaProduct).latestMeshVersion, true) < 0 )
				{
					int size = senaProducts.get(indexSenaProduct).meshPackages.get(destUnitLanguageType).size;
					otaSizeList.add( size );
				}
			}
			break;
		}

		switch (otaType) {
			case "0":
			{

				if( (bluetoothDeviceVersion.compare(senaProducts.get(indexSenaProduct).latestVersion, true) < 0 || unitLanguageType != destUnitLanguageType)
						&& !senaProducts.get(indexSenaProduct).packages.isEmpty()
						&& senaProducts.get(indexSenaProduct).packages.size() > 0 )
				{
					int size = senaProducts.get(indexSenaProduct).packages.get(0).size;
					otaSizeList.add( size );
				}
			}
			break;

			case "1":
			{
				if( bluetoothDeviceVersion.compare(senaProducts.get(indexSenaProduct).latestVersion, true) < 0
						&& !senaProducts.get(indexSenaProduct).packages.isEmpty()
						&& senaProducts.get(indexSenaProduct).packages.size() > 0 )
				{
					int size = senaProducts.get(indexSenaProduct).packages.get(0).size;
					otaSizeList.add( size );
				}

				if( (vpVersion.isEmpty() == false && vpVersion.compare(senaProducts.get(indexSenaProduct).latestVPVersion, true) < 0 || unitLanguageType != destUnitLanguageType)
						&& !senaProducts.get(indexSenaProduct).vpPackages.isEmpty()
						&& senaProducts.get(indexSenaProduct).vpPackages.size() > 0 )
				{
					int size = senaProducts.get(indexSenaProduct).packages.get(0).size;
					otaSizeList.add( size );
				}
			}
			break;

			case "2":
			{
				if( bluetoothDeviceVersion.compare(senaProducts.get(indexSenaProduct).latestVersion, true) < 0
						&& !senaProducts.get(indexSenaProduct).packages.isEmpty()
						&& senaProducts.get(indexSenaProduct).packages.size() > 0 )
				{
					int size = senaProducts.get(indexSenaProduct).packages.get(0).size;
					otaSizeList.add( size );
				}

				if( (vpVersion.isEmpty() == false && vpVersion.compare(senaProducts.get(indexSenaProduct).latestVPVersion, true) < 0 || unitLanguageType != destUnitLanguageType)
						&& !senaProducts.get(indexSenaProduct).vpPackages.isEmpty()
						&& senaProducts.get(indexSenaProduct).vpPackages.size() > 0 )
				{
					int size = senaProducts.get(indexSenaProduct).packages.get(0).size;
					otaSizeList.add( size );
				}

				if( meshVersion.isEmpty() == false && meshVersion.compare(senaProducts.get(indexSenaProduct).latestMeshVersion, true) < 0
						&& !senaProducts.get(indexSenaProduct).meshPackages.isEmpty()
						&& senaProducts.get(indexSenaProduct).meshPackages.size() > 0 )
				{
					int size = senaProducts.get(indexSenaProduct).packages.get(0).size;
					otaSizeList.add( size );
				}
			}
			break;
		}
	}

	/**
	 * Only OTA type 1 products can report true. An empty voice prompt or mesh version is never
	 * compared, but the firmware version is always compared.
	 */
	public boolean needToDoOTA( )
	{
		boolean ret = false;

		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeOTAForIndexSenaProduct();
		if (typeURLSize.type == 1)
		{
			if( vpVersion.isEmpty() == false && vpVersion.compare(senaProducts.get(indexSenaProduct).latestVPVersion, true) < 0
					|| meshVersion.isEmpty() == false && meshVersion.compare(senaProducts.get(indexSenaProduct).latestMeshVersion, true) < 0
					|| bluetoothDeviceVersion.compare(senaProducts.get(indexSenaProduct).latestVersion, true) < 0 )
				ret = true;
		}

		return ret;
	}

	public boolean needToDoOTAOnSetting( )
	{
		boolean ret = false;

		if( isSMAIProtocol() )
		{
			if( senaProducts.get(indexSenaProduct).otaLanguages.size() > 0 )
				ret = true;
		}

		return ret;
	}

	/**
	 * Returns true at most once per device address. The address is put at the front of
	 * otaSupportedDevices, which needToShowNotice also checks, so either method suppresses the
	 * other for that device. This list is not saved here.
	 */
	public boolean needToShowOTA( )
	{
		boolean ret = false;

		if( needToDoOTA() == false ) return false;
		for(int i = 0; i < otaSupportedDevices.size(); i++)
		{
			if( otaSupportedDevices.get(i).equals(bluetoothDevice.deviceBDAddress) )
				return false;
		}

		ret = true;
		otaSupportedDevices.add( 0, bluetoothDevice.deviceBDAddress );

		return ret;
	}

	/**
	 * Returns true only when the firmware is older than latestVersion and the address is not yet
	 * in otaSupportedDevices.
	 */
	public boolean needToShowNotice( )
	{
		boolean ret = false;

		if( bluetoothDeviceVersion.compare(senaProducts.get(indexSenaProduct).latestVersion, true) >= 0 )
			return false;
		for(int i = 0; i < otaSupportedDevices.size(); i++)
		{
			if( otaSupportedDevices.get(i).equals(bluetoothDevice.deviceBDAddress) )
				return false;
		}

		ret = true;
		otaSupportedDevices.add( 0, bluetoothDevice.deviceBDAddress );

		return ret;
	}

	/**
	 * Products whose Alexa type is 0 never show it. Otherwise the address is recorded and saved
	 * right away, so it shows only once per device, even across restarts.
	 */
	public boolean needToShowAlexa( )
	{
		boolean ret = false;

		if( getTypeURLSizeAlexaForIndexSenaProduct().type == 0 ) return false;
		for(int i = 0; i < alexaShowedDeviceBDAddresses.size(); i++)
		{
			if( alexaShowedDeviceBDAddresses.get(i).equals(bluetoothDevice.deviceBDAddress) )
				return false;
		}

		ret = true;
		alexaShowedDeviceBDAddresses.add( 0, bluetoothDevice.deviceBDAddress );
		savePreferencesAlexa();

		return ret;
	}

	public void switchMode( int mode )
	{
		getInterfaceForActivity().switchMode(mode);
	}

	public void showPopup( int type, String string )
	{
		getInterfaceForActivity().showPopup( type, string );
	}

	public void showPopup( int type, String string1, String string2 )
	{
		getInterfaceForActivity().showPopup( type, string1, string2);
	}

	public void hidePopup( int type )
	{
		getInterfaceForActivity().hidePopup(type);
	}

	public void hidePopup( )
	{
		getInterfaceForActivity().hidePopup();
	}

	/**
	 * Returns the position of the first action whose userPSKey equals operationIndex, or -1 if
	 * there is none.
	 */
	public int getActionIndexFromOperationIndex( int operationIndex )
	{
		int index = -1;

		for(int k = 0; k < deviceSettingActions.size(); k++)
		{
			if( deviceSettingActions.get(k).userPSKey == operationIndex )
			{
				index = k;
				break;
			}
		}

		return index;
	}

	public void setActionCalled( int operationIndex )
	{
		// The key is range-checked against the list size, so keys at or above the number of
		// actions are never marked. Every action with a matching key is marked.
		if( operationIndex > -1 && operationIndex < deviceSettingActions.size() )
		{
			for(int k = 0; k < deviceSettingActions.size(); k++)
			{
				if( deviceSettingActions.get(k).userPSKey == operationIndex )
				{
					deviceSettingActions.get(k).called = true;
				}
			}
		}
	}

	/**
	 * Also reloads the LED law and Alexa lists before the connected-device list. All three lists
	 * must already be allocated, because clear() is called on them.
	 */
	public void readPreferencesAfterConnection( )
	{
		getData().readPreferencesLEDLawAgree();
		getData().readPreferencesAlexa();

		// Each list has its own preferences file, named by the app name plus a suffix.
		SharedPreferences pref = context.getSharedPreferences( (context.getText(R.string.app_name)).toString() + "AfterConnection", Context.MODE_PRIVATE);

		connectedDeviceBDAddresses.clear();
		// Keys are the prefix plus an index of at least two digits, such as
		// KEY_CONNECTED_DEVICE_BDADDRESS00, 01 and so on. Reading stops at the first missing
		// index, so stored entries must be contiguous from 00.
		for (int k = 0; ; k++)
		{
			String key = String.format("%s%02d", "KEY_CONNECTED_DEVICE_BDADDRESS", k);
			String addr = pref.getString(key, null);

			if( addr == null ) break;
			connectedDeviceBDAddresses.add( addr );
		}
	}

	public void savePreferencesAfterConnection( )
	{
		try {
			SharedPreferences pref = context.getSharedPreferences( (context.getText(R.string.app_name)).toString() + "AfterConnection", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();

			// The file is cleared first so entries beyond the new list size do not survive and get
			// read back on the next load.
			edit.clear();

			for (int k = 0, n = connectedDeviceBDAddresses.size(); k < n; k++)
			{
				String addr = connectedDeviceBDAddresses.get( k );
				String key = String.format("%s%02d", "KEY_CONNECTED_DEVICE_BDADDRESS", k);
				edit.putString( key, addr );
			}
			// commit() writes synchronously. Any failure is swallowed, leaving the previous file
			// contents or a partial result.
			edit.commit();
		}
		catch(Exception e)
		{
		}
	}


	public void readPreferencesLEDLawAgree( )
	{
		SharedPreferences pref = context.getSharedPreferences( (context.getText(R.string.app_name)).toString() + "LEDLawAgree", Context.MODE_PRIVATE);

		lawAgreedDeviceBDAddresses.clear();
		for (int k = 0; ; k++)
		{
			String key = String.format("%s%02d", "KEY_LAW_AGREED_DEVICE_BDADDRESS", k);
			String addr = pref.getString(key, null);

			if( addr == null ) break;
			lawAgreedDeviceBDAddresses.add( addr );
		}
	}

	public void savePreferencesLEDLawAgree( )
	{
		try {
			SharedPreferences pref = context.getSharedPreferences( (context.getText(R.string.app_name)).toString() + "LEDLawAgree", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();

			edit.clear();

			for (int k = 0, n = lawAgreedDeviceBDAddresses.size(); k < n; k++)
			{
				String addr = lawAgreedDeviceBDAddresses.get( k );
				String key = String.format("%s%02d", "KEY_LAW_AGREED_DEVICE_BDADDRESS", k);
				edit.putString( key, addr );
			}
			edit.commit();
		}
		catch(Exception e)
		{
		}
	}

	public void readPreferencesAlexa( )
	{
		SharedPreferences pref = context.getSharedPreferences( (context.getText(R.string.app_name)).toString() + "Alexa", Context.MODE_PRIVATE);

		alexaShowedDeviceBDAddresses.clear();
		for (int k = 0; ; k++)
		{
			String key = String.format("%s%02d", "KEY_SHOWED_ALEXA", k);
			String addr = pref.getString(key, null);

			if( addr == null ) break;
			alexaShowedDeviceBDAddresses.add( addr );
		}
	}

	public void savePreferencesAlexa( )
	{
		try {
			SharedPreferences pref = context.getSharedPreferences( (context.getText(R.string.app_name)).toString() + "Alexa", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();

			edit.clear();

			for (int k = 0, n = alexaShowedDeviceBDAddresses.size(); k < n; k++)
			{
				String addr = alexaShowedDeviceBDAddresses.get( k );
				String key = String.format("%s%02d", "KEY_SHOWED_ALEXA", k);
				edit.putString( key, addr );
			}
			edit.commit();
		}
		catch(Exception e)
		{
		}
	}

}
