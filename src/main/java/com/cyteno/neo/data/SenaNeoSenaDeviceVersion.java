/*
 * Holds a firmware version as major, minor, a secondary type (none, rc or patch), a secondary
 * number and a branch, and parses, compares and prints it. Text such as "v1.2rc3" or "1.2.5" is
 * read by initialize(String), and raw bytes by initialize(byte[], int). The static compare builds
 * two instances from strings and orders them by major, then minor, then rc before none before
 * patch, then the secondary number. versionBranch is set only from bytes and used only by
 * getVersionString(true); comparison, equality, isEmpty and copyWith ignore it.
 */
package com.cyteno.neo.data;

public class SenaNeoSenaDeviceVersion {
    /*SNA_DEVICE_VERSION_INFO VersionSecondaryType*/
    public final static int SNA_DEVICE_VERSION_SECONDARY_TYPE_NONE = 0x00;
    public final static int SNA_DEVICE_VERSION_SECONDARY_TYPE_RC = 0x01;
    public final static int SNA_DEVICE_VERSION_SECONDARY_TYPE_PATCH = 0x02;

    public static int compare(String version1, String version2) {
        // If either string is null the two count as equal and 0 is returned. The sign of the
        // result, not its size, gives the order.
        if (version1 == null || version2 == null) {
            return 0;
        }


        SenaNeoSenaDeviceVersion aVersion = new SenaNeoSenaDeviceVersion(version1);
        SenaNeoSenaDeviceVersion otherVersion = new SenaNeoSenaDeviceVersion(version2);
        return aVersion.compare(otherVersion, true);
    }

    public static final String SNA_DEVICE_VERSION_INFO_STRING_NONE = "0.0.0.0.0";

    public int versionMajor;
    public int versionMinor;
    public int versionSecondaryType;
    public int versionSecondary;
    public int versionBranch;

    public SenaNeoSenaDeviceVersion() {
        this.initialize();
    }

    public SenaNeoSenaDeviceVersion(String versionString) {
        this.initialize(versionString);
    }

    public void initialize() {
        versionMajor = 0;
        versionMinor = 0;
        versionSecondaryType = SNA_DEVICE_VERSION_SECONDARY_TYPE_NONE;
        versionSecondary = 0;
        versionBranch = 0;
    }

    /**
     * Reads five consecutive bytes starting at index, so bytes needs at least index + 5 entries.
     * The secondary type is stored as read, even outside the three named values.
     */
    public void initialize(byte[] bytes, int index) {
        // note: each value is read unsigned, 0 <= value <= 255
        versionMajor = bytes[index + 0] & 0xff;
        versionMinor = bytes[index + 1] & 0xff;
        versionSecondaryType = bytes[index + 2] & 0xff;
        versionSecondary = bytes[index + 3] & 0xff;
        versionBranch = bytes[index + 4] & 0xff;
    }

    public void initialize(String versionString) {
        // Fields are reset first, so every early return below leaves the all-zero version, which
        // isEmpty reports as empty.
        this.initialize();

        if (versionString == null || versionString.length() < 1) {
            return;
        }

        String versionNumberString = new String(versionString);
        if (versionNumberString.length() < 1) {
            return;
        }

        if (versionNumberString.charAt(0) == 'v' || versionNumberString.charAt(0) == 'V') {
            versionNumberString = versionNumberString.substring(1);
        }

        // After a leading v or V is dropped, fewer than three characters, as in "v1.", cannot hold
        // major.minor and give zeros.
        if (versionNumberString.length() < 3) {
            return;
        }

        int firstDot = versionNumberString.indexOf('.');
        if (firstDot == -1) {
            return;
        }

        String versionMajorString = versionNumberString.substring(0, firstDot);
        String versionMinorString = versionNumberString.substring(firstDot + 1);

        // Example "1.2rc3": the minor text "2rc3" holds rc at 1, giving secondary 3, minor 2 and
        // type RC. "1.2.5" has no rc and splits at the dot into minor 2 and patch 5. "1.2" keeps
        // type NONE and secondary 0.
        int indexRc = versionMinorString.indexOf("rc");
        String versionSecondaryString = "0";
        int type = SNA_DEVICE_VERSION_SECONDARY_TYPE_NONE;
        if (indexRc == -1) { // patch
            indexRc = versionMinorString.indexOf('.');
            if (indexRc != -1) {
                versionSecondaryString = versionMinorString.substring(indexRc + 1);
                versionMinorString = versionMinorString.substring(0, indexRc);
                type = SNA_DEVICE_VERSION_SECONDARY_TYPE_PATCH;
            }
        } else { // rc...
            // rc is looked for before a dot. So "1.2.3rc4" leaves minor text "2.3", which fails to
            // parse and gives zeros.
            versionSecondaryString = versionMinorString.substring(indexRc + 2);
            versionMinorString = versionMinorString.substring(0, indexRc);
            type = SNA_DEVICE_VERSION_SECONDARY_TYPE_RC;
        }

        int major;
        int minor;
        int secondary;
        // All three numbers are parsed before any field is set, so one bad part, as in "1.x",
        // leaves the whole version at zero. versionBranch is never set from text.
        try {
            major = Integer.parseInt(versionMajorString);
            minor = Integer.parseInt(versionMinorString);
            secondary = Integer.parseInt(versionSecondaryString);
        } catch (Exception exception) {
            return;
        }

        this.versionMajor = major;
        this.versionMinor = minor;
        this.versionSecondaryType = type;
        this.versionSecondary = secondary;
    }

