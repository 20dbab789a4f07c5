/*
 * Stand-in (host side, not product code) for the phone process's internal service, which
 * SemTelephoneManager binds with action com.sec.android.phone.action.BIND_INTERNAL_SERVICE in
 * package com.android.phone. The host hands an instance to bindService for that intent. State is
 * kept per slot in memory; subscriptions come from the host's SubscriptionManager.
 */
package com.android.phone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.RadioAccessFamily;
import android.telephony.SemTelephoneManager.CallBarringConstants;
import android.telephony.SemTelephoneManager.CsgInfo;
import android.telephony.SemTelephoneManager.OperatorInfo;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.samsung.telephony.phone.service.internalservice.IOnCompleteListener;
import com.samsung.telephony.phone.service.internalservice.IOnListResultListener;
import com.samsung.telephony.phone.service.internalservice.IOnResultListener;
import com.samsung.telephony.phone.service.internalservice.ISamsungInternalService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings({"unchecked", "rawtypes"})
public class PhoneInternalService extends ISamsungInternalService.Stub {
    /** A new SIM's PIN2 and PUK2, and their retry limits. */
    public static final String FACTORY_PIN2 = "1234";
    public static final String FACTORY_PUK2 = "12345678";
    private static final int PIN2_TRIES = 3;
    private static final int PUK2_TRIES = 10;
    /** The network's barring password until it is changed. */
    public static final String DEFAULT_BARRING_PASSWORD = "0000";

    /** API revision that this service reports; the host sets it before the bind. */
    public volatile int revision;
    /** State name of the foreground call and whether it is a VoLTE video call; the host's calls. */
    public volatile String foregroundCallState = "IDLE";
    public volatile boolean videoCall;
    /** The MVNO name database, keyed by operator numeric + "/" + MVNO code. */
    public final Map<String, String> mvnoNames = new ConcurrentHashMap<>();
    /** Subscription ids whose voicemail number was told changed, in order. */
    public final List<Integer> voicemailNotices = new CopyOnWriteArrayList<>();

    private final Context mContext;
    private final Map<Integer, Slot> mSlots = new HashMap<>();

    /** What the phone keeps for one SIM slot. */
    public static final class Slot {
        final Map<String, Boolean> barring = new HashMap<>();
        String barringPassword = DEFAULT_BARRING_PASSWORD;
        final Map<String, Bundle> icBarring = new LinkedHashMap<>();
        final Map<Integer, List<String>> forwarding = new HashMap<>();
        boolean callWaiting;
        int clirMode;
        final Map<String, List<String>> operators = new LinkedHashMap<>();
        final Map<String, List<String>> csgs = new LinkedHashMap<>();
        final Map<Integer, List<String>> preferredNetworks = new TreeMap<>();
        int preferredNetworkType;
        int cdmaRoaming;
        int cdmaSubscription;
        boolean voicePrivacy;
        String pin2 = FACTORY_PIN2;
        int pin2Tries = PIN2_TRIES;
        int puk2Tries = PUK2_TRIES;
        boolean fdnEnabled;
        final Map<String, byte[]> files = new HashMap<>();
        String voiceMailNumber;
        String voiceMailAlphaTag;
        boolean dataRoaming;
        boolean radioOn = true;
        boolean internalPdn;
        /** TTY mode handed to the modem, and whether the phone is in emergency callback mode. */
        public int ttyMode;
        public boolean ecbm;
    }

    public PhoneInternalService(Context context) {
        mContext = context;
    }

    public synchronized Slot slot(int slotId) {
        return mSlots.computeIfAbsent(slotId, id -> new Slot());
    }

    private SubscriptionInfo subscription(int slotId) {
        return mContext.getSystemService(SubscriptionManager.class).getActiveSubscriptionInfoForSimSlotIndex(slotId);
    }

    private static void complete(IOnCompleteListener listener, String error) throws RemoteException {
        listener.onCompleted(error == null, error);
    }

    private static void list(IBinder listener, List result, String error) throws RemoteException {
        IOnListResultListener.Stub.asInterface(listener).onResult(error == null, error == null ? result : null, error);
    }

    private static IOnResultListener result(IBinder listener) {
        return IOnResultListener.Stub.asInterface(listener);
    }

