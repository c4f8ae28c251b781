/*
 * Models one speed-dial entry: a phone number, a name that falls back to a default, and links to a
 * phone contact by id and list indexes. The constructor runs initialize, so strings start null and
 * every contact marker starts at -1. An entry counts as empty by its phone number alone, and the
 * name and initial readers return placeholders in that case. Equality uses the contact id when one
 * is linked, and otherwise the normalised numbers.
 */
package com.cyteno.neo.data;

public class SenaNeoSpeedDial {

    /**
     * These keys are static but not final, so any code can reassign them.
     */
    public static String KEY_SPEED_DIAL_PHONE_NUMBER =                  "KEY_SPEED_DIAL_PHONE_NUMBER";
    public static String KEY_SPEED_DIAL_NAME =                          "KEY_SPEED_DIAL_NAME";

    /* Keeps only digits and the dial characters # * + */
    public static String getSenaPhoneNumber(String phoneNumber)
    {
        // Example: "+1 (555) 010-99#" becomes "+155501099#". A null argument throws
        // NullPointerException.
        return phoneNumber.replaceAll("[^0-9#*+]","");
    }

    public SenaNeoSpeedDial()
    {
        // Without this call the int fields would default to 0, which equalsWith would treat as a
        // linked contact id 0.
        initialize();
    }

    public void initialize() {

        phoneNumber = null;
        name = null;
        contactID = -1;
        indexPhoneContact = -1;
        indexPhoneContactNumber = -1;
        defaultName = null;
    }
    /**
     * Clears only the number and name, keeping the contact id, the indexes and defaultName.
     */
    public void initializePhoneNumber() {
        phoneNumber = null;
        name = null;
    }
    /**
     * Keeps phoneNumber and defaultName, so isEmpty gives the same answer before and after.
     */
    public void emptyData()
    {
        name = null;
        contactID = -1;
        indexPhoneContact = -1;
        indexPhoneContactNumber = -1;
    }

    /**
     * Copies only number, name and contact id; the indexes and defaultName stay as they were.
     */
    public void copyWith(SenaNeoSpeedDial other)
    {
        this.phoneNumber = other.phoneNumber;
        this.name = other.name;
        this.contactID = other.contactID;
    }

    /**
     * Both null and "" count as empty.
     */
    public boolean isEmpty()
    {
        return (phoneNumber == null || phoneNumber.length() < 1);
    }

    /**
     * A linked contact (id > -1) decides equality by id alone. Otherwise the normalized numbers
     * are compared, even if other has a contact; a null number on either side gives false.
     */
    public boolean equalsWith(SenaNeoSpeedDial other) {

        if ( this.contactID > -1 ) {
            return (this.contactID == other.contactID);
        }
        else if ( this.phoneNumber == null || other.phoneNumber == null ) {
            return false;
        }
        else {
            return getSenaPhoneNumber().equalsIgnoreCase(other.getSenaPhoneNumber());
        }
    }

    public String getName()
    {
        return getName("");
    }

    /**
     * A non-empty entry with no name returns defaultName, which may be null.
     */
    public String getName(String defaultNameIfEmpty)
    {
        if ( isEmpty() )
        {
            return defaultNameIfEmpty;
        }

        if ( name == null || name.length() < 1 )
        {
            return defaultName;
        }
        else
        {
            return name;
        }
    }

    /**
     * Returns "NA" for an empty entry; otherwise it takes the initial of the name, or of
     * defaultName when the name is blank.
     */
    public String getInitial()
    {
        if ( isEmpty() ) {
            return "NA";
        }

        if ( name == null || name.length() < 1 ) {
            return SenaNeoData.getInitial(defaultName);
        }
        else
        {
            return SenaNeoData.getInitial(name);
        }
    }

    public String getSenaPhoneNumber() {
        return getSenaPhoneNumber(phoneNumber);
    }

    public String phoneNumber;
    public String name;
    public String defaultName;

    /**
     * -1 marks no linked contact; any value above it makes equalsWith compare ids only.
     */
    public int contactID;
    public int indexPhoneContact;
    public int indexPhoneContactNumber;
}