    /**
     * Copies four fields; versionBranch keeps its own value.
     */
    public void copyWith(SenaNeoSenaDeviceVersion otherVersion) {

        this.versionMajor = otherVersion.versionMajor;
        this.versionMinor = otherVersion.versionMinor;
        this.versionSecondaryType = otherVersion.versionSecondaryType;
        this.versionSecondary = otherVersion.versionSecondary;
    }

    public boolean isEmpty() {
        return this.versionMajor == 0 && this.versionMinor == 0 && this.versionSecondaryType == 0 && this.versionSecondary == 0;
    }

    public boolean equalsWith(SenaNeoSenaDeviceVersion otherVersion, boolean withSecondary) {
        // With withSecondary false only major and minor must match, so 1.2rc3 equals 1.2.5.
        if (this.versionMajor != otherVersion.versionMajor || this.versionMinor != otherVersion.versionMinor) {
            return false;
        }

        if (!withSecondary) {
            return true;
        }

        if (this.versionSecondaryType != otherVersion.versionSecondaryType || this.versionSecondary != otherVersion.versionSecondary) {
            return false;
        }

        return true;
    }

    public int compare(SenaNeoSenaDeviceVersion otherVersion, boolean withSecondary) {
        int diff;

        // Returns the raw difference of the first part that differs; for example, 3.1 against 1.9
        // gives 2.
        diff = this.versionMajor - otherVersion.versionMajor;
        if (diff != 0) {
            return diff;
        }

        diff = this.versionMinor - otherVersion.versionMinor;
        if (diff != 0) {
            return diff;
        }

        if (!withSecondary) {
            return 0;
        }

        // RC sorts before a plain release, a patch after it
        int type1 = (this.versionSecondaryType == SNA_DEVICE_VERSION_SECONDARY_TYPE_RC) ? -1 : this.versionSecondaryType;
        int type2 = (otherVersion.versionSecondaryType == SNA_DEVICE_VERSION_SECONDARY_TYPE_RC) ? -1 : otherVersion.versionSecondaryType;

        if (type1 != type2) {
            return type1 - type2;
        }

        // Secondary numbers are compared only when both types match and are not NONE, so two plain
        // versions with the same major and minor compare as 0.
        if (this.versionSecondaryType != SNA_DEVICE_VERSION_SECONDARY_TYPE_NONE) {
            if (this.versionSecondary != otherVersion.versionSecondary) {
                return this.versionSecondary - otherVersion.versionSecondary;
            }
        }

        return 0;
    }

    public String getVersionString(boolean withBranch) {
        // An all-zero version prints as null rather than "0.0".
        if (this.isEmpty()) {
            return null;
        }

        String versionString = "" + this.versionMajor + "." + this.versionMinor;

        // Example: 1, 2, RC, 3 with branch 0 and withBranch true gives "1.2rc3_0". A type other
        // than PATCH and RC appends the number with no separator.
        if (this.versionSecondaryType != SNA_DEVICE_VERSION_SECONDARY_TYPE_NONE) {
            if (this.versionSecondaryType == SNA_DEVICE_VERSION_SECONDARY_TYPE_PATCH) {
                versionString += ".";
            } else if (this.versionSecondaryType == SNA_DEVICE_VERSION_SECONDARY_TYPE_RC) {
                versionString += "rc";
            }

            versionString += this.versionSecondary;
        }

        if (withBranch) {
            versionString += "_" + this.versionBranch;
        }
        return versionString;
    }

}