    /**
     * Records an entry by its key; a manual selection gives it the selected state, and the one
     * selected before takes the other state.
     */
    private static void select(Map<String, List<String>> entries, List<String> info, int key, int state,
            boolean manual, String selected, String other) {
        List<String> entry = new ArrayList<>(info);
        if (manual) {
            for (List<String> e : entries.values()) {
                if (selected.equals(e.get(state))) {
                    e.set(state, other);
                }
            }
            entry.set(state, selected);
        }
        entries.put(entry.get(key), entry);
    }

    /** Checks PIN2, counting a wrong one; null when it is right. */
    private static String verifyPin2(Slot s, String pin2) {
        if (s.pin2Tries == 0) {
            return "PIN2 blocked";
        }
        if (!s.pin2.equals(pin2)) {
            s.pin2Tries--;
            return "incorrect PIN2";
        }
        s.pin2Tries = PIN2_TRIES;
        return null;
    }

    /** Writes an elementary file of the SIM whose size must be a multiple of unit, up to max. */
    private String writeFile(int slotId, String name, byte[] value, int unit, int max) {
        if (subscription(slotId) == null) {
            return "no SIM";
        }
        if (value == null || value.length == 0 || value.length % unit != 0 || value.length > max) {
            return "wrong size for EF_" + name;
        }
        slot(slotId).files.put(name, value.clone());
        return null;
    }

    @Override
    public int getRevision() {
        return revision;
    }

    @Override
    public void queryCallBarring(int slotId, boolean all, String facility, IBinder listener) throws RemoteException {
        // The status is the service class barred: voice (1), or none (0).
        result(listener).onResult(true, slot(slotId).barring.getOrDefault(facility, false) ? 1 : 0, null);
    }

    @Override
    public void setCallBarring(int slotId, boolean enable, String facility, boolean all, String password,
            IBinder listener) throws RemoteException {
        Slot s = slot(slotId);
        if (!s.barringPassword.equals(password)) {
            result(listener).onResult(false, CallBarringConstants.RESULT_ERROR, "incorrect password");
            return;
        }
        s.barring.put(facility, enable);
        result(listener).onResult(true,
                enable ? CallBarringConstants.RESULT_ACTIVATE : CallBarringConstants.RESULT_DEACTIVATE, null);
    }

    @Override
    public void changeCallBarringPassword(int slotId, String oldPassword, String newPassword,
            IOnCompleteListener listener) throws RemoteException {
        Slot s = slot(slotId);
        if (!s.barringPassword.equals(oldPassword)) {
            complete(listener, "incorrect password");
        } else if (newPassword == null || !newPassword.matches("\\d{4}")) {
            complete(listener, "a barring password has four digits");
        } else {
            s.barringPassword = newPassword;
            complete(listener, null);
        }
    }

    @Override
    public void queryIcBarring(int slotId, IBinder listener) throws RemoteException {
        list(listener, new ArrayList<>(slot(slotId).icBarring.values()), null);
    }

    /** Each entry replaces the one for the same number; the reply is the whole list. */
    @Override
    public void setIcBarring(int slotId, Bundle[] infos, IBinder listener) throws RemoteException {
        Slot s = slot(slotId);
        for (Bundle info : infos) {
            if (info.getString("icbnumber") == null) {
                list(listener, null, "an entry has no number");
                return;
            }
        }
        for (Bundle info : infos) {
            s.icBarring.put(info.getString("icbnumber"), new Bundle(info));
        }
        queryIcBarring(slotId, listener);
    }

    /** The rule for a reason is status (1 active, 0 not), service class and number. */
    @Override
    public void queryCallForwardingOption(int slotId, boolean requiresClass, int reason, IBinder listener)
            throws RemoteException {
        List<String> rule = slot(slotId).forwarding.get(reason);
        list(listener, rule != null ? rule : Arrays.asList("0", "0", null), null);
    }

    /** The class is all service classes (255) when all is set, else voice (1). */
    @Override
    public void setCallForwardingOption(int slotId, boolean enable, int reason, boolean all, String number,
            int timeSeconds, IBinder listener) throws RemoteException {
        if (enable && (number == null || number.isEmpty())) {
            list(listener, null, "no number to forward to");
            return;
        }
        List<String> rule = Arrays.asList(enable ? "1" : "0", all ? "255" : "1", number);
        slot(slotId).forwarding.put(reason, rule);
        list(listener, rule, null);
    }

    @Override
    public void queryCallWaiting(int slotId, IBinder listener) throws RemoteException {
        result(listener).onResult(true, slot(slotId).callWaiting, null);
    }

