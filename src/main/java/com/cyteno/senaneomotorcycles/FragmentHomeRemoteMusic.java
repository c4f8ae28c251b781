package com.cyteno.senaneomotorcycles;

/**
 * Holds the direction of the last track skip for the headset's music command: 0 = forward,
 * 1 = back. The data layer sets it before the write and the SMAI command builder reads it.
 */
public class FragmentHomeRemoteMusic {
    public static int musicCommand = 0;
}
