package com.samsung.telephony.phone.service.internalservice;

import android.os.Bundle;
import com.samsung.telephony.phone.service.internalservice.IOnCompleteListener;

/**
 * The phone process's internal service, bound by SemTelephoneManager. A listener typed IBinder is
 * an IOnResultListener or an IOnListResultListener, which are written by hand (AIDL has no
 * overloads and cannot import them); the service reaches it through that Stub's asInterface.
 */
interface ISamsungInternalService {
    int getRevision();

    // Call barring
    void queryCallBarring(int slotId, boolean all, String facility, IBinder resultListener);
    void setCallBarring(int slotId, boolean enable, String facility, boolean all, String password, IBinder resultListener);
    void changeCallBarringPassword(int slotId, String oldPassword, String newPassword, IOnCompleteListener listener);
    void queryIcBarring(int slotId, IBinder listResultListener);
    void setIcBarring(int slotId, in Bundle[] infos, IBinder listResultListener);

    // Call forwarding, call waiting, CLIR
    void queryCallForwardingOption(int slotId, boolean requiresClass, int reason, IBinder listResultListener);
    void setCallForwardingOption(int slotId, boolean enable, int reason, boolean all, String number, int timeSeconds, IBinder listResultListener);
    void queryCallWaiting(int slotId, IBinder resultListener);
    void setCallWaiting(int slotId, boolean enable, IOnCompleteListener listener);
    void queryOutGoingCallerIdDisplay(int slotId, IBinder resultListener);
    void setOutGoingCallerIdDisplay(int slotId, int mode, IOnCompleteListener listener);

    // Network selection, preferred networks, CSG
    void queryAvailableNetwork(int slotId, IBinder listResultListener);
    void setNetworkSelectionModeAutomatic(int slotId, IOnCompleteListener listener);
    void setNetworkManually(int slotId, in List<String> operatorInfo, boolean manual, IOnCompleteListener listener);
    void queryPreferredNetworkList(int slotId, IBinder listResultListener);
    void setPreferredNetworkList(int slotId, in List<String> networkInfo, IOnCompleteListener listener);
    void queryPreferredNetworkType(int slotId, IBinder resultListener);
    void setPreferredNetworkType(int slotId, int networkType, IOnCompleteListener listener);
    void queryAvailableCsg(int slotId, IBinder listResultListener);
    void setCsgManually(int slotId, in List<String> csgInfo, boolean manual, IOnCompleteListener listener);
    void selectCsg(int slotId, IOnCompleteListener listener);

    // CDMA
    void queryCdmaRoamingPreference(int slotId, IBinder resultListener);
    void setCdmaRoamingPreference(int slotId, int cdmaRoamingType, IOnCompleteListener listener);
    void setCdmaSubscription(int slotId, int cdmaSubscription, IBinder resultListener);
    void queryEnhancedVoicePrivacy(int slotId, IBinder resultListener);
    void setEnhancedVoicePrivacy(int slotId, boolean enable, IOnCompleteListener listener);
    int getLteOnCdmaMode(int slotId);

    // SIM
    int getIccPin2RetryCount(int slotId);
    int getIccPuk2retryCount(int slotId);
    boolean isIccPin2Blocked(int slotId);
    void changeIccFdnPassword(int slotId, String oldPassword, String newPassword, IOnCompleteListener listener);
    void supplyIccPuk2(int slotId, String puk2, String newPin2, IOnCompleteListener listener);
    void setIccFdnEnabled(int slotId, boolean enable, String pin2, IOnCompleteListener listener);
    boolean isIccFdnEnabled(int slotId);
    boolean isFdnAvailable(int slotId);
    String getIccSerialNumber(int slotId, boolean forLog);
    String getIccPersoSubStateAsString(int slotId);
    void setIccLoci(int slotId, in byte[] value, IOnCompleteListener listener);
    void setIccPsLoci(int slotId, in byte[] value);
    void setIccEpsLoci(int slotId, in byte[] value, IOnCompleteListener listener);
    void setIccFplmn(int slotId, in byte[] value, IOnCompleteListener listener);

    // Voicemail
    String getVoiceMailNumber(int slotId);
    String getVoiceMailAlphaTag(int slotId);
    void setVoiceMailNumber(int slotId, String alphaTag, String voiceMailNumber, IOnCompleteListener listener);
    void notifyVoicemailNumberChanged(int subId);

    // Call state
    String getCallState();
    String getActiveFgCallState();
    boolean isOnVoLteVideoCall();

    // Data and radio
    boolean isDataRoamingEnabled(int slotId);
    void setDataRoamingEnabled(int slotId, boolean enable);
    void setRadioPower(int slotId, boolean enable);
    void setInternalPdnEnabled(int slotId, boolean enable);
    boolean isNetworkPolicyRestrictBackground();
    boolean isUtEnabled(int slotId);
    boolean isCspPlmnEnabled(int slotId);
    boolean isOCSGLAvailable(int slotId);

    // Raw requests
    void invokeOemRilRequestRaw(int requestId, in byte[] data, IBinder resultListener);
    void invokeUssdCommand(int slotId, String data, IOnCompleteListener listener);
    void notifyTtyPreferredModeChanged(int slotId);
    void exitEmergencyCallbackMode(int slotId);

    // Identity
    int getSubId(int slotId);
    String getLine1Number(int slotId);
    String getMvnoName(String operatorNumeric, String mvnoCode);
}
