package android.telephony;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.telephony.phone.service.internalservice.IOnCompleteListener;
import com.samsung.telephony.phone.service.internalservice.IOnListResultListener;
import com.samsung.telephony.phone.service.internalservice.IOnResultListener;
import com.samsung.telephony.phone.service.internalservice.ISamsungInternalService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * SemTelephoneManager returns Samsung specific information about the device.
 *
 * <br /><br />Requests are run on a worker thread; failures detected locally are reported
 * to the listener on the main thread.
 */
@SuppressWarnings("unused")
public final class SemTelephoneManager {
    /**
     * Minimum service API revisions, compared with >= in requireApiRevision. A service reporting a
     * larger number satisfies every smaller requirement. The trailing comment names the method
     * that requires each one.
     */
    private static final int API_REV_2018102701 = 2018102701; // getCallState
    private static final int API_REV_2018102901 = 2018102901; // hasVoLteVideoCall
    private static final int API_REV_2018110301 = 2018110301; // setIccPsLoci
    private static final int API_REV_2018111401 = 2018111401; // setIccLoci

    private static final String TAG = "SemTelephoneManager";

    /**
     * Common slot identifier for the absent default slot ID or default.
     * Use this constant only if you want a default slot ID.
     */
    public static final int DEFAULT_SLOT_ID = -1;

    private static final HandlerThread sHandlerThread;
    private static final Handler sWorkerHandler;
    /**
     * Bound to the main looper so that postOnMain delivers listener callbacks on the UI thread,
     * whichever thread posts them.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because it is read without a lock in getServiceApi, needToReconnect and
     * requireApiRevision, and replaced under the class lock.
     */
    private static volatile ServiceBindHelper sServiceBindHelper;

    private final Context mContext;

    static {
        // One worker thread serves the whole process, shared by every instance. Requests run one
        // at a time in the order they were posted, so a slow bind or a slow blocking service call
        // delays every later request.
        sHandlerThread = new HandlerThread(TAG);
        sHandlerThread.start();
        sWorkerHandler = new Handler(sHandlerThread.getLooper());
    }

