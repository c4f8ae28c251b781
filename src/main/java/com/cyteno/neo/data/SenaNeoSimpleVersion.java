package com.cyteno.neo.data;

/**
 * A major.minor version (voice prompt and mesh). Strings are read like SenaNeoSenaDeviceVersion
 * ("1.2", "v1.2", "1.2rc3", "1.2.3"), keeping only major and minor; 0.0 is empty.
 */
public class SenaNeoSimpleVersion {

    public int versionMajor;
    public int versionMinor;

    public SenaNeoSimpleVersion()
    {
        initialize();
    }

    /**
     * A string that does not parse leaves 0.0.
     */
    public SenaNeoSimpleVersion(String versionString)
    {
        SenaNeoSenaDeviceVersion version = new SenaNeoSenaDeviceVersion(versionString);
        versionMajor = version.versionMajor;
        versionMinor = version.versionMinor;
    }

    public void initialize()
    {
        versionMajor = 0;
        versionMinor = 0;
    }

    /**
     * Two bytes, read unsigned: major at index, minor at index + 1.
     */
    public void initialize(byte[] bytes, int index)
    {
        versionMajor = bytes[index] & 0xff;
        versionMinor = bytes[index + 1] & 0xff;
    }

    public void copyWith(SenaNeoSimpleVersion otherVersion)
    {
        this.versionMajor = otherVersion.versionMajor;
        this.versionMinor = otherVersion.versionMinor;
    }

    public boolean isEmpty()
    {
        return this.versionMajor == 0 && this.versionMinor == 0;
    }

    /**
     * Signed difference, major first: negative when this version is older. There is no secondary
     * part, so withSecondary changes nothing.
     */
    public int compare(SenaNeoSimpleVersion otherVersion, boolean withSecondary)
    {
        int diff = this.versionMajor - otherVersion.versionMajor;
        if (diff != 0) {
            return diff;
        }
        return this.versionMinor - otherVersion.versionMinor;
    }
}
