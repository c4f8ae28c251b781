package com.cyteno.neo.data;

/**
 * Holds the volume state for one connected device and sends volume changes through either the SMAI
 * data object or the AT data object. Only the object that matches the current protocol needs to be
 * set; the other may stay null.
 */
public class SenaNeoData {

	/**
	 * A drag step is sent only when volumeSeekBarCount is a multiple of this value. It must not be
	 * zero, because the modulo would throw ArithmeticException.
	 */
	public int volumeSeekBarSkipCount = 3;
	public int volumeSeekBarCount = 0;
	/**
	 * Records whether the last drag step was sent. The release call (negative point) then sends
	 * the final value only if that step was skipped.
	 */
	public boolean volumeSeekBarSet = false;
		
	public SenaNeoATData atData = null;
	public SenaNeoSMAIData smaiData = null;

	
	/**
	 * A point of zero or more is a drag position, and a negative point marks release. With skip 3,
	 * counts 0, 3 and 6 send the value and the other counts only store it locally.
	 */
	public void setMixVolume(int point) {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type; 
		int currentVolumeType = getTypeURLSizeVolumeForIndexSenaProduct().type;

		// The SMAI check comes before the protocol type, so the AT branch is used only for
		// non-SMAI devices whose type is 1.
		if (isSMAIProtocol() == true) {
			// SMAI
			if (point < 0) {
				// On release, the value is sent only if the last drag step was held back. This
				// avoids sending the same value twice.
				if ( volumeSeekBarSet == false ) {
					// Volume type 13 routes this slider to the tone level instead of the mix
					// level, on both the send path and the read path.
					if ( currentVolumeType == 13 ) {
						smaiData.volumeTone = smaiData.currentVolumeTone;
					} else {
						smaiData.volumeMix = smaiData.currentVolumeMix;
					}

					// The input check is started and the expected reply type set before the write.
					// Both are then in place when request 201 goes out.
					smaiData.startThreadInputStreamCheck();
					smaiData.dataReceiveType = 201;
					smaiData.writeData(201);
				}
			} else {
				if ( currentVolumeType == 13 ) {
					smaiData.currentVolumeTone = point;
					
					int maxVolume = smaiData.currentVolumeTone;
					
					if ( smaiData.currentVolumeTone < 0 ) {
						smaiData.currentVolumeTone = 0;
					} else if ( smaiData.currentVolumeTone > maxVolume ) {
						smaiData.currentVolumeTone = maxVolume;
					}
				} else {
					smaiData.currentVolumeMix = point;
					
					int maxVolume = smaiData.currentVolumeMix;
					
					if ( smaiData.currentVolumeMix < 0 ) {
						smaiData.currentVolumeMix = 0;
					} else if ( smaiData.currentVolumeMix > maxVolume ) {
						smaiData.currentVolumeMix = maxVolume;
					}
				}

				// With skipCount 3 and count 4, 4 % 3 is 1, so only the local value changes and
				// the set flag is cleared.
				if ( (volumeSeekBarCount % volumeSeekBarSkipCount) == 0 ){
					volumeSeekBarSet = true;

					if ( currentVolumeType == 13 ) {
						smaiData.volumeTone = smaiData.currentVolumeTone;
					} else {
						smaiData.volumeMix = smaiData.currentVolumeMix;
					}

					smaiData.startThreadInputStreamCheck();
					smaiData.dataReceiveType = 201;
					smaiData.writeData(201);
				} else {
					volumeSeekBarSet = false;
				}
			}
		} else {
			if ( currentType == 1) {
				// AT
				if (point < 0) {
					if ( volumeSeekBarSet == false ) {
						// Write failures on the AT path are swallowed. The stored volume keeps the
						// new value even if nothing reached the device.
						try {
							atData.volumeMix = atData.volumeMixCurrent;
							atData.threadConnect.write(1007);
						} catch (Exception e) {
						}
					}
				} else {
					// For AT, the point is an offset from the minimum. With min 2, max 10 and
					// point 5, the value is 7; with point 12, it clamps to 10.
					atData.volumeMixCurrent = atData.volumeMixMin + point;
					
					int minVolume = atData.volumeMixMin;
					int maxVolume = atData.volumeMixMax;
					
					if ( atData.volumeMixCurrent < minVolume ) {
						atData.volumeMixCurrent = minVolume;
					} else if ( atData.volumeMixCurrent > maxVolume ) {
 						atData.volumeMixCurrent = maxVolume;
					}

					if ( (volumeSeekBarCount % volumeSeekBarSkipCount) == 0 ){
						volumeSeekBarSet = true;
						try {
							atData.volumeMix = atData.volumeMixCurrent;
							atData.threadConnect.write(1007);
						} catch (Exception e) {
						}
					} else {
						volumeSeekBarSet = false;
					}
				}
			}
		}		
	}