    @Override
    public void setCallWaiting(int slotId, boolean enable, IOnCompleteListener listener) throws RemoteException {
        slot(slotId).callWaiting = enable;
        complete(listener, null);
    }

    @Override
    public void queryOutGoingCallerIdDisplay(int slotId, IBinder listener) throws RemoteException {
        result(listener).onResult(true, slot(slotId).clirMode, null);
    }

    /** Modes are default (0), invocation (1) and suppression (2). */
    @Override
    public void setOutGoingCallerIdDisplay(int slotId, int mode, IOnCompleteListener listener) throws RemoteException {
        if (mode < 0 || mode > 2) {
            complete(listener, "unknown CLIR mode " + mode);
            return;
        }
        slot(slotId).clirMode = mode;
        complete(listener, null);
    }

    /** The operators the phone has registered on; a scan needs the radio. */
    @Override
    public void queryAvailableNetwork(int slotId, IBinder listener) throws RemoteException {
        Slot s = slot(slotId);
        list(listener, new ArrayList<>(s.operators.values()), s.radioOn ? null : "radio off");
    }

    @Override
    public void setNetworkSelectionModeAutomatic(int slotId, IOnCompleteListener listener) throws RemoteException {
        complete(listener, slot(slotId).radioOn ? null : "radio off");
    }

    /**
     * Records the operator (alphaLong, alphaShort, code, state, rat, lac) by its code; a manual
     * selection makes it the current one.
     */
    @Override
    public void setNetworkManually(int slotId, List<String> operatorInfo, boolean manual, IOnCompleteListener listener)
            throws RemoteException {
        select(slot(slotId).operators, operatorInfo, 2, 3, manual, OperatorInfo.State.CURRENT,
                OperatorInfo.State.AVAILABLE);
        complete(listener, null);
    }

    @Override
    public void queryPreferredNetworkList(int slotId, IBinder listener) throws RemoteException {
        list(listener, new ArrayList<>(slot(slotId).preferredNetworks.values()), null);
    }

    /** Stores the entry (index, operator, plmn, acts, mode) at its index. */
    @Override
    public void setPreferredNetworkList(int slotId, List<String> networkInfo, IOnCompleteListener listener)
            throws RemoteException {
        slot(slotId).preferredNetworks.put(Integer.parseInt(networkInfo.get(0)), new ArrayList<>(networkInfo));
        complete(listener, null);
    }

    @Override
    public void queryPreferredNetworkType(int slotId, IBinder listener) throws RemoteException {
        result(listener).onResult(true, slot(slotId).preferredNetworkType, null);
    }

    @Override
    public void setPreferredNetworkType(int slotId, int networkType, IOnCompleteListener listener)
            throws RemoteException {
        slot(slotId).preferredNetworkType = networkType;
        complete(listener, null);
    }

    @Override
    public void queryAvailableCsg(int slotId, IBinder listener) throws RemoteException {
        Slot s = slot(slotId);
        list(listener, new ArrayList<>(s.csgs.values()), s.radioOn ? null : "radio off");
    }

    /**
     * Records the CSG (id, name, plmn, rat, category, signal) by its id; a manual selection
     * connects it, and the one connected before becomes allowed.
     */
    @Override
    public void setCsgManually(int slotId, List<String> csgInfo, boolean manual, IOnCompleteListener listener)
            throws RemoteException {
        select(slot(slotId).csgs, csgInfo, 0, 4, manual, CsgInfo.Category.CONNECTED,
                CsgInfo.Category.ALLOWED);
        complete(listener, null);
    }

    @Override
    public void selectCsg(int slotId, IOnCompleteListener listener) throws RemoteException {
        complete(listener, slot(slotId).radioOn ? null : "radio off");
    }

    /** Replies with the roaming preference and the preferred network type. */
    @Override
    public void queryCdmaRoamingPreference(int slotId, IBinder listener) throws RemoteException {
        Slot s = slot(slotId);
        result(listener).onResult(true, s.cdmaRoaming, s.preferredNetworkType, null);
    }

    @Override
    public void setCdmaRoamingPreference(int slotId, int cdmaRoamingType, IOnCompleteListener listener)
            throws RemoteException {
        slot(slotId).cdmaRoaming = cdmaRoamingType;
        complete(listener, null);
    }

