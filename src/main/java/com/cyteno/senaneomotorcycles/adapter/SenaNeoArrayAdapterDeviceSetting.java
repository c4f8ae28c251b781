package com.cyteno.senaneomotorcycles.adapter;

/**
 * The RecyclerView form of the device settings list. FragmentSettingsDeviceSettings keeps a field
 * of this type but shows its ListView with SenaNeoListAdapterDeviceSetting, so only the type is
 * used.
 */
public class SenaNeoArrayAdapterDeviceSetting {
}
