package com.cyteno.neo.data;

/**
 * A call history entry on a SMAI headset. Only the type of SenaNeoSMAIData.outgoingCalls is used.
 */
public class SenaNeoSMAICallHistory {
}