    /** RUIM/SIM (0) or NV (1); replies with the subscription source now in use. */
    @Override
    public void setCdmaSubscription(int slotId, int cdmaSubscription, IBinder listener) throws RemoteException {
        Slot s = slot(slotId);
        if (cdmaSubscription != 0 && cdmaSubscription != 1) {
            result(listener).onResult(false, s.cdmaSubscription, "unknown CDMA subscription " + cdmaSubscription);
            return;
        }
        s.cdmaSubscription = cdmaSubscription;
        result(listener).onResult(true, cdmaSubscription, null);
    }

    @Override
    public void queryEnhancedVoicePrivacy(int slotId, IBinder listener) throws RemoteException {
        result(listener).onResult(true, slot(slotId).voicePrivacy, null);
    }

    @Override
    public void setEnhancedVoicePrivacy(int slotId, boolean enable, IOnCompleteListener listener)
            throws RemoteException {
        slot(slotId).voicePrivacy = enable;
        complete(listener, null);
    }

    /** 1 when the preferred network type joins LTE with CDMA, else 0. */
    @Override
    public int getLteOnCdmaMode(int slotId) {
        int raf = RadioAccessFamily.getRafFromNetworkType(slot(slotId).preferredNetworkType);
        return (raf & RadioAccessFamily.RAF_LTE) != 0 && (raf & RadioAccessFamily.RAF_1xRTT) != 0 ? 1 : 0;
    }

    @Override
    public int getIccPin2RetryCount(int slotId) {
        return slot(slotId).pin2Tries;
    }

    @Override
    public int getIccPuk2retryCount(int slotId) {
        return slot(slotId).puk2Tries;
    }

    @Override
    public boolean isIccPin2Blocked(int slotId) {
        return slot(slotId).pin2Tries == 0;
    }

    @Override
    public void changeIccFdnPassword(int slotId, String oldPassword, String newPassword,
            IOnCompleteListener listener) throws RemoteException {
        Slot s = slot(slotId);
        String error = verifyPin2(s, oldPassword);
        if (error == null) {
            s.pin2 = newPassword;
        }
        complete(listener, error);
    }

    @Override
    public void supplyIccPuk2(int slotId, String puk2, String newPin2, IOnCompleteListener listener)
            throws RemoteException {
        Slot s = slot(slotId);
        if (s.puk2Tries == 0) {
            complete(listener, "PUK2 blocked");
        } else if (!FACTORY_PUK2.equals(puk2)) {
            s.puk2Tries--;
            complete(listener, "incorrect PUK2");
        } else {
            s.pin2 = newPin2;
            s.pin2Tries = PIN2_TRIES;
            s.puk2Tries = PUK2_TRIES;
            complete(listener, null);
        }
    }

    @Override
    public void setIccFdnEnabled(int slotId, boolean enable, String pin2, IOnCompleteListener listener)
            throws RemoteException {
        Slot s = slot(slotId);
        String error = verifyPin2(s, pin2);
        if (error == null) {
            s.fdnEnabled = enable;
        }
        complete(listener, error);
    }

    @Override
    public boolean isIccFdnEnabled(int slotId) {
        return slot(slotId).fdnEnabled;
    }

    /** FDN needs a SIM in the slot. */
    @Override
    public boolean isFdnAvailable(int slotId) {
        return subscription(slotId) != null;
    }

    /** For a log, all but the last four digits are masked. */
    @Override
    public String getIccSerialNumber(int slotId, boolean forLog) {
        SubscriptionInfo info = subscription(slotId);
        String iccId = info != null ? info.getIccId() : null;
        return forLog && iccId != null ? iccId.replaceAll("\\d(?=\\d{4})", "*") : iccId;
    }

    @Override
    public String getIccPersoSubStateAsString(int slotId) {
        return subscription(slotId) != null ? "PERSOSUBSTATE_READY" : "PERSOSUBSTATE_UNKNOWN";
    }

    /** EF_LOCI is 11 bytes, EF_PSLOCI 14, EF_EPSLOCI 18, EF_FPLMN three per PLMN. */
    @Override
    public void setIccLoci(int slotId, byte[] value, IOnCompleteListener listener) throws RemoteException {
        complete(listener, writeFile(slotId, "LOCI", value, 11, 11));
    }

    @Override
    public void setIccPsLoci(int slotId, byte[] value) {
        String error = writeFile(slotId, "PSLOCI", value, 14, 14);
        if (error != null) {
            throw new IllegalArgumentException(error);
        }
    }

