package com.cyteno.neo.data;

/**
 * A phone contact on a SMAI headset. Only the type of SenaNeoSMAIData.phoneContacts is used.
 */
public class SenaNeoSMAIPhoneContact {
}