	/**
	 * Returns 0 when the device uses neither SMAI nor AT type 1. Callers cannot tell this apart
	 * from a real zero volume.
	 */
	public int getMixVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type; 
		
		if (isSMAIProtocol() == true) {
			//SMAI
			int type = getTypeURLSizeVolumeForIndexSenaProduct().type;
			if ( type == 13 ) {
				return smaiData.currentVolumeTone;
			} else {
				return smaiData.currentVolumeMix;
			}
		} else {
			if ( currentType == 1 ) {
				//AT
				return atData.volumeMixCurrent;
			}
		}	
		
		return 0;
	}
	
	public int getMaxMixVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type; 
		
		if (isSMAIProtocol() == true) {
			//SMAI
			int type = getTypeURLSizeVolumeForIndexSenaProduct().type;
			if ( type == 13 ) {
				return smaiData.maxVolumeTone;
			} else {
				return smaiData.maxVolumeMix;
			}
		} else {
			if ( currentType == 1 ) {
				//AT
				return atData.volumeMixMax;
			}
		}	

		return 0;
	}
	
	public int getMinMixVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type; 
		
		// SMAI volumes always start at 0, so only AT has a stored minimum.
		if (isSMAIProtocol() == true) {
			//SMAI
			return 0;
		} else {
			if ( currentType == 1 ) {
				//AT
				return atData.volumeMixMin;
			}
		}	

		return 0;
	}
	
	/**
	 * Steps the volume up by one and sends it. At the maximum, the value is pinned and nothing is
	 * sent.
	 */
	public void setSeekUpMixVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type; 

		if (isSMAIProtocol() == true) {
			int type = getTypeURLSizeVolumeForIndexSenaProduct().type;
			// This reads the tone maximum or the mix maximum using the same type-13 test as the
			// branch below, so the bound matches the field being stepped.
			int maxVolume = getMaxMixVolume();
			
			if ( type == 13 ) {
				// SMAI
				if ( smaiData.currentVolumeTone + 1 > maxVolume ) {
					smaiData.currentVolumeTone = maxVolume;
					return;
				}

				smaiData.currentVolumeTone++;
				smaiData.volumeTone = smaiData.currentVolumeTone;	
			} else {
				// SMAI 
				if ( smaiData.currentVolumeMix + 1 > maxVolume ) {
					smaiData.currentVolumeMix = maxVolume;
					return;
				}

				smaiData.currentVolumeMix++;
				smaiData.volumeMix = smaiData.currentVolumeMix;	
			}

			smaiData.startThreadInputStreamCheck();
			smaiData.dataReceiveType = 201;
			smaiData.writeData(201);	
		} else if ( currentType == 1){
			// AT
			if ( atData.volumeMix + 1 > atData.volumeMixMax ) {
				atData.volumeMix = atData.volumeMixMax;
				return;
			}
	
			atData.volumeMix++;
			atData.volumeMixCurrent = atData.volumeMix;	
			// Unlike the drag path, this write is not wrapped in try/catch, so any exception
			// reaches the caller.
			atData.threadConnect.write(1007);	
		}
	}
	
	
	/**
	 * Steps the volume down by one and sends it. At the floor (0 for SMAI, the stored minimum for
	 * AT), the value is pinned and nothing is sent.
	 */
	public void setSeekDownMixVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type; 
		
		if (isSMAIProtocol() == true) {
			// SMAI
			int type = getTypeURLSizeVolumeForIndexSenaProduct().type;
			if ( type == 13 ) {
				
				if ( smaiData.currentVolumeTone - 1 < 0 ) {
					smaiData.currentVolumeTone = 0;
					return;
				}

				smaiData.currentVolumeTone--;
				smaiData.volumeTone = smaiData.currentVolumeTone;	
			} else {
				if ( smaiData.currentVolumeMix - 1 < 0 ) {
					smaiData.currentVolumeMix = 0;
					return;
				}

				smaiData.currentVolumeMix--;
				smaiData.volumeMix = smaiData.currentVolumeMix;
			}
			
			smaiData.startThreadInputStreamCheck();
			smaiData.dataReceiveType = 201;
			smaiData.writeData(201);	
		} else {
			if ( currentType == 1 ) {
				// AT
				if ( atData.volumeMix - 1 < atData.volumeMixMin ) {
					atData.volumeMix = atData.volumeMixMin;
					return;
				}
		
				atData.volumeMix--;
				atData.volumeMixCurrent = atData.volumeMix;	
				atData.threadConnect.write(1007);	
			}
		}	
	}
	
	/**
	 * Same drag, release and skip rules as setMixVolume, applied to the aux level. AT uses write
	 * code 1008.
	 */
	public void setAuxVolume(int point) {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;

		if (isSMAIProtocol()) {
			// SMAI
			if (point < 0) {
				if ( volumeSeekBarSet == false ) {
					smaiData.volumeAux = smaiData.currentVolumeAux;
					
					smaiData.startThreadInputStreamCheck();
					smaiData.dataReceiveType = 201;
					smaiData.writeData(201);
				}
			} else {
				smaiData.currentVolumeAux = point; 

				int maxVolume = smaiData.currentVolumeAux;
				
				if ( smaiData.currentVolumeAux < 0 ) {
					smaiData.currentVolumeAux = 0;
				} else if ( smaiData.currentVolumeAux > maxVolume ) {
					smaiData.currentVolumeAux = maxVolume;
				}
				
				if ( (volumeSeekBarCount % volumeSeekBarSkipCount) == 0 ){
					volumeSeekBarSet = true;
					smaiData.volumeAux = smaiData.currentVolumeAux;

					smaiData.startThreadInputStreamCheck();
					smaiData.dataReceiveType = 201;
					smaiData.writeData(201);
				} else {
					volumeSeekBarSet = false;
				}
			}
		} else {
			if ( currentType == 1 ) {
				// AT
				if (point < 0) {
					if ( volumeSeekBarSet == false ) {
						try {
							atData.volumeAux = atData.volumeAuxCurrent;
							atData.threadConnect.write(1008);
						} catch (Exception e) {
						}
					}
				} else {
					// As with mix, the AT point is added to the aux minimum before clamping. With
					// min 1 and point 4, the value is 5.
					atData.volumeAuxCurrent = atData.volumeAuxMin + point;
					
					int minVolume = atData.volumeAuxMin;
					int maxVolume = atData.volumeAuxMax;
					
					if ( atData.volumeAuxCurrent < minVolume ) {
						atData.volumeAuxCurrent = minVolume;
					} else if ( atData.volumeAuxCurrent > maxVolume ) {
 						atData.volumeAuxCurrent = maxVolume;
					}

					if ( (volumeSeekBarCount % volumeSeekBarSkipCount) == 0 ){
						volumeSeekBarSet = true;
						try {
							atData.volumeAux = atData.volumeAuxCurrent;
							atData.threadConnect.write(1008);
						} catch (Exception e) {
						}
					} else {
						volumeSeekBarSet = false;
					}
				}
			}
		}	
	}

	public int getAuxVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			// SMAI
			return smaiData.currentVolumeAux;
		} else {
			if ( currentType == 1 ) {
				// AT
				return atData.volumeAuxCurrent;
			}
		}	

		return 0;
	}
	
	public int getMaxAuxVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			//SMAI
			return smaiData.maxVolumeAux;
		} else {			
			if ( currentType == 1 ) {
				//AT
				return atData.volumeAuxMax;
			}
		}		
		
		return 0;
	}
	
	public int getMinAuxVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			//SMAI
			return 0;
		} else {			
			if ( currentType == 1 ) {
				//AT
				return atData.volumeAuxMin;
			}
		}		
		
		return 0;
	}
	
	/**
	 * Steps aux up by one and sends it. At the maximum, nothing is sent.
	 */
	public void setSeekUpAuxVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			// SMAI
			int maxVolume = getMaxAuxVolume();
			if ( smaiData.currentVolumeAux + 1 > maxVolume ) {
				smaiData.currentVolumeAux = maxVolume;
				return;
			}
			
			smaiData.currentVolumeAux++;
			smaiData.volumeAux = smaiData.currentVolumeAux;

			smaiData.startThreadInputStreamCheck();
			smaiData.dataReceiveType = 201;
			smaiData.writeData(201);
		} else {
			if ( currentType == 1 ) {
				// AT
				if ( atData.volumeAux + 1 > atData.volumeAuxMax ) {
					atData.volumeAux = atData.volumeAuxMax;
					return;
				}

				atData.volumeAux++;
				atData.volumeAuxCurrent = atData.volumeAux;	
				atData.threadConnect.write(1008);
			}
		}	
	}
	
	/**
	 * Steps aux down by one and sends it. At the floor, nothing is sent.
	 */
	public void setSeekDownAuxVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			// SMAI
			if ( smaiData.currentVolumeAux - 1 < 0 ) {
				smaiData.currentVolumeAux = 0;
				return;
			}

			smaiData.currentVolumeAux--;
			smaiData.volumeAux = smaiData.currentVolumeAux;

			smaiData.startThreadInputStreamCheck();
			smaiData.dataReceiveType = 201;
			smaiData.writeData(201);
		} else {
			if ( currentType == 1 ) {
				// AT
				if ( atData.volumeAux - 1 < atData.volumeAuxMin ) {
					atData.volumeAux = atData.volumeAuxMin;
					return;
				}
		
				atData.volumeAux--;
				atData.volumeAuxCurrent = atData.volumeAux;	
				atData.threadConnect.write(1008);
			}
		}	
	}
	
	/**
	 * Same drag, release and skip rules as setMixVolume, applied to the ambient level. AT uses
	 * write code 1009.
	 */
	public void setAmbientVolume(int point) {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			// SMAI
			if (point < 0) {
				if ( volumeSeekBarSet == false ) {
					smaiData.volumeAmbient = smaiData.currentVolumeAmbient;
					
					smaiData.startThreadInputStreamCheck();
					smaiData.dataReceiveType = 201;
					smaiData.writeData(201);
				}
			} else {
				smaiData.currentVolumeAmbient = point; 

				int maxVolume = smaiData.currentVolumeAmbient;
				
				if ( smaiData.currentVolumeAmbient < 0 ) {
					smaiData.currentVolumeAmbient = 0;
				} else if ( smaiData.currentVolumeAmbient > maxVolume ) {
					smaiData.currentVolumeAmbient = maxVolume;
				}
				
				if ( (volumeSeekBarCount % volumeSeekBarSkipCount) == 0 ){
					volumeSeekBarSet = true;
					smaiData.volumeAmbient = smaiData.currentVolumeAmbient;

					smaiData.startThreadInputStreamCheck();
					smaiData.dataReceiveType = 201;
					smaiData.writeData(201);
				} else {
					volumeSeekBarSet = false;
				}
			}
		} else {
			if ( currentType == 1 ) {
				// AT
				if (point < 0) {
					if ( volumeSeekBarSet == false ) {
						try {
							atData.volumeAmbient = atData.volumeAmbientCurrent;
							atData.threadConnect.write(1009);
						} catch (Exception e) {
						}
					}
				} else {
					atData.volumeAmbientCurrent = atData.volumeAmbientMin + point;
					
					int minVolume = atData.volumeAmbientMin;
					int maxVolume = atData.volumeAmbientMax;
					
					if ( atData.volumeAmbientCurrent < minVolume ) {
						atData.volumeAmbientCurrent = minVolume;
					} else if ( atData.volumeAmbientCurrent > maxVolume ) {
 						atData.volumeAmbientCurrent = maxVolume;
					}

					if ( (volumeSeekBarCount % volumeSeekBarSkipCount) == 0 ){
						volumeSeekBarSet = true;
						try {
							atData.volumeAmbient = atData.volumeAmbientCurrent;
							atData.threadConnect.write(1009);
						} catch (Exception e) {
						}
					} else {
						volumeSeekBarSet = false;
					}
				}
			}
		}	
	}

	public int getAmbientVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			// SMAI
			return smaiData.currentVolumeAmbient; 
		} else {
			if ( currentType == 1 ) {
				// AT
				return atData.volumeAmbientCurrent; 
			}
		}		

		return 0;
	}
	
	public int getMaxAmbientVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			//SMAI
			return smaiData.maxVolumeAmbient;
		} else {			
			if ( currentType == 1 ) {
				//AT
				return atData.volumeAmbientMax;
			}
		}		

		return 0;
	}
	
	public int getMinAmbientVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			//SMAI
			return 0;
		} else {			
			if ( currentType == 1 ) {
				//AT
				return atData.volumeAmbientMin;
			}
		}	
		
		return 0;
	}
	
	/**
	 * Steps ambient up by one and sends it. At the maximum, nothing is sent.
	 */
	public void setSeekUpAmbientVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			// SMAI
			int maxVolume = getMaxAmbientVolume();
			if ( smaiData.currentVolumeAmbient + 1 > maxVolume ) {
				smaiData.currentVolumeAmbient = maxVolume;
				return;
			}
			
			smaiData.currentVolumeAmbient++;
			smaiData.volumeAmbient = smaiData.currentVolumeAmbient;

			smaiData.startThreadInputStreamCheck();
			smaiData.dataReceiveType = 201;
			smaiData.writeData(201);
		} else {
			if ( currentType == 1 ) {
				// AT
				if ( atData.volumeAmbient + 1 > atData.volumeAmbientMax ) {
					atData.volumeAmbient = atData.volumeAmbientMax;
					return;
				}

				atData.volumeAmbient++;
				atData.volumeAmbientCurrent = atData.volumeAmbient;	
				atData.threadConnect.write(1009);
			}
		}	
	}
	
	/**
	 * Steps ambient down by one and sends it. At the floor, nothing is sent.
	 */
	public void setSeekDownAmbientVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			// SMAI
			if ( smaiData.currentVolumeAmbient - 1 < 0 ) {
				smaiData.currentVolumeAmbient = 0;
				return;
			}

			smaiData.currentVolumeAmbient--;
			smaiData.volumeAmbient = smaiData.currentVolumeAmbient;

			smaiData.startThreadInputStreamCheck();
			smaiData.dataReceiveType = 201;
			smaiData.writeData(201);
		} else {
			if ( currentType == 1 ) {
				// AT
				if ( atData.volumeAmbient - 1 < atData.volumeAmbientMin ) {
					atData.volumeAmbient = atData.volumeAmbientMin;
					return;
				}

				atData.volumeAmbient--;
				atData.volumeAmbientCurrent = atData.volumeAmbient;	
				atData.threadConnect.write(1009);
			}
		}	
	}
	
	/**
	 * There is no SMAI branch here, so on SMAI devices this call does nothing. For AT, the same
	 * offset-from-minimum and skip rules apply.
	 */
	public void setUniversalVolume(int point) {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;

		if ( currentType == 1 ) {
			// AT
			if (point < 0) {
				if ( volumeSeekBarSet == false ) {
					try {
						atData.volumeUniversalIntercom = atData.volumeUniversalIntercomCurrent;
						atData.threadConnect.write(1009);
					} catch (Exception e) {
					}
				}
			} else {
				atData.volumeUniversalIntercomCurrent = atData.volumeUniversalIntercomMin + point;
				
				int minVolume = atData.volumeUniversalIntercomMin;
				int maxVolume = atData.volumeUniversalIntercomMax;
				
				if ( atData.volumeUniversalIntercomCurrent < minVolume ) {
					atData.volumeUniversalIntercomCurrent = minVolume;
				} else if ( atData.volumeUniversalIntercomCurrent > maxVolume ) {
						atData.volumeUniversalIntercomCurrent = maxVolume;
				}

				if ( (volumeSeekBarCount % volumeSeekBarSkipCount) == 0 ){
					volumeSeekBarSet = true;
					try {
						atData.volumeUniversalIntercom = atData.volumeUniversalIntercomCurrent;
						atData.threadConnect.write(1009);
					} catch (Exception e) {
					}
				} else {
					volumeSeekBarSet = false;
				}
			}
		}
	}
}
