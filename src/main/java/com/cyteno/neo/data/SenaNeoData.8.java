package com.cyteno.neo.data;

/**
 * Intercom, phone, music and FM volume accessors and seek handlers, which pick the SMAI or
 * AT data source by protocol. SMAI volume changes are written with data type 201; AT volume
 * changes are written with 1003 (intercom), 1004 (FM), 1005 (headset/phone) and 1006 (music).
 * Members used here but declared elsewhere in the class:
 *   public boolean isSMAIProtocol()
 *   public SenaNeoProductMenuTypeURLSize getTypeURLSizeProtocolForIndexSenaProduct()
 *   public int getMaxIntercomVolume()
 */
public class SenaNeoData {

    public SenaNeoATData atData;
    public SenaNeoSMAIData smaiData;


    /**
     * Throttle for the set*Volume methods. A non-negative volume is written to the device only
     * when volumeSeekBarCount is a multiple of this value. With 3, counts 0, 3 and 6 write, while
     * 1, 2, 4 and 5 only change local state. This is the divisor of a modulus, so it must never be
     * 0.
     */
    public int volumeSeekBarSkipCount = 3;
    public int volumeSeekBarCount = 0;
    /**
     * True when the last non-negative set*Volume call wrote to the device. A later call with a
     * negative volume resends the level only when this is false, so the same value is not sent
     * twice in a row.
     */
    public boolean volumeSeekBarSet = false;