    public SemTelephoneManager(Context context) {
        // Keeps the application context, not the caller's. The static helper binds with this
        // context and outlives any single instance, so holding an Activity here would tie the
        // shared binding to that Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Adapts the service's Bundle list to CallBarringInfo[] for both the query and the set. A null
     * or empty list gives a zero-length array, never null. Each Bundle is read with the keys that
     * setIncomingCallBarringInfoList writes. A missing or unparseable time becomes 0. This runs on
     * the binder thread that delivers the result, and the listener is called there, not on the
     * main thread.
     */
    private IOnListResultListener.Stub createIcBarringResultListener(
            final OnResultListener<CallBarringInfo[]> listener
    ) {
        return new IOnListResultListener.Stub() {
            @Override
            public void onResult(boolean success, List<Bundle> result, String error) {
                CallBarringInfo[] infos;
                if (result != null && !result.isEmpty()) {
                    infos = new CallBarringInfo[result.size()];
                    for (int i = 0; i < infos.length; i++) {
                        Bundle bundle = result.get(i);
                        infos[i] = new CallBarringInfo(
                                bundle.getString(CallBarringInfo.KEY_TIME),
                                bundle.getString(CallBarringInfo.KEY_NUMBER),
                                bundle.getBoolean(CallBarringInfo.KEY_STATUS)
                        );
                    }
                } else {
                    infos = new CallBarringInfo[0];
                }
                listener.onResult(success, infos, error);
            }
        };
    }

    /**
     * Returns the binder interface of the shared helper. It creates a new helper, and with it a
     * new bind, when none exists yet or the last one has disconnected. The check is repeated
     * inside the class lock so that concurrent callers create only one helper. sServiceBindHelper
     * is volatile so the unlocked first check never sees a half-built helper. This must run off
     * the main thread: ServiceConnection callbacks are delivered on the main thread, so waiting
     * there would keep onServiceConnected from running until the 4000 ms wait expires. It may
     * return null when the bind has not completed.
     */
    private static ISamsungInternalService getServiceApi(Context context) {
        if (needToReconnect()) {
            synchronized (SemTelephoneManager.class) {
                if (needToReconnect()) {
                    Log.w(TAG, "ServiceBindHelper");
                    // The disconnected helper's binding is released before a new one is made.
                    if (sServiceBindHelper != null) {
                        context.unbindService(sServiceBindHelper.mServiceConnection);
                    }
                    // The given context is used for the bind. Callers pass mContext, the
                    // application context, so the shared binding is not tied to any one instance
                    // or Activity.
                    sServiceBindHelper = new ServiceBindHelper(context);
                }
            }
        }

        // May block the worker thread for up to 4000 ms. Every request queued on sWorkerHandler
        // waits behind it, because they all share that thread.
        sServiceBindHelper.waitToGetConnected();
        return sServiceBindHelper.getServiceApi();
    }

    /**
     * A helper that is still connecting counts as usable. Calls made during a pending bind wait on
     * that bind instead of starting another.
     */
    private static boolean needToReconnect() {
        return sServiceBindHelper == null || sServiceBindHelper.isServiceDisconnected();
    }

    /**
     * Every public request goes through here. The caller therefore never blocks, and requests run
     * in submission order on the worker thread.
     */
    private static void post(Runnable runnable) {
        sWorkerHandler.post(runnable);
    }

    /**
     * Used for every listener call that must reach the main thread. Posts from one thread arrive
     * in the order they were made.
     */
    static void postOnMain(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    @SuppressWarnings("SameParameterValue")
    private void requireApiRevision(int revision) throws RuntimeException {
        // Binds first, or waits for a pending bind, so that the connected service's revision is
        // the one compared.
        getServiceApi(mContext);
        if (sServiceBindHelper != null && sServiceBindHelper.getApiRevision() >= revision) {
            return;
        }

        // A service that did not connect reports revision 0.
        throw new RuntimeException("requires API revision " + revision
                + ", but " + (sServiceBindHelper == null ? "unknown" : sServiceBindHelper.getApiRevision())
        );
    }

    /**
     * Change the barring password for the service type (all service, single service)
     *
     * @param slotId The slot identifier.
     * @param oldPassword The old barring password.
     * @param newPassword The new barring sPassword.
     * @param listener The callback to handle the result of the operation to change the CB password
     */
    public void changeCallBarringPassword(
            final int slotId, final String oldPassword, final String newPassword,
            final OnResultListener<Integer> listener
    ) {
        post(() -> {
            try {
                getServiceApi(mContext).changeCallBarringPassword(slotId, oldPassword, newPassword, new IOnCompleteListener.Stub() {
                    @Override
                    public void onCompleted(boolean success, String error) {
                        // Maps the completion flag to an Integer result: 0 on success and -1 on
                        // failure. The same -1 is used when the request fails locally.
                        postOnMain(() -> listener.onResult(success, success ? 0 : -1, error));
                    }
                });
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "changeCallBarringPassword", e);
                postOnMain(() -> listener.onResult(false, -1, e.toString()));
            }
        });
    }

    /**
     * Changes ICC FDN password.
     *
     * @param slotId The slot identifier.
     * @param oldPassword Old password.
     * @param newPassword New password.
     * @param listener The callback to handle the result of the operation that changes ICC FDN password.
     */
    public void changeIccFdnPassword(
            final int slotId, final String oldPassword, final String newPassword,
            final OnCompleteListener listener
    ) {
        post(() -> {
            try {
                getServiceApi(mContext).changeIccFdnPassword(slotId, oldPassword, newPassword, new IOnCompleteListener.Stub() {
                    @Override
                    public void onCompleted(boolean result, String error) {
                        if (listener != null) {
                            postOnMain(() -> listener.onCompleted(result, error));
                        }
                    }
                });
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "changeIccFdnPassword", e);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(false, e.toString()));
                }
            }
        });
    }

    /**
     * Changes ICC FDN password by supplying PUK2.
     *
     * @param slotId The slot identifier.
     * @param puk2 PUK2 code.
     * @param newPin2 New PIN2.
     * @param listener The callback to handle the result of the operation that changes ICC FDN password by supplying PUK2.
     */
    public void changeIccFdnPasswordBySupplyPuk2(
            final int slotId, final String puk2, final String newPin2,
            final OnCompleteListener listener
    ) {
        post(() -> {
            try {
                getServiceApi(mContext).supplyIccPuk2(slotId, puk2, newPin2, new IOnCompleteListener.Stub() {
                    @Override
                    public void onCompleted(boolean result, String error) {
                        if (listener != null) {
                            postOnMain(() -> listener.onCompleted(result, error));
                        }
                    }
                });
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "changeIccFdnPasswordBySupplyPuk2", e);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(false, e.toString()));
                }
            }
        });
    }

    /**
     * Exit emergency callback mode.
     *
     * @param slotId The slot identifier.
     */
    public void exitEmergencyCallbackMode(final int slotId) {
        post(() -> {
            try {
                getServiceApi(mContext).exitEmergencyCallbackMode(slotId);
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "exitEmergencyMode", e);
            }
        });
    }

    /**
     * Query active foreground call.
     *
     * @param listener The callback to handle the result of the operation that queries the active foreground call.
     */
    public void getActiveFgCall(final OnResultListener<CallState> listener) {
        post(() -> {
            try {
                // valueOf needs an exact, case-sensitive constant name. A name not in CallState
                // throws IllegalArgumentException and a null name throws NullPointerException.
                // Both are reported as a failure with IDLE.
                CallState result = CallState.valueOf(getServiceApi(mContext).getActiveFgCallState());
                postOnMain(() -> listener.onResult(true, result, null));
            } catch (RemoteException | NullPointerException | IllegalArgumentException e) {
                Log.w(TAG, "getActiveFgCall", e);
                postOnMain(() -> listener.onResult(false, CallState.IDLE, e.toString()));
            }
        });
    }

    /**
     * Query the network list available on this device.
     *
     * @param slotId The slot identifier.
     * @param listener The callback to handle the result of the operation that queries the network list available on this device.
     */
    public void getAvailableNetworkList(final int slotId, final OnResultListener<List<OperatorInfo>> listener) {
        post(() -> {
            try {
                getServiceApi(mContext).queryAvailableNetwork(slotId, new IOnListResultListener.Stub() {
                    @Override
                    public void onResult(boolean result, List list, String error) {
                        // Runs on the binder thread after queryAvailableNetwork has returned.
                        // Exceptions thrown here, such as a parse failure in fromList, are not
                        // covered by the outer catch, and the listener is called on this thread
                        // rather than the main thread. A null list is passed on as null, not as an
                        // empty list.
                        List<OperatorInfo> infos;
                        if (list != null) {
                            infos = new ArrayList<>(list.size());
                            for (Object o : list) {
                                infos.add(OperatorInfo.fromList((List<String>) o));
                            }
                        } else {
                            infos = null;
                        }
                        listener.onResult(result, infos, error);
                    }
                });

            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "getAvailableNetworkList", e);
                postOnMain(() -> listener.onResult(false, null, e.toString()));
            }
        });
    }

    /**
     * Query the unconditional, busy, no reply, not reachable, call forwarding rule for all reason, all conditional and set time reason.
     *
     * @param slotId The slot identifier.
     * @param requiresClass Is specific to the unconditional and conditional.
     * @param reason The reason of the call forwarding option.
     * @param listener The callback to handle the result of the query the call forwarding rule.
     *
     * @see CallForwardingConstants
     */
    public void getCallForwardingOption(
            final int slotId, final boolean requiresClass, final int reason,
            final OnTriResultListener<Integer, Integer, String> listener
    ) {
        post(() -> {
            try {
                getServiceApi(mContext).queryCallForwardingOption(slotId, requiresClass, reason, new IOnListResultListener.Stub() {
                    @Override
                    public void onResult(boolean success, List strings, String error) {
                        // Runs on the binder thread after queryCallForwardingOption has returned.
                        // The outer catch does not apply here; handleCallForwardingCallback
                        // catches its own parse errors.
                        handleCallForwardingCallback(success, (List<String>) strings, error, listener);
                    }
                });
            } catch (RemoteException | NullPointerException | IndexOutOfBoundsException | NumberFormatException e) {
                Log.w(TAG, "getCallForwardingOption", e);
                // Local failures use the same 0, 0, null fallback as a malformed reply.
                postOnMain(() -> listener.onResult(false, 0, 0, null, e.toString()));
            }
        });
    }

    /**
     * Shared by the get and set call forwarding paths. It expects exactly three strings: status,
     * service class and number, the first two in decimal. Example: ["1", "1", "123"] gives status
     * 1, class 1 and number "123". Any other size, a null list, or an unparseable status or class
     * gives 0, 0, null. The service's success flag and error string pass through unchanged in
     * every case, including the fallback. The listener always runs on the main thread.
     */
    final void handleCallForwardingCallback(
            boolean success, List<String> strings, String error,
            final OnTriResultListener<Integer, Integer, String> listener
    ) {
        Log.d(TAG, "handleCallForwardingCallback " + success + ", " + strings + ", " + error);
        try {
            if (strings != null && strings.size() == 3) {
                int status = Integer.parseInt(strings.get(0));
                int class_ = Integer.parseInt(strings.get(1));
                String number = strings.get(2);
                postOnMain(() -> listener.onResult(success, status, class_, number, error));
                return;
            }
            postOnMain(() -> listener.onResult(success, 0, 0, null, error));
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            Log.e(TAG, "handleCallForwardingCallback", e);
            postOnMain(() -> listener.onResult(success, 0, 0, null, error));
        }
    }

    /**
     * Query the call state of the all phones.
     *
     * <p>This method returns successfully to the caller. Additional information about the
     * failure to query the call state can be found by checking the return value in the
     * getCallState() method of the listener
     *
     * @param listener The callback to handle the result of the query about the call state.
     *
     * @see CallState
     */
    public void getCallState(final OnResultListener<String> listener) {
        post(() -> {
            try {
                // Throws when the service revision is below 2018102701 or not yet known. Catching
                // Throwable turns that into a failure with the fallback "IDLE".
                requireApiRevision(API_REV_2018102701);
                String result = getServiceApi(mContext).getCallState();
                // success is false when the service returns null, and that null is still passed as
                // the result.
                postOnMain(() -> listener.onResult(result != null, result, null));
            } catch (Throwable e) {
                Log.w(TAG, "getCallState", e);
                postOnMain(() -> listener.onResult(false, "IDLE", e.toString()));
            }
        });
    }

    /**
     * Query the current mode of the calling line identification restriction.
     *
     * <p>This method returns successfully to the caller. Additional information about the
     * failure to get the current mode of the CLIR service can be found by checking the return
     * value in the getCallingLineIdentificationRestriction() method of the listener
     *
     * @param slotId The slot identifier.
     * @param listener The callback to handle the result of the query about the current mode of the CLIR service.
     */
    public void getCallingLineIdentificationRestriction(final int slotId, final OnResultListener<Integer> listener) {
        post(() -> {
            try {
                getServiceApi(mContext).queryOutGoingCallerIdDisplay(
                        slotId,
                        new IOnResultListener.Stub() {
                            @Override
                            public void onResult(boolean success, int mode, String error) {
                                // Called directly on the binder thread. Only the local failure
                                // path below posts to the main thread.
                                listener.onResult(success, mode, error);
                            }
                        }
                );
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "getCallingLineIdentificationRestriction", e);
                // -1 marks a local failure; the service's own mode values come through the success
                // path.
                postOnMain(() -> listener.onResult(false, -1, e.toString()));
            }
        });
    }

    /**
     * Query the current CDMA roaming mode.
     *
     * <p>This method returns successfully to the caller. Additional information about the
     * failure to get the CDMA roaming setting can be found by checking the return value in the
     * getCdmaRoamingPreference() method of the listener
     *
     * @param slotId The slot identifier.
     * @param listener The callback to handle the result of the query about the current CDMA roaming mode.
     */
    public void getCdmaRoamingPreference(final int slotId, final OnBiResultListener<Integer, Integer> listener) {
        post(() -> {
            try {
                getServiceApi(mContext).queryCdmaRoamingPreference(slotId, new IOnResultListener.Stub() {
                    @Override
                    public void onResult(boolean success, int roaminPref, int networkType, String error) {
                        // Called on the binder thread with the service's two values unchanged. A
                        // local failure reports -1 and 0 instead.
                        listener.onResult(success, roaminPref, networkType, error);
                    }
                });
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "getCdmaRoamingPreference", e);
                postOnMain(() -> listener.onResult(false, -1, 0, e.toString()));
            }
        });
    }

    /**
     * Query the current Closed Subscriber Group (CSG) available in manual selection mode.
     *
     * <p>This method returns successfully to the caller. Additional information about the
     * failure to get the current CSG settings can be found by checking the return value in the
     * getCsgList() method of the listener
     *
     * @param slotId The slot identifier.
     * @param listener The callback to handle the result of the query about the current CSG.
     */
    public void getCsgList(final int slotId, final OnResultListener<List<CsgInfo>> listener) {
        post(() -> {
            try {
                getServiceApi(mContext).queryAvailableCsg(slotId, new IOnListResultListener.Stub() {
                    @Override
                    public void onResult(boolean result, List list, String error) {
                        // Same contract as the network list: it runs on the binder thread, a null
                        // list stays null, and parse errors in CsgInfo.fromList escape the outer
                        // catch.
                        List<CsgInfo> infos;
                        if (list != null) {
                            infos = new ArrayList<>(list.size());
                            for (Object o : list) {
                                infos.add(CsgInfo.fromList((List<String>) o));
                            }
                        } else {
                            infos = null;
                        }
                        listener.onResult(result, infos, error);
                    }
                });

            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "getAvailableNetworkList", e);
                postOnMain(() -> listener.onResult(false, null, e.toString()));
            }
        });
    }

    /**
     * Query the current status of the enhanced voice privacy(EVP).
     *
     * <p>This method returns successfully to the caller. Additional information about the
     * failure to get the current CSG settings can be found by checking the return value in the
     * getEnhancedVoicePrivacy() method of the listener
     *
     * @param slotId The slot identifier.
     * @param listener The callback to handle the result of the query about the enhanced voice privacy status.
     */
    public void getEnhancedVoicePrivacy(final int slotId, final OnResultListener<Boolean> listener) {
        post(() -> {
            try {
                getServiceApi(mContext).queryEnhancedVoicePrivacy(slotId, new IOnResultListener.Stub() {
                    @Override
                    public void onResult(boolean success, boolean enabled, String error) {
                        listener.onResult(success, enabled, error);
                    }
                });
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "getEnhancedVoicePrivacy", e);
                postOnMain(() -> listener.onResult(false, false, e.toString()));
            }
        });
    }

    /**
     * Get the persoSubstate of the ICC SIM card.
     *
     * @param slotId The slot identifier.
     * @param listener The callback to handle the result of the operation that gets the persoSubstate of the ICC SIM card.
     */
    public void getIccPersoSubState(final int slotId, final OnResultListener<String> listener) {
        post(() -> {
            try {
                String result = getServiceApi(mContext).getIccPersoSubStateAsString(slotId);
                postOnMain(() -> listener.onResult(true, result, null));
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "getIccPersoSubState", e);
                postOnMain(() -> listener.onResult(false, null, e.toString()));
            }
        });
    }

    /**
     * Retrieves PIN2 blocked status from EFpin2.
     *
     * @param slotId The slot identifier.
     * @param listener The callback to handle the result of the operation to retrieves PIN2 blocked status from EFpin2.
     */
    public void getIccPin2Blocked(final int slotId, final OnResultListener<Boolean> listener) {
        post(() -> {
            try {
                boolean result = getServiceApi(mContext).isIccPin2Blocked(slotId);
                postOnMain(() -> listener.onResult(true, result, null));
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "getIccPin2RetryCount", e);
                postOnMain(() -> listener.onResult(false, false, e.toString()));
            }
        });
    }

    /**
     * Retrieves PIN2 retry count.
     *
     * @param slotId The slot identifier.
     * @param listener The callback to handle the result of the operation to retrieves PIN2 retry count.
     */
    public void getIccPin2RetryCount(final int slotId, final OnResultListener<Integer> listener) {
        post(() -> {
            try {
                int result = getServiceApi(mContext).getIccPin2RetryCount(slotId);
                postOnMain(() -> listener.onResult(true, result, null));
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "getIccPin2RetryCount", e);
                postOnMain(() -> listener.onResult(false, 0, e.toString()));
            }
        });
    }

    /**
     * Retrieves PUK2 retry count.
     *
     * @param slotId The slot identifier.
     * @param listener The callback to handle the result of the operation to retrieves PUK2 retry count.
     */
    public void getIccPuk2RetryCount(final int slotId, final OnResultListener<Integer> listener) {
        post(() -> {
            try {
                int result = getServiceApi(mContext).getIccPuk2retryCount(slotId);
                postOnMain(() -> listener.onResult(true, result, null));
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "getIccPuk2RetryCount", e);
                postOnMain(() -> listener.onResult(false, 0, e.toString()));
            }
        });
    }

    /**
     * Returns the unique ICC ID of the SIM card.
     *
     * @param slotId The slot identifier.
     * @param forLog The for log.
     * @param listener The callback to handle the result of the operation to returns the unique ICC ID of the ICC SIM card.
     */
    public void getIccSerialNumber(
            final int slotId, final boolean forLog,
            final OnResultListener<String> listener
    ) {
        post(() -> {
            try {
                String result = getServiceApi(mContext).getIccSerialNumber(slotId, forLog);
                postOnMain(() -> listener.onResult(true, result, null));
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "getIccSerialNumber", e);
                postOnMain(() -> listener.onResult(false, null, e.toString()));
            }
        });
    }

    /**
     * Gets Incoming Call Barring info list.
     *
     * <p>This method returns successfully to the caller. Additional information about the
     * failure to queries the current status of the incoming call barring service can be found
     * by checking the return value in the getIncomingCallBarringInfoList() method of the listener
     *
     * @param slotId The slot identifier.
     * @param listener The callback to handle a list of the call barring and number to block.
     *
     * @see CallBarringInfo
     */
    public void getIncomingCallBarringInfoList(
            final int slotId,
            final OnResultListener<CallBarringInfo[]> listener
    ) {
        post(() -> {
            try {
                getServiceApi(mContext).queryIcBarring(slotId, createIcBarringResultListener(listener));
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "getIncomingCallBarringInfoList", e);
                postOnMain(() -> listener.onResult(false, new CallBarringInfo[0], e.toString()));
            }
        });
    }

    /**
     * Returns the phone number string for line 1.
     *
     * @param slotId The slot identifier.
     * @param listener The callback to handle a phone number.
     */
    public void getLine1Number(final int slotId, final OnResultListener<String> listener) {
        post(() -> {
            try {
                String result = getServiceApi(mContext).getLine1Number(slotId);
                postOnMain(() -> listener.onResult(true, result, null));
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "getLine1Number", e);
                postOnMain(() -> listener.onResult(false, null, e.toString()));
            }
        });
    }

    /**
     * Get LTE connection to a mode set option.
     *
     * <p>This method returns successfully to the caller. Additional information about the
     * failure to queries the current LTE to a mode setting priority can be found by checking
     * the return value in the getLteOnCdmaMode() method of the listener
     *
     * @param slotId The slot identifier.
     * @param listener The callback to handle the result of the query about the current LTE to a mode setting priority.
     */
    public void getLteOnCdmaMode(final int slotId, final OnResultListener<Integer> listener) {
        post(() -> {
            try {
                int result = getServiceApi(mContext).getLteOnCdmaMode(slotId);
                postOnMain(() -> listener.onResult(true, result, null));
            } catch (RemoteException | NullPointerException | IllegalArgumentException e) {
                Log.w(TAG, "getLteOnCdmaMode", e);
                postOnMain(() -> listener.onResult(false, -1, e.toString()));
            }
        });
    }

    /**
     * Returns MVNO name provided by database.
     *
     * @param operatorNumeric The Operator mcc/mnc.
     * @param mvNoCode The MVNO code.
     * @param listener The callback to handle the MVNO name.
     */
    public void getMvnoName(
            final String operatorNumeric, final String mvNoCode,
            final OnResultListener<String> listener
    ) {
        post(() -> {
            try {
                String mvnoName = getServiceApi(mContext).getMvnoName(operatorNumeric, mvNoCode);
                postOnMain(() -> listener.onResult(true, mvnoName, null));
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "queryNvmoName", e);
                postOnMain(() -> listener.onResult(false, null, e.toString()));
            }
        });
    }

    /**
     * Returns the preferred network roaming.
     *
     * <p>This method returns successfully to the caller. Additional information about the
     * failure to queries the current information of the preferred network can be found
     * by checking the return value in the getPreferredNetworkInfoList() method of the listener
     *
     * @param slotId The slot identifier.
     * @param listener The callback to handle the result of the query about the current information of the preferred network.
     */
    public void getPreferredNetworkInfoList(
            final int slotId,
            final OnResultListener<List<NetworkInfo>> listener
    ) {
        post(() -> {
            try {
                getServiceApi(mContext).queryPreferredNetworkList(
                        slotId, new IOnListResultListener.Stub() {
                            @Override
                            public void onResult(boolean result, List list, String error) {
                                // Same contract as the other list replies: it runs on the binder
                                // thread, a null list stays null, and parse errors in
                                // NetworkInfo.fromList escape the outer catch.
                                List<NetworkInfo> infos;
                                if (list != null) {
                                    infos = new ArrayList<>(list.size());
                                    for (Object o : list) {
                                        infos.add(NetworkInfo.fromList((List<String>) o));
                                    }
                                } else {
                                    infos = null;
                                }
                                listener.onResult(result, infos, error);
                            }
                        });

            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "getPreferredNetworkInfoList", e);
                postOnMain(() -> listener.onResult(false, null, e.toString()));
            }
        });
    }

    /**
     * Gets Preferred network type.
     *
     * <p>This method returns successfully to the caller. Additional information about the
     * failure to queries the current information of the preferred network type can be found
     * by checking the return value in the getPreferredNetworkType() method of the listener
     *
     * @param slotId The slot identifier.
     * @param listener The callback to handle the result of the query about the current information of the preferred network type.
     */
    public void getPreferredNetworkType(final int slotId, final OnResultListener<Integer> listener) {
        post(() -> {
            try {
                getServiceApi(mContext).queryPreferredNetworkType(slotId, new IOnResultListener.Stub() {
                    @Override
                    public void onResult(boolean success, int networkType, String error) {
                        listener.onResult(success, networkType, error);
                    }
                });
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "getPreferredNetworkType", e);
                postOnMain(() -> listener.onResult(false, -1, e.toString()));
            }
        });
    }

    /**
     * Gets the subscriber IDs with a specified slot identifier.
     *
     * @param slotId The slot identifier.
     * @param listener The callback to handle the result of the operation to get the subscriber IDs with a specified slot identifier.
     */
    public void getSubId(final int slotId, final OnResultListener<Integer> listener) {
        post(() -> {
            try {
                int result = getServiceApi(mContext).getSubId(slotId);
                postOnMain(() -> listener.onResult(true, result, null));
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "getSubId", e);
                postOnMain(() -> listener.onResult(false, -1, e.toString()));
            }
        });
    }

    /**
     * Gets alpha tag associated with the voice mail number.
     *
     * @param slotId The slot identifier.
     * @param listener The callback to handle the result of the operation to get the alpha tag associated with the voice mail number.
     */
    public void getVoiceMailAlphaTag(final int slotId, final OnResultListener<String> listener) {
        post(() -> {
            try {
                String result = getServiceApi(mContext).getVoiceMailAlphaTag(slotId);
                postOnMain(() -> listener.onResult(true, result, null));
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "getVoiceMailAlphaTag", e);
                postOnMain(() -> listener.onResult(false, null, e.toString()));
            }
        });
    }

    /**
     * Retrieves the voice mail number.
     *
     * @param slotId The slot identifier.
     * @param listener The callback to handle the result of the operation to retrieve the voice mail phone number.
     */
    public void getVoiceMailNumber(final int slotId, final OnResultListener<String> listener) {
        post(() -> {
            try {
                String result = getServiceApi(mContext).getVoiceMailNumber(slotId);
                postOnMain(() -> listener.onResult(true, result, null));
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "getVoiceMailAlphaTag", e);
                postOnMain(() -> listener.onResult(false, null, e.toString()));
            }
        });
    }

    /**
     * Checks to see if VoLTE video call is in progress.
     *
     * <p>This method returns successfully to the caller. Additional information about the
     * failure to checks to see if VoLTE video call is in progress can be found
     * by checking the return value in the hasVoLteVideoCall() method of the listener
     *
     * @param listener The callback to handle the result of the operation to queries to see if VoLTE video call is in progress.
     */
    public void hasVoLteVideoCall(final OnResultListener<Boolean> listener) {
        post(() -> {
            try {
                // Throws when the service revision is below 2018102901 or not yet known. That is
                // reported through the Throwable catch.
                requireApiRevision(API_REV_2018102901);
                boolean result = getServiceApi(mContext).isOnVoLteVideoCall();
                postOnMain(() -> listener.onResult(true, result, null));
            } catch (Throwable e) {
                Log.w(TAG, "queryCallTypes", e);
                // On failure the Boolean result is null, not false. Listeners must check success
                // before unboxing it.
                postOnMain(() -> listener.onResult(false, null, e.toString()));
            }
        });
    }

    /**
     * Invokes a (RIL_REQUEST_OEM_...) raw RIL request to the radio.
     *
     * @param requestId OEM-specific request identifier ID.
     * @param data The data for the request.
     * @param listener The callback to handle the result of the operation to invokes a the raw RIL request.
     */
    public void invokeOemRilRequestRaw(
            final int requestId, final byte[] data,
            final OnResultListener<byte[]> listener
    ) {
        post(() -> {
            try {
                getServiceApi(mContext).invokeOemRilRequestRaw(requestId, data, new IOnResultListener.Stub() {
                    @Override
                    public void onResult(boolean success, byte[] result, String error) {
                        listener.onResult(success, result, error);
                    }
                });
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "invokeOemRilRequestRaw", e);
                postOnMain(() -> listener.onResult(false, null, e.toString()));
            }
        });
    }

    /**
     * Invokes an OEM specific RIL USSD command.
     *
     * <p>This method always returns successfully.
     *
     * @param slotId The slot identifier.
     * @param data The data of the USSD command.
     * @param listener The callback to handle the result of the operation to invoke an OEM specific RIL USSD command.
     */
    public void invokeUssdCommand(
            final int slotId, final String data,
            final OnCompleteListener listener
    ) {
        post(() -> {
            try {
                getServiceApi(mContext).invokeUssdCommand(slotId, data, new IOnCompleteListener.Stub() {
                    @Override
                    public void onCompleted(boolean result, String error) {
                        if (listener != null) {
                            postOnMain(() -> listener.onCompleted(result, error));
                        }
                    }
                });
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "invokeUssdCommand", e);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(false, e.toString()));
                }
            }
        });
    }

    /**
     * Queries the current status of the call barring.
     *
     * <p>This method returns successfully to the caller. Additional information about the
     * failure to queries the current status of the call barring can be found
     * by checking the return value in the isCallBarringEnabled() method of the listener
     *
     * @param slotId The slot identifier.
     * @param all Is specific about the conditional.
     * @param facility The facility of the call barring to query.
     * @param listener The callback to handle the result of the operation to queries the current status of the call barring.
     *
     * @see CallBarringConstants
     */
    public void isCallBarringEnabled(
            final int slotId, final boolean all, final String facility,
            final OnResultListener<Boolean> listener
    ) {
        post(() -> {
            try {
                getServiceApi(mContext).queryCallBarring(slotId, all, facility, new IOnResultListener.Stub() {
                    @Override
                    public void onResult(boolean success, int status, String error) {
                        // Any non-zero status from the service counts as enabled.
                        postOnMain(() -> listener.onResult(success, status != 0, error));
                    }
                });
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "isCallBarringEnabled", e);
                postOnMain(() -> listener.onResult(false, false, e.toString()));
            }
        });
    }

    /**
     * Queries the current status of the call waiting service.
     *
     * <p>This method returns successfully. Additional information about the failure to
     * queries the current status of the call barring can be found by checking the return value
     * in the isCallWaitingEnabled() method of the listener
     *
     * @param slotId The slot identifier.
     * @param listener To handle the current status of the call waiting
     */
    public void isCallWaitingEnabled(final int slotId, final OnResultListener<Boolean> listener) {
        post(() -> {
            try {
                getServiceApi(mContext).queryCallWaiting(slotId, new IOnResultListener.Stub() {
                    @Override
                    public void onResult(boolean success, boolean status, String error) {
                        // Called on the binder thread; only local failures reach the main thread.
                        listener.onResult(success, status, error);
                    }
                });
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "isCallWaitingEnabled", e);
                postOnMain(() -> listener.onResult(false, false, e.toString()));
            }
        });
    }

    /**
     * Returns the etwork roaming state of a CSP record(s).
     *
     * <p>This method returns successfully. Additional information about the failure to
     * network roaming state of a CSP record(s) can be found by checking the return value
     * in the isCspPlmnEnabled() method of the listener
     *
     * @param slotId The slot identifier.
     * @param listener To handle the network roaming state of a CSP record(s)
     */
    public void isCspPlmnEnabled(final int slotId, final OnResultListener<Boolean> listener) {
        post(() -> {
            try {
                boolean result = getServiceApi(mContext).isCspPlmnEnabled(slotId);
                postOnMain(() -> listener.onResult(true, result, null));
            } catch (RemoteException | NullPointerException | IllegalArgumentException e) {
                Log.w(TAG, "isCspPlmnEnabled", e);
                postOnMain(() -> listener.onResult(false, false, e.toString()));
            }
        });

    }

    /**
     * Returns the Data roaming enabled or not for the current operator.
     *
     * @param slotId The slot identifier.
     * @param listener By using this listener, it gets the Data state from the CommandService and
     *                 this value will be later handled by the codes of user.
     */
    public void isDataRoamingEnabled(final int slotId, final OnResultListener<Boolean> listener) {
        post(() -> {
            try {
                boolean result = getServiceApi(mContext).isDataRoamingEnabled(slotId);
                postOnMain(() -> listener.onResult(true, result, null));
            } catch (RemoteException | NullPointerException | IllegalArgumentException e) {
                Log.w(TAG, "isDataRoamingEnabled", e);
                postOnMain(() -> listener.onResult(false, false, e.toString()));
            }
        });
    }

    /**
     * Get whether FDN is available.
     *
     * @param slotId The slot identifier.
     * @param listener To handle whether FDN is available.
     */
    public void isFdnAvailable(final int slotId, final OnResultListener<Boolean> listener) {
        post(() -> {
            try {
                boolean fdnAvailable = getServiceApi(mContext).isFdnAvailable(slotId);
                postOnMain(() -> listener.onResult(true, fdnAvailable, null));
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "isFdnAvailable", e);
                postOnMain(() -> listener.onResult(false, false, e.toString()));
            }
        });
    }

    /**
     * Whether ICC FDN is enabled.
     *
     * @param slotId The slot identifier.
     * @param listener To handle whether ICC FDN is enabled.
     */
    public void isIccFdnEnabled(final int slotId, final OnResultListener<Boolean> listener) {
        post(() -> {
            try {
                boolean iccFdnEnable = getServiceApi(mContext).isIccFdnEnabled(slotId);
                postOnMain(() -> listener.onResult(true, iccFdnEnable, null));
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "isIccFdnEnabled", e);
                postOnMain(() -> listener.onResult(false, false, e.toString()));
            }
        });
    }

    /**
     * Get whether current connection is restricted background.
     *
     * @param listener To handle whether current connection is restricted background.
     */
    public void isNetworkPolicyRestrictBackground(final OnResultListener<Boolean> listener) {
        post(() -> {
            try {
                boolean backgroundData = getServiceApi(mContext).isNetworkPolicyRestrictBackground();
                postOnMain(() -> listener.onResult(true, backgroundData, null));
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "isNetworkPolicyRestrictBackground", e);
                postOnMain(() -> listener.onResult(false, false, e.toString()));
            }
        });
    }

    /**
     * Is OCSGL availabled.
     *
     * @param slotId The slot identifier.
     * @param listener To handle whether OCSGL is availabled.
     */
    public void isOcsglAvailable(final int slotId, final OnResultListener<Boolean> listener) {
        post(() -> {
            try {
                boolean result = getServiceApi(mContext).isOCSGLAvailable(slotId);
                postOnMain(() -> listener.onResult(true, result, null));
            } catch (RemoteException | NullPointerException | IllegalArgumentException e) {
                Log.w(TAG, "isOcsglAvailable", e);
                postOnMain(() -> listener.onResult(false, false, e.toString()));
            }
        });
    }

    /**
     * Is supplementaryService for UT.
     *
     * @param slotId The slot identifier.
     * @param listener To handle whether supplementaryService for UT is available.
     */
    public void isUtEnabled(final int slotId, final OnResultListener<Boolean> listener) {
        post(() -> {
            try {
                boolean result = getServiceApi(mContext).isUtEnabled(slotId);
                postOnMain(() -> listener.onResult(true, result, null));
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "isUtEnabled", e);
                postOnMain(() -> listener.onResult(false, false, e.toString()));
            }
        });
    }

    /**
     * Notify TTY mode changed to RIL.
     *
     * <p>This method always returns successfully.
     *
     * @param slotId The slot identifier.
     */
    public void notifyTtyPreferredModeChanged(final int slotId) {
        post(() -> {
            try {
                getServiceApi(mContext).notifyTtyPreferredModeChanged(slotId);
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "notifyTtyPreferredModeChanged", e);
            }
        });
    }

    /**
     * Notifies a change in voicemail number for a specific subscription ID.
     *
     * <p>This method always returns successfully.
     *
     * @param slotId The slot identifier.
     */
    public void notifyVoicemailNumberChanged(final int slotId) {
        post(() -> {
            try {
                // The service takes a subscription ID, not a slot ID.
                // getActiveSubscriptionInfoForSimSlotIndex returns null when the slot has no
                // active subscription. The NullPointerException that follows is caught and logged,
                // and nothing is notified.
                SubscriptionManager subscriptionManager = mContext.getSystemService(SubscriptionManager.class);
                int subId = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotId).getSubscriptionId();

                Log.d(TAG, "notifyVoicemailNumberChanged " + slotId + " > " + subId);

                getServiceApi(mContext).notifyVoicemailNumberChanged(subId);
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "notifyVoicemailNumberChanged", e);
            }
        });
    }

    /**
     * Set the barring information of the service type.
     *
     * <p>This method returns successfully to the caller. Additional information about the
     * failure to set the barring information of the service type can be found by checking the return value
     * in the setCallBarringEnabled() method of the listener
     *
     * @param slotId The slot identifier.
     * @param enable TURE to enable, FALSE to disable
     * @param facility Is specific about the service type.
     * @param all Is specific about the conditional. TURE to enable, FALSE to disable
     * @param sPassword The barring password.
     * @param listener By using this listener, it sets the barring information of the service type and
     *                 this value will be later handled by the codes of user.
     */
    public void setCallBarringEnabled(
            final int slotId, final boolean enable, final String facility, final boolean all,
            final String sPassword, final OnResultListener<Integer> listener
    ) {
        post(() -> {
            try {
                getServiceApi(mContext).setCallBarring(
                        slotId, enable, facility, all, sPassword, new IOnResultListener.Stub() {
                            @Override
                            public void onResult(boolean success, int result, String error) {
                                listener.onResult(success, result, error);
                            }
                        }
                );
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "setCallBarringEnabled", e);
                postOnMain(() -> listener.onResult(false, -1, e.toString()));
            }
        });
    }

    /**
     * Set the unconditional, busy, no reply, not reachable, call forwarding rule for all reason, all conditional and set time reason.
     *
     * <p>This method returns successfully to the caller. Additional information about the
     * failure to set the the unconditional, busy, no reply, not reachable, call forwarding rule can be found by checking the return value
     * in the setCallForwardingOption() method of the listener
     *
     * @param slotId The slot identifier.
     * @param enable Is specific about the conditional.
     * @param reason The reason of the call forwarding option.
     * @param all TURE to enable, FALSE to disable.
     * @param number The phone number.
     * @param timeSeconds Is specific to the unconditional and conditional.
     * @param listener The callback to handle the result of the operation to set the call forwarding rule.
     */
    public void setCallForwardingOption(
            final int slotId, final boolean enable, final int reason, final boolean all,
            final String number, final int timeSeconds,
            final OnTriResultListener<Integer, Integer, String> listener
    ) {
        post(() -> {
            try {
                getServiceApi(mContext).setCallForwardingOption(
                        slotId, enable, reason, all, number, timeSeconds, new IOnListResultListener.Stub() {
                            @Override
                            public void onResult(boolean success, List strings, String error) {
                                handleCallForwardingCallback(success, (List<String>) strings, error, listener);
                            }
                        }
                );
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "setCallForwardingOption", e);
                postOnMain(() -> listener.onResult(false, 0, 0, null, e.toString()));
            }
        });
    }

    /**
     * Set the call waiting status for a specific line.
     *
     * <p>This method returns successfully. Additional information about the failure to
     * set the call waiting state can be found by checking the return value in the
     * setCallWaitingEnabled() method of the listener
     *
     * @param slotId The slot identifier.
     * @param all Specify TURE to enable, FALSE to disable
     * @param listener The callback to handle the result of the operation to set the call waiting status for a specific line.
     */
    public void setCallWaitingEnabled(
            final int slotId, final boolean all,
            final OnCompleteListener listener
    ) {
        post(() -> {
            try {
                getServiceApi(mContext).setCallWaiting(slotId, all, new IOnCompleteListener.Stub() {
                    @Override
                    public void onCompleted(boolean result, String error) {
                        if (listener != null) {
                            // Called on the binder thread. A null listener is skipped on both
                            // paths.
                            listener.onCompleted(result, error);
                        }
                    }
                });
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "setCallWaitingEnabled", e);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(false, e.toString()));
                }
            }
        });
    }

    /**
     * Set the mode of the calling line identification restriction.
     *
     * <p>This method returns successfully to the caller. Additional information about the
     * failure to set the mode of the CLIR can be found by checking the return value
     * in the setCallingLineIdentificationRestriction() method of the listener
     *
     * @param slotId The slot identifier.
     * @param mode The extended call mode
     *
     * @see ClirConstants
     */
    public void setCallingLineIdentificationRestriction(
            final int slotId, final int mode,
            final OnCompleteListener listener
    ) {
        post(() -> {
            try {
                getServiceApi(mContext).setOutGoingCallerIdDisplay(
                        slotId, mode, new IOnCompleteListener.Stub() {
                            @Override
                            public void onCompleted(boolean result, String error) {
                                listener.onCompleted(result, error);
                            }
                        }
                );
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "setCallingLineIdentificationRestriction", e);
                postOnMain(() -> listener.onCompleted(false, e.toString()));
            }
        });
    }

    /**
     * Set the current CDMA roaming mode.
     *
     * <p>This method returns successfully to the caller. Additional information about the
     * failure to set the current CDMA roaming can be found by checking the return value in the
     * setCdmaRoamingPreference() method of the listener
     *
     * @param slotId The slot identifier.
     * @param cdmaRoamingType The CDMA roaming type.
     */
    public void setCdmaRoamingPreference(
            final int slotId, final int cdmaRoamingType,
            final OnCompleteListener listener
    ) {
        post(() -> {
            try {
                getServiceApi(mContext).setCdmaRoamingPreference(
                        slotId, cdmaRoamingType, new IOnCompleteListener.Stub() {
                            @Override
                            public void onCompleted(boolean result, String error) {
                                if (listener != null) {
                                    listener.onCompleted(result, error);
                                }
                            }
                        }
                );
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "invokeUssdCommand", e);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(false, e.toString()));
                }
            }
        });
    }

    /**
     * Set CDMA subscription information supplied by RUIM or NV.
     *
     * <p>This method returns successfully. Additional information about the failure to set
     * the CDMA subscription preferences can be found by checking the return value in the
     * setCdmaSubscription() method of the listener
     *
     * @param slotId The slot identifier.
     * @param cdmaSubscription CDMA subscription preferences: RUIM/SIM (0), NV (1)
     * @param listener the callback to handle the result of the operation to set CDMA subscription information supplied by RUIM or NV.
     */
    public void setCdmaSubscription(
            final int slotId, final int cdmaSubscription,
            final OnResultListener<Integer> listener
    ) {
        post(() -> {
            try {
                getServiceApi(mContext).setCdmaSubscription(slotId, cdmaSubscription, new IOnResultListener.Stub() {
                    @Override
                    public void onResult(boolean success, int result, String error) {
                        if (listener != null) {
                            listener.onResult(success, result, error);
                        }
                    }
                });
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "setCdmaSubscription", e);
                if (listener != null) {
                    postOnMain(() -> listener.onResult(false, -1, e.toString()));
                }
            }
        });
    }

    /**
     * Set the CSG manually.
     *
     * <p>This method returns successfully to the caller. Additional information about the
     * failure to set the CSG manually can be found by checking the return value
     * in the onCompleted() method of the listener
     *
     * @param slotId The slot identifier
     * @param info The CsgInfo class.
     * @param manual Set to FALSE to enable automatic selection and TRUE to enable manual selection.
     *
     * @see CsgInfo
     */
    public void setCsg(
            final int slotId, final CsgInfo info, final boolean manual,
            final OnCompleteListener listener
    ) {
        post(() -> {
            try {
                // CsgInfo.toList runs inside the try, so a null info is reported to the listener
                // as a failure.
                getServiceApi(mContext).setCsgManually(
                        slotId, CsgInfo.toList(info), manual, new IOnCompleteListener.Stub() {
                            @Override
                            public void onCompleted(boolean result, String error) {
                                if (listener != null) {
                                    listener.onCompleted(result, error);
                                }
                            }
                        }
                );
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "setCsg2", e);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(false, e.toString()));
                }
            }
        });
    }

    /**
     * Selects the CSG manually.
     *
     * <p>This method returns successfully to the caller. Additional information about the
     * failure to selects the CSG manually can be found by checking the return value
     * in the onCompleted() method of the listener
     *
     * @param slotId The slot identifier.
     */
    public void setCsg(final int slotId, final OnCompleteListener listener) {
        post(() -> {
            try {
                getServiceApi(mContext).selectCsg(slotId, new IOnCompleteListener.Stub() {
                    @Override
                    public void onCompleted(boolean success, String error) {
                        if (listener != null) {
                            listener.onCompleted(success, error);
                        }
                    }
                });
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "setCsg", e);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(false, e.toString()));
                }
            }
        });
    }

    /**
     * Enable or disable Data roaming for the current operator.
     *
     * @param slotId The slot identifier.
     * @param enable TURE to enable, FALSE to disable.
     * @param listener By using this listener, it gets the Data state from the CommandService and
     *                 this value will be later handled by the codes of user.
     */
    public void setDataRoamingEnabled(
            final int slotId, final boolean enable,
            final OnCompleteListener listener
    ) {
        post(() -> {
            try {
                // The service call returns no result. Success is reported as soon as it returns
                // without throwing.
                getServiceApi(mContext).setDataRoamingEnabled(slotId, enable);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(true, null));
                }
            } catch (RemoteException | NullPointerException | IllegalArgumentException e) {
                Log.w(TAG, "setDataRoamingEnabled", e);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(false, e.toString()));
                }
            }
        });
    }

    /**
     * Sets the enabled mode of the enhanced voice privacy (EVP) service.
     *
     * @param slotId The slot identifier.
     * @param enable If enabled, then disable.
     * @param listener By using this listener, it sets the enabled mode of the enhanced
     *                 voice privacy (EVP) service and this value will be later handled
     *                 in the codes of user.
     */
    public void setEnhancedVoicePrivacy(
            final int slotId, final boolean enable,
            final OnCompleteListener listener
    ) {
        post(() -> {
            try {
                getServiceApi(mContext).setEnhancedVoicePrivacy(slotId, enable, new IOnCompleteListener.Stub() {
                    @Override
                    public void onCompleted(boolean success, String error) {
                        if (listener != null) {
                            listener.onCompleted(success, error);
                        }
                    }
                });
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "setEnhancedVoicePrivacy", e);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(false, e.toString()));
                }
            }
        });
    }

    /**
     * Change the EPS location information within ICC file.
     *
     * @param slotId The slot identifier.
     * @param value the EPS location information value
     */
    public void setIccEpsLoci(
            final int slotId, final byte[] value,
            final OnCompleteListener listener
    ) {
        post(() -> {
            try {
                getServiceApi(mContext).setIccEpsLoci(slotId, value, new IOnCompleteListener.Stub() {
                    @Override
                    public void onCompleted(boolean success, String error) {
                        if (listener != null) {
                            listener.onCompleted(success, error);
                        }
                    }
                });
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "setIccEpsLoci", e);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(false, e.toString()));
                }
            }
        });
    }

    /**
     * Update the ICC Fixed Dialing Numbers (FDN) service with the enabled or disabled indication.
     *
     * @param slotId The slot identifier.
     * @param enable Whether this FDN service is enabled.
     * @param sPin2 The PIN2.
     * @param listener Listener callback to be notified of changes to the status of the result to set FDN.
     */
    public void setIccFdnEnabled(
            final int slotId, final boolean enable, final String sPin2,
            final OnCompleteListener listener
    ) {
        post(() -> {
            try {
                getServiceApi(mContext).setIccFdnEnabled(slotId, enable, sPin2, new IOnCompleteListener.Stub() {
                    @Override
                    public void onCompleted(boolean result, String error) {
                        if (listener != null) {
                            listener.onCompleted(result, error);
                        }
                    }
                });
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "setIccFdnEnabled", e);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(false, e.toString()));
                }
            }
        });
    }

    /**
     * Sets ICC FPLMN.
     *
     * @param slotId The slot identifier.
     * @param value The value of the FPLMN.
     * @param listener Listener callback to be notified of changes to the status of the result to set ICC FPLMN.
     */
    public void setIccFplmn(
            final int slotId, final byte[] value,
            final OnCompleteListener listener
    ) {
        post(() -> {
            try {
                getServiceApi(mContext).setIccFplmn(slotId, value, new IOnCompleteListener.Stub() {
                    @Override
                    public void onCompleted(boolean result, String error) {
                        if (listener != null) {
                            listener.onCompleted(result, error);
                        }
                    }
                });
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "setIccFplmn", e);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(false, e.toString()));
                }
            }

        });
    }

    /**
     * Sets ICC loci.
     *
     * @param slotId The slot identifier.
     * @param value The data of the ICC loci.
     * @param listener Listener callback to be notified of changes to the status of the result to set ICC loci.
     */
    public void setIccLoci(
            final int slotId, final byte[] value,
            final OnCompleteListener listener
    ) {
        post(() -> {
            try {
                // The catch covers all RuntimeExceptions, so a revision below 2018111401 is
                // reported to the listener as a failure.
                requireApiRevision(API_REV_2018111401);
                getServiceApi(mContext).setIccLoci(slotId, value, new IOnCompleteListener.Stub() {
                    @Override
                    public void onCompleted(boolean result, String error) {
                        if (listener != null) {
                            listener.onCompleted(result, error);
                        }
                    }
                });
            } catch (RemoteException | RuntimeException e) {
                Log.w(TAG, "setIccLoci", e);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(false, e.toString()));
                }
            }
        });
    }

    /**
     * Change the location information related to packet switching within ICC file.
     *
     * @param slotId The slot identifier.
     * @param value the PS location information value
     */
    public void setIccPsLoci(
            final int slotId, final byte[] value,
            final OnCompleteListener listener
    ) {
        post(() -> {
            try {
                // The revision check throws a RuntimeException, which the catch below reports as a
                // failure. Success means only that setIccPsLoci returned without throwing.
                requireApiRevision(API_REV_2018110301);
                getServiceApi(mContext).setIccPsLoci(slotId, value);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(true, null));
                }
            } catch (RemoteException | RuntimeException e) {
                Log.w(TAG, "setIccPsLoci", e);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(false, e.toString()));
                }
            }
        });
    }

    /**
     * Set the barring information of the service type.
     *
     * @param slotId The slot identifier.
     * @param infos An array of CallBarringInfo class.
     * @param listener The callback to handle the result of the operation to set the barring information.
     *
     * @see CallBarringInfo
     */
    public void setIncomingCallBarringInfoList(
            final int slotId, final CallBarringInfo[] infos,
            final OnResultListener<CallBarringInfo[]> listener
    ) {
        post(() -> {
            try {
                // A null infos array or a null element throws NullPointerException inside the try.
                // That is reported to the listener as a failure with an empty array.
                List<Bundle> list = new ArrayList<>(infos.length);
                for (CallBarringInfo info : infos) {
                    Bundle bundle = new Bundle(3);
                    // Time goes to the service as a TIME_FORMAT string, not as epoch milliseconds.
                    // The reply is parsed back with the same format in
                    // createIcBarringResultListener.
                    bundle.putString(CallBarringInfo.KEY_TIME, info.getFormattedTime());
                    bundle.putString(CallBarringInfo.KEY_NUMBER, info.number);
                    bundle.putBoolean(CallBarringInfo.KEY_STATUS, info.barringEnabled);
                    list.add(bundle);
                }
                getServiceApi(mContext).setIcBarring(
                        slotId, list.toArray(new Bundle[0]), createIcBarringResultListener(listener)
                );
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "setIncomingCallBarringInfoList", e);
                postOnMain(() -> listener.onResult(false, new CallBarringInfo[0], e.toString()));
            }
        });
    }

    /**
     * Enables or disables the internal PDN.
     *
     * @param slotId The slot identifier.
     * @param enable TURE to enable, FALSE to disable.
     * @param listener The callback to handle the result of the operation.
     */
    public void setInternalPdnEnabled(
            final int slotId, final boolean enable,
            final OnCompleteListener listener
    ) {
        post(() -> {
            try {
                // The service call returns no result. Success is reported once it returns without
                // throwing.
                getServiceApi(mContext).setInternalPdnEnabled(slotId, enable);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(true, null));
                }
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "setInternalPdnEnabled", e);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(false, e.toString()));
                }
            }
        });
    }

    /**
     * Selects the network automatically.
     *
     * <p>This method returns successfully to the caller. Additional information about the
     * failure to selects the network automatically can be found by checking the return value
     * in the onCompleted() method of the listener
     *
     * @param slotId The slot identifier.
     */
    public void setNetwork(final int slotId, final OnCompleteListener listener) {
        post(() -> {
            try {
                getServiceApi(mContext).setNetworkSelectionModeAutomatic(slotId, new IOnCompleteListener.Stub() {
                    @Override
                    public void onCompleted(boolean result, String error) {
                        if (listener != null) {
                            listener.onCompleted(result, error);
                        }
                    }
                });
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "setNetwork1", e);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(false, e.toString()));
                }
            }
        });
    }

    /**
     * Sets the network selection manually.
     *
     * <p>This method returns successfully to the caller. Additional information about the
     * failure to set the network can be found by checking the return value
     * in the onCompleted() method of the listener
     *
     * @param slotId The slot identifier.
     * @param info Any surrounding networks
     * @param manual Set to FALSE to enable automatic selection and TRUE to enable manual selection
     *
     * @param listener The callback to handle the result of the operation to select the network.
     */
    public void setNetwork(
            final int slotId, final OperatorInfo info, final boolean manual,
            final OnCompleteListener listener
    ) {
        post(() -> {
            try {
                // OperatorInfo.toList runs inside the try, so a null info is reported as a
                // failure.
                getServiceApi(mContext).setNetworkManually(
                        slotId, OperatorInfo.toList(info), manual, new IOnCompleteListener.Stub() {
                            @Override
                            public void onCompleted(boolean success, String error) {
                                if (listener != null) {
                                    listener.onCompleted(success, error);
                                }
                            }
                        }
                );
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "setNetwork", e);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(false, e.toString()));
                }
            }
        });
    }

    /**
     * Set the preferred network roaming.
     *
     * <p>This method returns successfully to the caller. Additional information about the
     * failure to set the preferred network information can be found by checking the return value
     * in the setPreferredNetworkInfo() method of the listener
     *
     * @param slotId The slot identifier.
     * @param info The NetworkInfo class.
     * @param listener The callback to handle the result of the operation are set.
     *
     * @see NetworkInfo
     */
    public void setPreferredNetworkInfo(
            final int slotId, final NetworkInfo info,
            final OnCompleteListener listener
    ) {
        post(() -> {
            try {
                // NetworkInfo.toList runs inside the try, so a null info is reported as a failure.
                getServiceApi(mContext).setPreferredNetworkList(
                        slotId, NetworkInfo.toList(info), new IOnCompleteListener.Stub() {
                            @Override
                            public void onCompleted(boolean success, String error) {
                                if (listener != null) {
                                    listener.onCompleted(success, error);
                                }
                            }
                        }
                );
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "setPreferredNetworkInfo", e);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(false, e.toString()));
                }
            }
        });
    }

    /**
     * Sets the preferred network type.
     *
     * @param slotId The slot identifier.
     * @param networkType The preferred network type.
     */
    public void setPreferredNetworkType(
            final int slotId, final int networkType,
            final OnCompleteListener listener
    ) {
        post(() -> {
            try {
                getServiceApi(mContext).setPreferredNetworkType(slotId, networkType, new IOnCompleteListener.Stub() {
                    @Override
                    public void onCompleted(boolean success, String error) {
                        if (listener != null) {
                            listener.onCompleted(success, error);
                        }
                    }
                });
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "setPreferredNetworkType", e);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(false, e.toString()));
                }
            }
        });
    }

    /**
     * Turns the radio power on or off.
     * @param slotId The slot identifier.
     */
    public void setRadioPowerEnabled(
            final int slotId, final boolean enable,
            final OnCompleteListener listener
    ) {
        post(() -> {
            try {
                // Success means only that setRadioPower returned without throwing; there is no
                // result from the service.
                getServiceApi(mContext).setRadioPower(slotId, enable);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(true, null));
                }
            } catch (RemoteException | NullPointerException | IllegalArgumentException e) {
                Log.w(TAG, "setRadioPowerEnabled", e);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(false, e.toString()));
                }
            }
        });
    }

    /**
     * Sets the voice mail number.
     *
     * @param slotId The slot identifier.
     * @param alphaTag A user-visible alpha tag to display for the record
     * @param voiceMailNumber The voicemail number
     * @param listener The callback to handle the result of the operation to set the voice mail number.
     */
    public void setVoiceMailNumber(
            final int slotId, final String alphaTag, final String voiceMailNumber,
            final OnCompleteListener listener
    ) {
        post(() -> {
            try {
                getServiceApi(mContext).setVoiceMailNumber(slotId, alphaTag, voiceMailNumber, new IOnCompleteListener.Stub() {
                    @Override
                    public void onCompleted(boolean success, String error) {
                        if (listener != null) {
                            listener.onCompleted(success, error);
                        }
                    }
                });
            } catch (RemoteException | NullPointerException e) {
                Log.w(TAG, "getVoiceMailAlphaTag", e);
                if (listener != null) {
                    postOnMain(() -> listener.onCompleted(false, e.toString()));
                }
            }
        });
    }

    /**
     * The facility strings are passed unchanged as the facility argument of isCallBarringEnabled
     * and setCallBarringEnabled.
     */
    public interface CallBarringConstants {
        int RESULT_ERROR = -1;
        int RESULT_ACTIVATE = 0;
        int RESULT_DEACTIVATE = 1;
        int RESULT_CANCEL_ALL = 2;
        int RESULT_CONFIRM = 3;
        String FACILITY_ALL_OUTGOING_CALLS = "AO";
        String FACILITY_OUTGOING_INTERNATIONAL_CALLS = "OI";
        String FACILITY_OUTGOING_INTERNATIONAL_CALLS_EXCEPT_FOR_LOCAL = "OX";
        String FACILITY_ALL_INCOMING_CALLS = "AI";
        String FACILITY_INCOMING_ROAMING = "IR";
        String FACILITY_ALL_INCOMING_SERVICES = "AC";
        String FACILITY_INCOMING_CALL = "ICB";
        String FACILITY_ANONYMOUS_CALL = "ACB";
        String FACILITY_USIM_PERSO = "PH-SIM";
        String FACILITY_SIM_CARD = "SC";
        String FACILITY_FIXED_DIAL = "FD";
        String FACILITY_ALL_OUTGOING_SERVICES = "AG";
        String FACILITY_ALL_SERVICES = "AB";
    }

    /**
     * Values for the reason argument of getCallForwardingOption and setCallForwardingOption.
     */
    public interface CallForwardingConstants {
        int REASON_UNCONDITIONAL = 0;
        int REASON_BUSY = 1;
        int REASON_NO_REPLY = 2;
        int REASON_NOT_REACHABLE = 3;
        int REASON_ALL = 4;
        int REASON_ALL_CONDITIONAL = 5;
        int REASON_SET_TIME = 6;
    }

    /**
     * Constant names must match, case for case, the strings returned by getActiveFgCallState,
     * because getActiveFgCall converts them with valueOf.
     */
    public enum CallState {
        IDLE,
        ACTIVE,
        HOLDING,
        DIALING,
        ALERTING,
        INCOMING,
        WAITING,
        DISCONNECTED,
        DISCONNECTING
    }

    /**
     * Calling Line Identification Restriction
     */
    public interface ClirConstants {
        /**
         * Values for the mode argument of setCallingLineIdentificationRestriction.
         */
        int CLIR_TYPE_DEFAULT = 0;
        int CLIR_TYPE_INVOCATION = 1;
        int CLIR_TYPE_SUPPRESSION = 2;
    }

    /**
     * Used by getCdmaRoamingPreference. On a local failure, result1 is -1 and result2 is 0.
     */
    @FunctionalInterface
    public interface OnBiResultListener<T, U> {
        void onResult(boolean success, T result1, U result2, String error);
    }

    /**
     * Several methods accept a null listener and then skip the callback.
     */
    @FunctionalInterface
    public interface OnCompleteListener {
        void onCompleted(boolean success, String error);
    }

    /**
     * On failure, result holds a per-method fallback (null, false, 0, -1, IDLE or an empty array)
     * and error holds the exception text. Check success before using result.
     */
    @FunctionalInterface
    public interface OnResultListener<T> {
        void onResult(boolean success, T result, String error);
    }

    /**
     * Used for call forwarding with status, service class and number. The fallback is 0, 0, null.
     */
    @FunctionalInterface
    public interface OnTriResultListener<T, U, V> {
        void onResult(boolean success, T result1, U result2, V result3, String error);
    }

    public static final class CallBarringInfo {
        /**
         * Epoch milliseconds in UTC. Only whole seconds survive a round trip, and the value is 0
         * when the reply held no parseable time.
         */
        public long time;
        public String number;
        public boolean barringEnabled;
        /**
         * Bundle keys shared by the request written in setIncomingCallBarringInfoList and the
         * reply read in createIcBarringResultListener.
         */
        private static final String KEY_TIME = "time";
        private static final String KEY_NUMBER = "icbnumber";
        private static final String KEY_STATUS = "barringEnabled";
        /**
         * DBL and Z are quoted literals. The same pattern is used for formatting requests and
         * parsing replies, so changing it changes what is sent and what is accepted.
         */
        private static final String TIME_FORMAT = "'DBL'yyyy-MM-dd'T'HH-mm-ss'Z'";

        public CallBarringInfo() {
        }

        CallBarringInfo(String formattedTime, String number, boolean barringEnabled) {
            this.time = parseFormattedTime(formattedTime);
            this.number = number;
            this.barringEnabled = barringEnabled;
        }

        /**
         * Formats time in UTC, with a literal DBL prefix, a literal Z suffix and hyphens between
         * hours, minutes and seconds. Example: time 0 gives "DBL1970-01-01T00-00-00Z".
         * Milliseconds are dropped, so 1500 formats the same as 1000. A new formatter is made on
         * each call because SimpleDateFormat instances are not safe to share across threads, and
         * this class uses them on both the worker and binder threads.
         */
        private String getFormattedTime() {
            DateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT, Locale.US);
            // The Z in the pattern is quoted text, not a zone field. The zone must therefore be
            // set explicitly for the string to be in UTC.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String result = dateFormat.format(new Date(this.time));
            Log.d(TAG, "CallBarringInfo time=" + this.time + ", formatted=" + result);
            return result;
        }

        /**
         * Parses formattedTime string to epoch value.
         *
         * @param formattedTime is datetime string in format DBL{year}-{month}-{day}T{hour}-{min}-{sec}Z
         * @return epoch value, 0 if formatting fails
         */
        private static long parseFormattedTime(String formattedTime) {
            // This is the inverse of getFormattedTime, also in UTC. Example:
            // "DBL1970-01-01T00-00-10Z" gives 10000. Null, empty and non-matching input all give
            // 0, so a result of 0 cannot be told apart from the epoch itself.
            Log.w(TAG, "CallBarringInfo formattedTime=" + formattedTime);
            long result;
            if (TextUtils.isEmpty(formattedTime)) {
                return 0;
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT, Locale.US);
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    result = dateFormat.parse(formattedTime).getTime();
                } catch (ParseException e) {
                    result = 0;
                }
            }
            Log.w(SemTelephoneManager.TAG, "CallBarringInfo time=" + result);
            return result;
        }
    }

    public static final class NetworkInfo {
        public int index;
        public String operator;
        public String plmn;
        public int gsmAct;
        public int gsmCompactAct;
        public int utranAct;
        public int mode;

        /**
         * Strings start empty, not null, so toList of a new instance sends empty strings.
         */
        public NetworkInfo() {
            this.operator = "";
            this.plmn = "";
        }

        /**
         * Expects the seven strings in the order toList writes them: index, operator, plmn,
         * gsmAct, gsmCompactAct, utranAct, mode. The numeric fields must be decimal or
         * NumberFormatException is thrown. A shorter list throws IndexOutOfBoundsException.
         */
        static NetworkInfo fromList(List<String> list) {
            NetworkInfo info = new NetworkInfo();
            info.index = Integer.parseInt(list.get(0));
            info.operator = list.get(1);
            info.plmn = list.get(2);
            info.gsmAct = Integer.parseInt(list.get(3));
            info.gsmCompactAct = Integer.parseInt(list.get(4));
            info.utranAct = Integer.parseInt(list.get(5));
            info.mode = Integer.parseInt(list.get(6));
            return info;
        }

        /**
         * The order must stay in step with fromList; the positions are the only field names the
         * list carries.
         */
        private static List<String> toList(NetworkInfo info) {
            List<String> list = new ArrayList<>(7);
            list.add(String.valueOf(info.index));
            list.add(info.operator);
            list.add(info.plmn);
            list.add(String.valueOf(info.gsmAct));
            list.add(String.valueOf(info.gsmCompactAct));
            list.add(String.valueOf(info.utranAct));
            list.add(String.valueOf(info.mode));
            return list;
        }

        @Override
        public String toString() {
            return "NetworkInfo { " +
                    "index: " + index + ", " +
                    "operator: " + operator + ", " +
                    "plmn: " + plmn + ", " +
                    "gsmAct: " + gsmAct + ", " +
                    "gsmCompactAct: " + gsmCompactAct + ", " +
                    "utranAct: " + utranAct + ", " +
                    "mode: " + mode +
                    " }";
        }
    }

    /**
     * The CellInfo class for CSG (Closed Subscriber Group)
     */
    public static final class CsgInfo {
        public int id;
        public String name;
        public String plmn;
        public int rat;
        public String category;
        public int signalStrength;

        public CsgInfo() {
            this.id = 0;
            this.name = "";
            this.plmn = "";
            this.rat = 0;
            this.category = Category.UNKNOWN;
            this.signalStrength = 0;
        }

        /**
         * Expects six strings: id, name, plmn, rat, category, signalStrength. id, rat and
         * signalStrength must be decimal. category is kept as the raw string and is not checked
         * against Category.
         */
        static CsgInfo fromList(List<String> list) {
            CsgInfo info = new CsgInfo();
            info.id = Integer.parseInt(list.get(0));
            info.name = list.get(1);
            info.plmn = list.get(2);
            info.rat = Integer.parseInt(list.get(3));
            info.category = list.get(4);
            info.signalStrength = Integer.parseInt(list.get(5));
            return info;
        }

        /**
         * The order must stay in step with fromList.
         */
        private static List<String> toList(CsgInfo info) {
            List<String> list = new ArrayList<>(6);
            list.add(String.valueOf(info.id));
            list.add(info.name);
            list.add(info.plmn);
            list.add(String.valueOf(info.rat));
            list.add(info.category);
            list.add(String.valueOf(info.signalStrength));
            return list;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("CsgInfo [");
            sb.append(this.id);
            sb.append(",");
            sb.append(this.name);
            sb.append(",");
            sb.append(this.plmn);
            sb.append(",");
            sb.append(this.rat);
            sb.append(",");
            sb.append(this.category);
            sb.append(",");
            sb.append(this.signalStrength);
            sb.append("]");
            return sb.toString();
        }

        public interface Category {
            String UNKNOWN = "UNKNOWN";
            String ALLOWED = "ALLOWED";
            String OPERATOR = "OPERATOR";
            String CONNECTED = "CONNECTED";
        }
    }

    public static final class OperatorInfo {
        public String alphaLong;
        public String alphaShort;
        public String code;
        public String state;
        public String rat;
        /**
         * Package-private, unlike the other fields. It is still sent by toList and shown by
         * toString.
         */
        int lac;

        public OperatorInfo() {
            alphaLong = "";
            alphaShort = "";
            code = "";
            state = "";
            rat = "";
            lac = 0;
        }

        /**
         * Expects six strings: alphaLong, alphaShort, code, state, rat, lac. Only lac is parsed
         * and must be decimal. state is kept raw and is not checked against State.
         */
        static OperatorInfo fromList(List<String> list) {
            OperatorInfo info = new OperatorInfo();
            info.alphaLong = list.get(0);
            info.alphaShort = list.get(1);
            info.code = list.get(2);
            info.state = list.get(3);
            info.rat = list.get(4);
            info.lac = Integer.parseInt(list.get(5));
            return info;
        }

        /**
         * The order must stay in step with fromList. lac is package-private, so an OperatorInfo
         * built outside this package always sends 0 for it.
         */
        private static List<String> toList(OperatorInfo info) {
            List<String> list = new ArrayList<>(6);
            list.add(info.alphaLong);
            list.add(info.alphaShort);
            list.add(info.code);
            list.add(info.state);
            list.add(info.rat);
            list.add(String.valueOf(info.lac));
            return list;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("OperatorInfo [");
            sb.append(alphaLong);
            sb.append(",");
            sb.append(alphaShort);
            sb.append(",");
            sb.append(code);
            sb.append(",");
            sb.append(state);
            sb.append(",");
            sb.append(rat);
            sb.append(",");
            sb.append(String.valueOf(lac));
            sb.append(']');
            return sb.toString();
        }

        public interface State {
            String UNKNOWN = "unknown";
            String AVAILABLE = "available";
            String CURRENT = "current";
            String FORBIDDEN = "forbidden";
        }
    }

    /**
     * Holds one bind to the internal service in com.android.phone. A helper is not reused after it
     * disconnects; getServiceApi replaces it with a fresh one.
     */
    private static final class ServiceBindHelper {
        private static final String TAG = "ServiceBindHelper";

        private static final String PACKAGE_NAME = "com.android.phone";
        private static final String ACTION = "com.sec.android.phone.action.BIND_INTERNAL_SERVICE";

        private static final int STATUS_DISCONNECTED = 0;
        private static final int STATUS_CONNECTING = 1;
        private static final int STATUS_CONNECTED = 2;

        /**
         * volatile because it is written on the main thread by the callbacks and on the worker
         * thread by bindService, and is read on the worker thread without a lock.
         */
        private volatile int mServiceStatus;
        private ISamsungInternalService mSamsungInternalService;
        private int mApiRevision;

        private final ServiceConnection mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "connected");
                mSamsungInternalService = ISamsungInternalService.Stub.asInterface(service);

                try {
                    mApiRevision = mSamsungInternalService.getRevision();
                } catch (RemoteException e) {
                    Log.d(TAG, "onServiceConnected: getRevision: " + e.getMessage(), e);
                }
                // Set once the service and its revision are stored, so a worker that sees
                // CONNECTED finds both.
                setServiceStatus(STATUS_CONNECTED);

                // Wakes a worker thread blocked in waitToGetConnected, which waits on this same
                // helper instance.
                synchronized (ServiceBindHelper.this) {
                    ServiceBindHelper.this.notifyAll();
                }
            }


            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "disconnected");
                setServiceStatus(STATUS_DISCONNECTED);
                mSamsungInternalService = null;

                // Wakes any waiter so it stops waiting early; it then finds the service not
                // connected.
                synchronized (ServiceBindHelper.this) {
                    ServiceBindHelper.this.notifyAll();
                }
            }
        };

        /**
         * Starts binding immediately. The status moves from DISCONNECTED to CONNECTING here, then
         * to CONNECTED or back to DISCONNECTED in the ServiceConnection callbacks, or back at once
         * when the bind is refused.
         */
        ServiceBindHelper(Context context) {
            mServiceStatus = STATUS_DISCONNECTED;
            bindService(context);
        }

        private void bindService(Context context) {
            // Set before bindService because the connect callback runs on the main thread and may
            // fire before bindService returns. Setting CONNECTING afterwards could then overwrite
            // CONNECTED.
            setServiceStatus(STATUS_CONNECTING);

            Intent intent = new Intent(ACTION);
            // An explicit package is required, since bindService throws IllegalArgumentException
            // for an intent without a package or component on Android 5.0 and later.
            // BIND_AUTO_CREATE starts the service if it is not already running.
            intent.setPackage(PACKAGE_NAME);
            // A refused bind counts as disconnected, so the next request binds again.
            if (!context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
                setServiceStatus(STATUS_DISCONNECTED);
            }
        }

        private boolean isServiceDisconnected() {
            return mServiceStatus == STATUS_DISCONNECTED;
        }

        private void setServiceStatus(int status) {
            Log.d(TAG, "serviceStatus : " + mServiceStatus + " -> " + status);
            mServiceStatus = status;
        }

        /**
         * 0 until onServiceConnected has read the revision, and still 0 if that read failed.
         */
        int getApiRevision() {
            Log.d(TAG, "getApiRevision : " + mApiRevision);
            return mApiRevision;
        }

        /**
         * Null before the first connect and after a disconnect.
         */
        ISamsungInternalService getServiceApi() {
            Log.d(TAG, "getServiceApi : " + (mSamsungInternalService != null));
            return mSamsungInternalService;
        }

        boolean isServiceConnected() {
            return mServiceStatus == STATUS_CONNECTED;
        }

        boolean isServiceConnecting() { return mServiceStatus == STATUS_CONNECTING; }

        /**
         * Blocks the calling thread for at most 4000 ms, and only while a bind is still pending. A
         * helper that is already connected or disconnected returns at once. Either
         * ServiceConnection callback ends the wait early through notifyAll on this instance. This
         * method never throws. If the service is still not connected afterwards, only an error is
         * logged, getServiceApi returns null, and the public methods see that null as a
         * NullPointerException, which is why each of them catches it.
         */
        void waitToGetConnected() {
            if (isServiceConnecting()) {
                try {
                    long startTime = System.currentTimeMillis();
                    synchronized (this) {
                        // Object.wait must hold this instance's monitor. The connection callbacks
                        // lock the same instance before calling notifyAll, so the status is
                        // checked again under it and a callback that came first is not missed.
                        if (isServiceConnecting()) {
                            wait(4000);
                        }
                    }
                    Log.e(TAG, "time out " + (System.currentTimeMillis() - startTime)
                            + ", " + mSamsungInternalService);

                } catch (InterruptedException e) {
                    Log.d(TAG, "wait connected", e);
                }
            }

            // This only logs; the caller still receives whatever getServiceApi returns, possibly
            // null.
            if (!isServiceConnected()) {
                Log.e(TAG, "not yet bound!");
            }
        }
    }

}