    @Override
    public void setIccEpsLoci(int slotId, byte[] value, IOnCompleteListener listener) throws RemoteException {
        complete(listener, writeFile(slotId, "EPSLOCI", value, 18, 18));
    }

    @Override
    public void setIccFplmn(int slotId, byte[] value, IOnCompleteListener listener) throws RemoteException {
        complete(listener, writeFile(slotId, "FPLMN", value, 3, 255));
    }

    @Override
    public String getVoiceMailNumber(int slotId) {
        return slot(slotId).voiceMailNumber;
    }

    @Override
    public String getVoiceMailAlphaTag(int slotId) {
        return slot(slotId).voiceMailAlphaTag;
    }

    @Override
    public void setVoiceMailNumber(int slotId, String alphaTag, String voiceMailNumber, IOnCompleteListener listener)
            throws RemoteException {
        Slot s = slot(slotId);
        s.voiceMailAlphaTag = alphaTag;
        s.voiceMailNumber = voiceMailNumber;
        complete(listener, null);
    }

    @Override
    public void notifyVoicemailNumberChanged(int subId) {
        voicemailNotices.add(subId);
    }

    /** The phone's state follows its foreground call. */
    @Override
    public String getCallState() {
        return foregroundCallState;
    }

    @Override
    public String getActiveFgCallState() {
        return foregroundCallState;
    }

    @Override
    public boolean isOnVoLteVideoCall() {
        return videoCall && !"IDLE".equals(foregroundCallState);
    }

    @Override
    public boolean isDataRoamingEnabled(int slotId) {
        return slot(slotId).dataRoaming;
    }

    @Override
    public void setDataRoamingEnabled(int slotId, boolean enable) {
        slot(slotId).dataRoaming = enable;
    }

    @Override
    public void setRadioPower(int slotId, boolean enable) {
        slot(slotId).radioOn = enable;
    }

    @Override
    public void setInternalPdnEnabled(int slotId, boolean enable) {
        slot(slotId).internalPdn = enable;
    }

    @Override
    public boolean isNetworkPolicyRestrictBackground() {
        return mContext.getSystemService(ConnectivityManager.class).getRestrictBackgroundStatus()
                == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    /** UT (supplementary services over XCAP) needs the radio and the internal PDN. */
    @Override
    public boolean isUtEnabled(int slotId) {
        Slot s = slot(slotId);
        return s.radioOn && s.internalPdn;
    }

    /** The SIM's CSP allows PLMN selection; no SIM, no CSP. */
    @Override
    public boolean isCspPlmnEnabled(int slotId) {
        return subscription(slotId) != null;
    }

    /** The operator CSG list holds the CSGs of the operator category. */
    @Override
    public boolean isOCSGLAvailable(int slotId) {
        for (List<String> csg : slot(slotId).csgs.values()) {
            if (CsgInfo.Category.OPERATOR.equals(csg.get(4))) {
                return true;
            }
        }
        return false;
    }

    /** No modem here: the request comes back as its own response. */
    @Override
    public void invokeOemRilRequestRaw(int requestId, byte[] data, IBinder listener) throws RemoteException {
        result(listener).onResult(true, data, null);
    }

    /** A USSD string starts with * or #, holds digits, * and #, and ends with #. */
    @Override
    public void invokeUssdCommand(int slotId, String data, IOnCompleteListener listener) throws RemoteException {
        complete(listener, data != null && data.matches("[*#][0-9*#]*#") ? null : "not a USSD string: " + data);
    }

    @Override
    public void notifyTtyPreferredModeChanged(int slotId) {
        slot(slotId).ttyMode = Settings.Secure.getInt(mContext.getContentResolver(),
                Settings.Secure.PREFERRED_TTY_MODE, 0);
    }

    @Override
    public void exitEmergencyCallbackMode(int slotId) {
        slot(slotId).ecbm = false;
    }

    @Override
    public int getSubId(int slotId) {
        SubscriptionInfo info = subscription(slotId);
        return info != null ? info.getSubscriptionId() : SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    }

    @Override
    public String getLine1Number(int slotId) {
        SubscriptionInfo info = subscription(slotId);
        return info != null ? info.getNumber() : null;
    }

    @Override
    public String getMvnoName(String operatorNumeric, String mvnoCode) {
        return mvnoNames.get(operatorNumeric + "/" + mvnoCode);
    }
}
