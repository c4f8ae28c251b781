package com.cyteno.neo.data;

/**
 * When a device-setting category, item, operation or reference-value group is enabled.
 * constraint 0 means always. Otherwise condition lists terms separated by ',' that must all
 * hold; each term is "i=v" or "i!=v" and compares the intCurrentValue of item i of the status
 * category (SenaNeoData.deviceSettingCategoryStatus) with v. message is the text shown for a
 * disabled setting.
 */
public class SenaNeoDeviceSettingConstraint {

    public int constraint = 0;
    public String condition = null;
    public String message = null;

    /**
     * index is the position of the asking item, -1 for a category; the terms name their status
     * items themselves, so it does not change the result. A term that does not parse, or that
     * names a missing status item, counts as holding.
     */
    public boolean checkEnabled(SenaNeoData data, int index)
    {
        if (constraint == 0 || condition == null || condition.length() < 1) {
            return true;
        }

        String[] terms = condition.split(",");
        for (int i = 0; i < terms.length; i++) {
            String term = terms[i].trim();
            boolean notEqual = term.contains("!=");
            String[] sides = notEqual ? term.split("!=") : term.split("=");
            if (sides.length != 2) {
                continue;
            }

            int statusIndex;
            int value;
            try {
                statusIndex = Integer.parseInt(sides[0].trim());
                value = Integer.parseInt(sides[1].trim());
            } catch (Exception e) {
                continue;
            }

            if (data == null || data.deviceSettingCategoryStatus == null
                    || statusIndex < 0 || statusIndex >= data.deviceSettingCategoryStatus.items.size()) {
                continue;
            }

            boolean equal = (data.deviceSettingCategoryStatus.items.get(statusIndex).intCurrentValue == value);
            if (equal == notEqual) {
                return false;
            }
        }
        return true;
    }
}
