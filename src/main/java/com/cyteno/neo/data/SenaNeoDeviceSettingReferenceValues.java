package com.cyteno.neo.data;

import java.util.ArrayList;

/**
 * A group of choices that applies while its constraint holds.
 */
public class SenaNeoDeviceSettingReferenceValues {

    public SenaNeoDeviceSettingConstraint constraint = new SenaNeoDeviceSettingConstraint();
    public ArrayList<SenaNeoDeviceSettingReferenceValue> referenceValues = new ArrayList<SenaNeoDeviceSettingReferenceValue>();
}