    /**
     * SMAI scales always start at 0. AT uses volumeIntercomMin only for product type 1, and any
     * other AT type gives 0.
     */
    public int getMinIntercomVolume(){
        int index = getTypeURLSizeProtocolForIndexSenaProduct().type;

        if(isSMAIProtocol()) {
            return 0;
        }
        else{
            if(index == 1) {
                return atData.volumeIntercomMin;
            }
        }

        return 0;
    }
    /**
     * Raises the intercom volume one step. SMAI steps from currentVolumeIntercom, capped by
     * getMaxIntercomVolume(). AT steps from volumeIntercom, mirrors it into volumeIntercomCurrent
     * and writes 1003. At the cap the value is pinned and no write is sent, so presses at maximum
     * cause no traffic.
     */
    public void setSeekUpIntercomVolume(){
        int index = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            int maxVolume = getMaxIntercomVolume();
            if(smaiData.currentVolumeIntercom + 1 > maxVolume) {
                smaiData.currentVolumeIntercom = maxVolume;
            }
            else {
                smaiData.currentVolumeIntercom = smaiData.currentVolumeIntercom + 1;
                // Both fields are set equal before the write, as in every SMAI step and set path
                // here.
                smaiData.volumeIntercom = smaiData.currentVolumeIntercom;
                // Every SMAI write here keeps this order: start the input check, set
                // dataReceiveType to 201, then call writeData(201). The receive type already holds
                // 201 when the write is issued.
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 201;
                smaiData.writeData(201);
            }
        }
        else{
            if(index == 1) {
                if(atData.volumeIntercom + 1 > atData.volumeIntercomMax){
                    atData.volumeIntercom = atData.volumeIntercomMax;
                }else{
                    atData.volumeIntercom = atData.volumeIntercom + 1;
                    atData.volumeIntercomCurrent = atData.volumeIntercom;
                    atData.threadConnect.write(1003);
                }
            }
        }
    }
    /**
     * Lowers the intercom volume one step. The SMAI floor is 0, and the AT floor is
     * volumeIntercomMin. At the floor nothing is written.
     */
    public void setSeekDownIntercomVolume(){
        int index = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {

            if(smaiData.currentVolumeIntercom - 1 < 0) {
                smaiData.currentVolumeIntercom = 0;
            }else {
                smaiData.currentVolumeIntercom = smaiData.currentVolumeIntercom - 1;
                smaiData.volumeIntercom = smaiData.currentVolumeIntercom;
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 201;
                smaiData.writeData(201);
            }
        }else{
            if(index == 1) {
                if(atData.volumeIntercom - 1 < atData.volumeIntercomMin){
                    atData.volumeIntercom = atData.volumeIntercomMin;
                }else{
                    atData.volumeIntercom = atData.volumeIntercom - 1;
                    atData.volumeIntercomCurrent = atData.volumeIntercom;
                    atData.threadConnect.write(1003);
                }
            }
        }
    }

    //Phone
    public void setPhoneVolume(int volume){

        // Sets the phone volume from a seek position. A negative volume sets no new level; it
        // resends the current one, unless volumeSeekBarSet shows it was just written. A
        // non-negative volume updates the current level on every call, but writes it only on
        // throttled counts. SMAI takes volume as the level itself. AT takes it as an offset above
        // volumeHeadsetMin and does nothing unless the product type is 1.
        int index = getTypeURLSizeProtocolForIndexSenaProduct().type;

        if(isSMAIProtocol()) {
            if (volume < 0){
                if(!volumeSeekBarSet){
                    smaiData.volumePhone = smaiData.currentVolumePhone;
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 201;
                    smaiData.writeData(201);
                }
            }
            else {
                smaiData.currentVolumePhone = volume;
                int _maxVolumePhone = smaiData.currentVolumePhone;

                if (smaiData.currentVolumePhone < 0) {
                    smaiData.currentVolumePhone = 0;
                } else if (smaiData.currentVolumePhone > _maxVolumePhone) {
                    smaiData.currentVolumePhone = _maxVolumePhone;
                }
                // volumeSeekBarSet records whether this call wrote, which decides whether a
                // following negative call resends.
                if (volumeSeekBarCount % volumeSeekBarSkipCount == 0) {
                    volumeSeekBarSet = true;
                    smaiData.volumePhone = smaiData.currentVolumePhone;
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 201;
                    smaiData.writeData(201);
                } else {
                    volumeSeekBarSet = false;
                }
            }
        }else{
            if(index == 1) {
                if(volume < 0){
                    if(!volumeSeekBarSet){
                        // A failed write is swallowed, but volumeHeadset was already assigned, so
                        // it holds the new value even when nothing reached the device.
                        try {
                            atData.volumeHeadset = atData.volumeHeadsetCurrent;
                            atData.threadConnect.write(1005);
                        } catch (Exception e) {

                        }
                    }
                }
                else{
                    // AT positions count up from the minimum and are then clamped to min..max.
                    // With min 1 and max 15, volume 4 gives 5 and volume 20 gives 15.
                    atData.volumeHeadsetCurrent = atData.volumeHeadsetMin + volume;
                    if(atData.volumeHeadsetCurrent < atData.volumeHeadsetMin){
                        atData.volumeHeadsetCurrent = atData.volumeHeadsetMin;
                    }
                    else if(atData.volumeHeadsetCurrent > atData.volumeHeadsetMax){
                        atData.volumeHeadsetCurrent = atData.volumeHeadsetMax;
                    }

                    if (volumeSeekBarCount % volumeSeekBarSkipCount == 0) {
                        volumeSeekBarSet = true;
                        try {
                            atData.volumeHeadset = atData.volumeHeadsetCurrent;
                            atData.threadConnect.write(1005);
                        } catch (Exception e) {

                        }
                    }else{
                        volumeSeekBarSet = false;
                    }
                }
            }
        }
    }



    /**
     * Returns the current level, which can be ahead of the last written one when a throttled set
     * skipped its write. Returns 0 for AT products whose type is not 1.
     */
    public int getPhoneVolume(){
        int index = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            return smaiData.currentVolumePhone;
        }
        else{
            if(index == 1) {
                return atData.volumeHeadsetCurrent;
            }
        }
        return 0;
    }

    /**
     * Returns 0 for AT products whose type is not 1, which gives callers a 0..0 range.
     */
    public int getMaxPhoneVolume(){

        int index = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            return smaiData.maxVolumePhone;
        }
        else {
            if(index == 1) {
                return atData.volumeHeadsetMax;
            }
        }
        return 0;
    }

    public int getMinPhoneVolume(){
        int index = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            return 0;
        }else{
            if(index == 1) {
                return atData.volumeHeadsetMin;
            }
        }
        return 0;
    }

    /**
     * Raises the phone volume one step. SMAI steps from currentVolumePhone, capped by
     * getMaxPhoneVolume(). AT steps from volumeHeadset, the last written value, not from
     * volumeHeadsetCurrent, which setPhoneVolume may have moved ahead without writing. With
     * volumeHeadset 5 and current 7, this writes 6 and current drops to 6. At the limit the value
     * is pinned and nothing is written.
     */
    public void setSeekUpPhoneVolume(){

        int index = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            int maxVolumePhone = getMaxPhoneVolume();
            if(smaiData.currentVolumePhone + 1 > maxVolumePhone) {
                smaiData.currentVolumePhone = maxVolumePhone;
            }
            else {
                smaiData.currentVolumePhone = smaiData.currentVolumePhone + 1;
                smaiData.volumePhone = smaiData.currentVolumePhone;
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 201;
                smaiData.writeData(201);
            }
        }

        else{
            if(index == 1) {
                if(atData.volumeHeadset + 1 > atData.volumeHeadsetMax){
                    atData.volumeHeadset = atData.volumeHeadsetMax;
                }else{
                    atData.volumeHeadset = atData.volumeHeadset + 1;
                    atData.volumeHeadsetCurrent = atData.volumeHeadset;
                    atData.threadConnect.write(1005);
                }
            }
        }
    }


    /**
     * Lowers the phone volume one step. The SMAI floor is fixed at 0, and the AT floor is
     * volumeHeadsetMin. At the floor the value is pinned and nothing is written.
     */
    public void setSeekDownPhoneVolume(){
        int index = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            if(smaiData.currentVolumePhone - 1 < 0) {
                smaiData.currentVolumePhone = 0;
            }else {
                smaiData.currentVolumePhone = smaiData.currentVolumePhone - 1;
                smaiData.volumePhone = smaiData.currentVolumePhone;
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 201;
                smaiData.writeData(201);
            }
        }
        else{
            if(index == 1) {
                if(atData.volumeHeadset - 1 < atData.volumeHeadsetMin){
                    atData.volumeHeadset = atData.volumeHeadsetMin;
                }else{
                    atData.volumeHeadset = atData.volumeHeadset - 1;
                    atData.volumeHeadsetCurrent = atData.volumeHeadset;
                    atData.threadConnect.write(1005);
                }
            }
        }
    }

    // Music
    public void setMusicVolume(int volume){

        // Same rules as setPhoneVolume, using the music fields. AT writes 1006, and an AT position
        // is an offset above volumeMusicMin.
        int index = getTypeURLSizeProtocolForIndexSenaProduct().type;

        if(isSMAIProtocol()) {
            if (volume < 0){
                if(!volumeSeekBarSet){
                    smaiData.volumeMusic = smaiData.currentVolumeMusic;
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 201;
                    smaiData.writeData(201);
                }
            }
            else {
                smaiData.currentVolumeMusic = volume;
                int _maxVolumeMusic = smaiData.currentVolumeMusic;

                if (smaiData.currentVolumeMusic < 0) {
                    smaiData.currentVolumeMusic = 0;
                } else if (smaiData.currentVolumeMusic > _maxVolumeMusic) {
                    smaiData.currentVolumeMusic = _maxVolumeMusic;
                }
                if (volumeSeekBarCount % volumeSeekBarSkipCount == 0) {
                    volumeSeekBarSet = true;
                    smaiData.volumeMusic = smaiData.currentVolumeMusic;
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 201;
                    smaiData.writeData(201);
                } else {
                    volumeSeekBarSet = false;
                }
            }
        }else{
            if(index == 1) {
                if(volume < 0){
                    if(!volumeSeekBarSet){
                        // A failed write is swallowed, and volumeMusic keeps the value just
                        // assigned.
                        try {
                            atData.volumeMusic = atData.volumeMusicCurrent;
                            atData.threadConnect.write(1006);
                        } catch (Exception e) {

                        }
                    }
                }
                else{
                    // With min 0 and max 16, volume 10 gives 10 and volume 30 gives 16.
                    atData.volumeMusicCurrent = atData.volumeMusicMin + volume;
                    if(atData.volumeMusicCurrent < atData.volumeMusicMin){
                        atData.volumeMusicCurrent = atData.volumeMusicMin;
                    }
                    else if(atData.volumeMusicCurrent > atData.volumeMusicMax){
                        atData.volumeMusicCurrent = atData.volumeMusicMax;
                    }

                    if (volumeSeekBarCount % volumeSeekBarSkipCount == 0) {
                        volumeSeekBarSet = true;
                        try {
                            atData.volumeMusic = atData.volumeMusicCurrent;
                            atData.threadConnect.write(1006);
                        } catch (Exception e) {

                        }
                    }else{
                        volumeSeekBarSet = false;
                    }
                }
            }
        }
    }

    /**
     * Returns the current, possibly unwritten, music level. Returns 0 for AT products whose type
     * is not 1.
     */
    public int getMusicVolume(){

        int index = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            return smaiData.currentVolumeMusic;
        }
        else{
            if(index == 1) {
                return atData.volumeMusicCurrent;
            }
        }
        return 0;
    }

    public int getMaxMusicVolume(){

        int index = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            return smaiData.maxVolumeMusic;
        }
        else {
            if(index == 1) {
                return atData.volumeMusicMax;
            }
        }
        return 0;
    }

    public int getMinMusicVolume(){
        int index = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            return 0;
        }else{
            if(index == 1) {
                return atData.volumeMusicMin;
            }
        }
        return 0;
    }

    /**
     * AT steps from volumeMusic, the last written value, so a level left pending by setMusicVolume
     * is dropped. SMAI steps from currentVolumeMusic, capped by getMaxMusicVolume().
     */
    public void setSeekUpMusicVolume(){

        int index = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {

            int maxVolumeMusic = getMaxMusicVolume();
            if(smaiData.currentVolumeMusic + 1 > maxVolumeMusic) {
                smaiData.currentVolumeMusic = maxVolumeMusic;
            }
            else {
                smaiData.currentVolumeMusic = smaiData.currentVolumeMusic + 1;
                smaiData.volumeMusic = smaiData.currentVolumeMusic;
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 201;
                smaiData.writeData(201);
            }
        }

        else{
            if(index == 1) {
                if(atData.volumeMusic + 1 > atData.volumeMusicMax){
                    atData.volumeMusic = atData.volumeMusicMax;
                }else{
                    atData.volumeMusic = atData.volumeMusic + 1;
                    atData.volumeMusicCurrent = atData.volumeMusic;
                    atData.threadConnect.write(1006);
                }
            }
        }
    }

    /**
     * Floor is 0 for SMAI and volumeMusicMin for AT. At the floor nothing is written.
     */
    public void setSeekDownMusicVolume(){
        int index = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            if(smaiData.currentVolumeMusic - 1 < 0) {
                smaiData.currentVolumeMusic = 0;
            }else {
                smaiData.currentVolumeMusic = smaiData.currentVolumeMusic - 1;
                smaiData.volumeMusic = smaiData.currentVolumeMusic;
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 201;
                smaiData.writeData(201);
            }
        }
        else{
            if(index == 1) {
                if(atData.volumeMusic - 1 < atData.volumeMusicMin){
                    atData.volumeMusic = atData.volumeMusicMin;
                }else{
                    atData.volumeMusic = atData.volumeMusic - 1;
                    atData.volumeMusicCurrent = atData.volumeMusic;
                    atData.threadConnect.write(1006);
                }
            }
        }
    }

    //FM
    public void setFMVolume(int volume){

        // Same rules as setPhoneVolume, using the FM radio fields. AT writes 1004, and an AT
        // position is an offset above volumeFMRadioMin.
        int index = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            if (volume < 0){
                if(!volumeSeekBarSet){
                    smaiData.volumeFMRadio = smaiData.currentVolumeFMRadio;
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 201;
                    smaiData.writeData(201);
                }
            }
            else {
                smaiData.currentVolumeFMRadio = volume;
                int _maxVolumeFMRadio = smaiData.currentVolumeFMRadio;

                if (smaiData.currentVolumeFMRadio < 0) {
                    smaiData.currentVolumeFMRadio = 0;
                } else if (smaiData.currentVolumeFMRadio > _maxVolumeFMRadio) {
                    smaiData.currentVolumeFMRadio = _maxVolumeFMRadio;
                }
                if (volumeSeekBarCount % volumeSeekBarSkipCount == 0) {
                    volumeSeekBarSet = true;
                    smaiData.volumeFMRadio = smaiData.currentVolumeFMRadio;
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 201;
                    smaiData.writeData(201);
                } else {
                    volumeSeekBarSet = false;
                }
            }
        }else{
            if(index == 1) {
                if(volume < 0){
                    if(!volumeSeekBarSet){
                        // A failed write is swallowed, and volumeFMRadio keeps the value just
                        // assigned.
                        try {
                            atData.volumeFMRadio = atData.volumeFMRadioCurrent;
                            atData.threadConnect.write(1004);
                        } catch (Exception e) {

                        }
                    }
                }
                else{
                    // With min 1 and max 8, volume 3 gives 4 and volume 9 gives 8.
                    atData.volumeFMRadioCurrent = atData.volumeFMRadioMin + volume;
                    if(atData.volumeFMRadioCurrent < atData.volumeFMRadioMin){
                        atData.volumeFMRadioCurrent = atData.volumeFMRadioMin;
                    }
                    else if(atData.volumeFMRadioCurrent > atData.volumeFMRadioMax){
                        atData.volumeFMRadioCurrent = atData.volumeFMRadioMax;
                    }

                    if (volumeSeekBarCount % volumeSeekBarSkipCount == 0) {
                        volumeSeekBarSet = true;
                        try {
                            atData.volumeFMRadio = atData.volumeFMRadioCurrent;
                            atData.threadConnect.write(1004);
                        } catch (Exception e) {

                        }
                    }else{
                        volumeSeekBarSet = false;
                    }
                }
            }
        }
    }

    /**
     * Returns the current, possibly unwritten, FM level. Returns 0 for AT products whose type is
     * not 1.
     */
    public int getFMVolume(){

        int index = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            return smaiData.currentVolumeFMRadio;
        }
        else{
            if(index == 1) {
                return atData.volumeFMRadioCurrent;
            }
        }
        return 0;
    }

    public int getMaxFMVolume(){
        int index = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            return smaiData.maxVolumeFMRadio;
        }
        else {
            if(index == 1) {
                return atData.volumeFMRadioMax;
            }
        }
        return 0;
    }

    public int getMinFMVolume(){
        int index = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            return 0;
        }else{
            if(index == 1) {
                return atData.volumeFMRadioMin;
            }
        }
        return 0;
    }


    /**
     * AT steps from volumeFMRadio, the last written value, then mirrors it into
     * volumeFMRadioCurrent. SMAI is capped by getMaxFMVolume(). At the cap nothing is written.
     */
    public void setSeekUpFMVolume(){
        int index = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {

            int maxVolumeFMRadio = getMaxFMVolume();
            if(smaiData.currentVolumeFMRadio + 1 > maxVolumeFMRadio) {
                smaiData.currentVolumeFMRadio = maxVolumeFMRadio;
            }
            else {
                smaiData.currentVolumeFMRadio = smaiData.currentVolumeFMRadio + 1;
                smaiData.volumeFMRadio = smaiData.currentVolumeFMRadio;
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 201;
                smaiData.writeData(201);
            }
        }

        else{
            if(index == 1) {
                if(atData.volumeFMRadio + 1 > atData.volumeFMRadioMax){
                    atData.volumeFMRadio = atData.volumeFMRadioMax;
                }else{
                    atData.volumeFMRadio = atData.volumeFMRadio + 1;
                    atData.volumeFMRadioCurrent = atData.volumeFMRadio;
                    atData.threadConnect.write(1004);
                }
            }
        }
    }

    /**
     * Floor is 0 for SMAI and volumeFMRadioMin for AT. At the floor nothing is written.
     */
    public void setSeekDownFMVolume(){
        int index = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            if(smaiData.currentVolumeFMRadio - 1 < 0) {
                smaiData.currentVolumeFMRadio = 0;
            }else {
                smaiData.currentVolumeFMRadio = smaiData.currentVolumeFMRadio - 1;
                smaiData.volumeFMRadio = smaiData.currentVolumeFMRadio;
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 201;
                smaiData.writeData(201);
            }
        }
        else{
            if(index == 1) {
                if(atData.volumeFMRadio - 1 < atData.volumeFMRadioMin){
                    atData.volumeFMRadio = atData.volumeFMRadioMin;
                }else{
                    atData.volumeFMRadio = atData.volumeFMRadio - 1;
                    atData.volumeFMRadioCurrent = atData.volumeFMRadio;
                    atData.threadConnect.write(1004);
                }
            }
        }
    }


}
