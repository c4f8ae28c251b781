package com.cyteno.neo.data;

/**
 * The value of one PS key of the headset, as the AT protocol reads and writes it: valueLength
 * bytes in value (null until read). Items address their part of it by bit: bit n is bit n % 8
 * of byte n / 8, so a field of valueSize bits from valueStartIndex reads least significant bit
 * first (a 16-bit field at 0 is the little-endian value of bytes 0 and 1).
 */
public class SenaNeoDeviceSettingValue {

    public int userPSKey = -1;
    public int valueType = 0;
    public int valueLength = 0;
    public byte[] value = null;

    int getIntValue(int startIndex, int size)
    {
        int result = 0;
        for (int i = 0; i < size; i++) {
            int bit = startIndex + i;
            if (value == null || bit / 8 >= value.length) {
                break;
            }
            if ((value[bit / 8] & (1 << (bit % 8))) != 0) {
                result |= (1 << i);
            }
        }
        return result;
    }

    /**
     * Bits outside valueLength bytes are dropped.
     */
    void setIntValue(int startIndex, int size, int intValue)
    {
        if (value == null) {
            value = new byte[valueLength];
        }
        for (int i = 0; i < size; i++) {
            int bit = startIndex + i;
            if (bit / 8 >= value.length) {
                break;
            }
            if ((intValue & (1 << i)) != 0) {
                value[bit / 8] |= (byte) (1 << (bit % 8));
            } else {
                value[bit / 8] &= (byte) ~(1 << (bit % 8));
            }
        }
    }
}
