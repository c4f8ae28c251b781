package com.cyteno.neo.data;

import java.util.ArrayList;

/**
 * One setting of the device-settings file. type 0 is a plain setting (also a status value), 1 a
 * state item, 2 an operation. intCurrentValue is the value shown; setIntValue passes it on to
 * the headset data. The value lives in the SMAI basic configuration (userPSKey and
 * valueStartIndex pick the field, SenaNeoSMAIData.getIntValue / setIntValue) or, for AT
 * headsets, in valueSize bits from bit valueStartIndex of the PS key value userPSKey of the
 * item's category (SenaNeoDeviceSettingValue).
 */
public class SenaNeoDeviceSettingItem {

    /**
     * FM radio regions, frequencies in 0.01 MHz (8750 is 87.50 MHz), indexed by the region value
     * of the headset.
     */
    public static final int[] FMRADIO_REGION_MIN =      { 7600, 8750, 8750, 8750, 8750, 7600 };
    public static final int[] FMRADIO_REGION_MAX =      { 10800, 10790, 10800, 10800, 10800, 9500 };
    public static final int[] FMRADIO_REGION_STEP =     { 10, 20, 10, 10, 10, 10 };
    public static final String[] FMRADIO_REGION_NAME =  { "Worldwide", "Americas", "Asia", "Australia", "Europe", "Japan" };

    /**
     * View type of the item that opens the FM radio settings (SenaNeoDeviceSettingCategory
     * .haveItemSubmenuFMRadio).
     */
    public static final int VIEW_TYPE_SUBMENU_FM_RADIO = 10;

    public SenaNeoDeviceSettingCategory category = null;
    public int type = 0;

    public int userPSKey = -1;
    public int userPSKeyType = 0;
    public int valueStartIndex = 0;
    public int valueSize = 0;
    public int intDefaultValue = 0;
    public String stringDefaultValue = null;
    public int valueMin = 0;
    public int valueMax = 0;
    public int valueStep = 0;
    public String regularExpression = null;
    public int regularExpressionType = 0;
    public String regularExpressionMessage = null;
    public String name = null;
    public String description = null;
    public String changeMessage = null;
    public String changeMessageOn = null;
    public String changeMessage2 = null;
    public String changeMessageOn2 = null;
    public int iteration = 0;
    public String unit = null;
    public int viewType = 0;
    public int viewAlignment = 0;
    public int viewWidthMain = 0;
    public int viewWidthUnit = 0;
    public String viewBackground = null;
    public int keyboardType = 0;
    public ArrayList<Integer> children = new ArrayList<Integer>();
    public int valueByChildren = 0;
    public int setValueChildren = 0;
    public int parentIndex = -1;
    public ArrayList<SenaNeoDeviceSettingItemAutoSet> autoSets = new ArrayList<SenaNeoDeviceSettingItemAutoSet>();
    public int basisUnmatched = 0;
    public SenaNeoDeviceSettingConstraint constraint = new SenaNeoDeviceSettingConstraint();
    public int constraintType = 0;

    /**
     * The choices of the setting: the state_value entries of the file, or, for an item with
     * reference_values groups, the values of the groups whose constraint holds (set by
     * SenaNeoDeviceSettingCategory.setItemsFromValues).
     */
    public ArrayList<SenaNeoDeviceSettingReferenceValue> referenceValues = new ArrayList<SenaNeoDeviceSettingReferenceValue>();
    public ArrayList<SenaNeoDeviceSettingReferenceValues> referenceValuesConstraint = new ArrayList<SenaNeoDeviceSettingReferenceValues>();

    public int intCurrentValue = 0;

    /**
     * false: SMAI, into the basic configuration fields (sent by writeData(9)). true: AT, into the
     * category's PS key value (sent by write(15)); nothing happens when the category has no value
     * for userPSKey.
     */
    public void setIntValue(boolean at)
    {
        if (!at) {
            SenaNeoData.getData().smaiData.setIntValue(this);
            return;
        }

        SenaNeoDeviceSettingValue value = (category == null) ? null : category.getValue(userPSKey);
        if (value != null) {
            value.setIntValue(valueStartIndex, valueSize, intCurrentValue);
        }
    }

    /**
     * The reverse of setIntValue; an AT value not read yet gives intDefaultValue.
     */
    void readIntValue(boolean at)
    {
        if (!at) {
            intCurrentValue = SenaNeoData.getData().smaiData.getIntValue(this);
            return;
        }

        SenaNeoDeviceSettingValue value = (category == null) ? null : category.getValue(userPSKey);
        if (value != null && value.value != null) {
            intCurrentValue = value.getIntValue(valueStartIndex, valueSize);
        } else {
            intCurrentValue = intDefaultValue;
        }
    }

    /**
     * With reference_values groups, referenceValues becomes the values of the groups whose
     * constraint holds, in file order. Items without groups keep their list.
     */
    void setReferenceValuesWithConstraint(SenaNeoData data)
    {
        if (referenceValuesConstraint.size() < 1) {
            return;
        }
        referenceValues.clear();
        for (int i = 0; i < referenceValuesConstraint.size(); i++) {
            if (referenceValuesConstraint.get(i).constraint.checkEnabled(data, -1)) {
                referenceValues.addAll(referenceValuesConstraint.get(i).referenceValues);
            }
        }
    }

    /**
     * Position of intCurrentValue in referenceValues, 0 when it is not there.
     */
    public int getReferenceIndexWithIntValue()
    {
        for (int i = 0; i < referenceValues.size(); i++) {
            if (referenceValues.get(i).intValue == intCurrentValue) {
                return i;
            }
        }
        return 0;
    }

    public int getReferenceValuesIndexWithIntCurrentValue()
    {
        return getReferenceIndexWithIntValue();
    }

    /**
     * Name of the choice whose value is intValue (its string value when it has no name), "" when
     * there is no such choice.
     */
    public String getReferenceValueString(int intValue)
    {
        for (int i = 0; i < referenceValues.size(); i++) {
            SenaNeoDeviceSettingReferenceValue referenceValue = referenceValues.get(i);
            if (referenceValue.intValue == intValue) {
                if (referenceValue.name != null) {
                    return referenceValue.name;
                }
                return (referenceValue.stringValue == null) ? "" : referenceValue.stringValue;
            }
        }
        return "";
    }

    /**
     * changeMessage is shown when the new value is one of the comma-separated values of
     * changeMessageOn, or on every change when changeMessageOn is empty.
     */
    public boolean checkOpenChangeMessage()
    {
        return isValueIn(changeMessageOn);
    }

    public boolean checkOpenChangeMessage2()
    {
        return isValueIn(changeMessageOn2);
    }

    private boolean isValueIn(String values)
    {
        if (values == null || values.length() < 1) {
            return true;
        }
        String[] valueStrings = values.split(",");
        for (int i = 0; i < valueStrings.length; i++) {
            try {
                if (Integer.parseInt(valueStrings[i].trim()) == intCurrentValue) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Texts of the file write a line break as the two characters backslash and n; they become a
     * real line break. Null gives "".
     */
    public String getDescriptionWithReplaceSlash(String description)
    {
        if (description == null) {
            return "";
        }
        return description.replace("\\n", "\n");
    }
}
