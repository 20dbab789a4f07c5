/*
 * Drives SemTelephoneManager against an in-process PhoneInternalService bound through Robolectric,
 * checking what each request delivers to its listener. setUp resets the static bind, registers the
 * service for the bind intent, sets its revision and gives slot 0 one active subscription with id
 * 5 and number +15550100. Listeners built by res, done and tri push their arguments as one list
 * onto replies. next pumps the main looper while polling that queue, because a reply may come from
 * a worker thread or be posted to the main thread. Most tests issue a request and compare the next
 * reply with expect, so replies are checked in issue order.
 */
package android.telephony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SemTelephoneManager.CallBarringInfo;
import android.telephony.SemTelephoneManager.CallState;
import android.telephony.SemTelephoneManager.CsgInfo;
import android.telephony.SemTelephoneManager.NetworkInfo;
import android.telephony.SemTelephoneManager.OnCompleteListener;
import android.telephony.SemTelephoneManager.OnResultListener;
import android.telephony.SemTelephoneManager.OnTriResultListener;
import android.telephony.SemTelephoneManager.OperatorInfo;

import com.android.phone.PhoneInternalService;
import com.samsung.telephony.phone.service.internalservice.IOnListResultListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class SemTelephoneManagerTest {
    private static final String ACTION = "com.sec.android.phone.action.BIND_INTERNAL_SERVICE";

    /**
     * A thread-safe queue, because listeners may run on a thread other than the test's.
     */
    private final BlockingQueue<List<Object>> replies = new LinkedBlockingQueue<>();
    private Application app;
    private PhoneInternalService service;
    private SemTelephoneManager tm;

    @Before
    public void setUp() throws Exception {
        // The bind is shared by the process; each test starts from none.
        Field helper = SemTelephoneManager.class.getDeclaredField("sServiceBindHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        app = RuntimeEnvironment.getApplication();
        service = new PhoneInternalService(app);
        // 2018111401 is the highest revision any request in revisionGates requires, so every gated
        // request is allowed here.
        service.revision = 2018111401;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setPackage("com.android.phone"),
                new ComponentName("com.android.phone", "InternalService"), service);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(5).setSimSlotIndex(0)
                        .setIccId("8982001234567890").setNumber("+15550100").buildSubscriptionInfo());
        tm = new SemTelephoneManager(app);
    }

    private <T> OnResultListener<T> res() {
        // The list holds success, result and error, the order expect compares against.
        return (s, r, e) -> replies.add(Arrays.asList(s, r, e));
    }

    private OnCompleteListener done() {
        return (s, e) -> replies.add(Arrays.asList(s, e));
    }

    private OnTriResultListener<Integer, Integer, String> tri() {
        return (s, a, b, c, e) -> replies.add(Arrays.asList(s, a, b, c, e));
    }

    /** The next reply, from the worker thread or through the main looper. */
    private List<Object> next() throws InterruptedException {
        // Polls 5 ms at a time between looper idles, for up to ten seconds, then fails the test.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Object> reply = replies.poll(5, TimeUnit.MILLISECONDS);
            if (reply != null) {
                return reply;
            }
        }
        throw new AssertionError("no reply");
    }

    private void expect(Object... reply) throws InterruptedException {
        assertEquals(Arrays.asList(reply), next());
    }

    @Test
    public void callBarring() throws Exception {
        tm.setCallBarringEnabled(0, true, "AO", false, "0000", res());
        expect(true, 0, null);
        tm.isCallBarringEnabled(0, false, "AO", res());
        expect(true, true, null);
        tm.changeCallBarringPassword(0, "0000", "1111", res());
        expect(true, 0, null);
        tm.setCallBarringEnabled(0, false, "AO", false, "0000", res());
        // After the password change to 1111, the old 0000 is refused with result -1 and the
        // service's message.
        expect(false, -1, "incorrect password");
        tm.setCallBarringEnabled(0, false, "AO", false, "1111", res());
        expect(true, 1, null);
        tm.isCallBarringEnabled(0, false, "AO", res());
        expect(true, false, null);

        CallBarringInfo info = new CallBarringInfo();
        info.number = "0200";
        info.barringEnabled = true;
        tm.setIncomingCallBarringInfoList(0, new CallBarringInfo[] {info}, res());
        // The set replies with the resulting list, which holds the one entry just sent.
        assertEquals(1, ((CallBarringInfo[]) next().get(1)).length);
        tm.getIncomingCallBarringInfoList(0, res());
        List<Object> got = next();
        CallBarringInfo[] infos = (CallBarringInfo[]) got.get(1);
        assertEquals(true, got.get(0));
        assertEquals("0200", infos[0].number);
        assertTrue(infos[0].barringEnabled);
        // A refused set reports the service's failure.
        tm.setIncomingCallBarringInfoList(0, new CallBarringInfo[] {new CallBarringInfo()}, res());
        got = next();
        // A refusal still carries an array, of length 0, next to the failure and its message.
        assertEquals(Arrays.asList(false, 0, "an entry has no number"),
                Arrays.asList(got.get(0), ((Object[]) got.get(1)).length, got.get(2)));
    }

    @Test
    public void incomingBarringTimeRoundTripsInUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A default zone other than UTC means any local-time conversion would shift the values
        // checked below.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        try {
            List<List<Bundle>> raw = new ArrayList<>();
            IOnListResultListener.Stub sink = new IOnListResultListener.Stub() {
                @Override
                public void onResult(boolean success, List<Bundle> result, String error) {
                    raw.add(result);
                }
            };
            Bundle phone = new Bundle();
            // The service stores times as "DBL" followed by a UTC stamp with dashes. This entry is
            // set directly, so it bypasses the manager's conversion.
            phone.putString("time", "DBL2001-02-03T04-05-06Z");
            phone.putString("icbnumber", "0200");
            service.setIcBarring(0, new Bundle[] {phone}, sink);
            CallBarringInfo info = new CallBarringInfo();
            info.time = 86401500L;
            info.number = "0300";
            tm.setIncomingCallBarringInfoList(0, new CallBarringInfo[] {info}, res());
            CallBarringInfo[] infos = (CallBarringInfo[]) next().get(1);
            // 2001-02-03T04:05:06Z is 981173106 seconds since the epoch, so the manager reads the
            // stamp as UTC, not Seoul time.
            assertEquals(981173106000L, infos[0].time);
            // 86401500 ms is kept to whole seconds, 86401000, and the service stores it as
            // 1970-01-02T00-00-01Z, one day and one second.
            assertEquals(86401000L, infos[1].time);
            service.queryIcBarring(0, sink);
            assertEquals("DBL1970-01-02T00-00-01Z", raw.get(1).get(1).getString("time"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void callForwarding() throws Exception {
        tm.setCallForwardingOption(0, true, 1, false, "5551234", 20, tri());
        expect(true, 1, 1, "5551234", null);
        tm.getCallForwardingOption(0, true, 1, tri());
        expect(true, 1, 1, "5551234", null);
        // Querying with 2, where nothing was set, gives 0, 0 and null.
        tm.getCallForwardingOption(0, true, 2, tri());
        expect(true, 0, 0, null, null);
    }

    @Test
    public void malformedForwardingReplyGivesZeroZeroNull() throws Exception {
        // A non-numeric second entry, or fewer than three entries, gives 0, 0 and null, while the
        // success flag and error pass through unchanged.
        tm.handleCallForwardingCallback(true, Arrays.asList("1", "x", "5551234"), null, tri());
        expect(true, 0, 0, null, null);
        tm.handleCallForwardingCallback(true, Arrays.asList("1", "1"), "short", tri());
        expect(true, 0, 0, null, "short");
    }

    @Test
    public void callWaiting() throws Exception {
        tm.setCallWaitingEnabled(0, true, done());
        expect(true, null);
        tm.isCallWaitingEnabled(0, res());
        expect(true, true, null);
    }

    @Test
    public void clir() throws Exception {
        tm.setCallingLineIdentificationRestriction(0, 2, done());
        expect(true, null);
        tm.getCallingLineIdentificationRestriction(0, res());
        expect(true, 2, null);
    }

    @Test
    public void networkSelection() throws Exception {
        OperatorInfo op = new OperatorInfo();
        op.alphaLong = "Operator";
        op.code = "45005";
        op.state = OperatorInfo.State.AVAILABLE;
        op.lac = 12;
        tm.setNetwork(0, op, true, done());
        expect(true, null);
        tm.getAvailableNetworkList(0, res());
        List<Object> got = next();
        OperatorInfo found = ((List<OperatorInfo>) got.get(1)).get(0);
        // After setNetwork the listed operator's state reads "current", and empty fields print as
        // blanks.
        assertEquals("OperatorInfo [Operator,,45005,current,,12]", found.toString());
        tm.setNetwork(0, done());
        expect(true, null);
    }

    @Test
    public void preferredNetworks() throws Exception {
        NetworkInfo info = new NetworkInfo();
        info.index = 2;
        info.plmn = "45005";
        info.utranAct = 1;
        tm.setPreferredNetworkInfo(0, info, done());
        expect(true, null);
        tm.getPreferredNetworkInfoList(0, res());
        List<NetworkInfo> infos = (List<NetworkInfo>) next().get(1);
        assertEquals(info.toString(), infos.get(0).toString());
        tm.setPreferredNetworkType(0, 9, done());
        expect(true, null);
        tm.getPreferredNetworkType(0, res());
        expect(true, 9, null);
    }

    @Test
    public void csg() throws Exception {
        CsgInfo csg = new CsgInfo();
        csg.id = 7;
        csg.category = CsgInfo.Category.OPERATOR;
        tm.setCsg(0, csg, false, done());
        expect(true, null);
        tm.isOcsglAvailable(0, res());
        expect(true, true, null);
        csg.id = 8;
        tm.setCsg(0, csg, true, done());
        expect(true, null);
        tm.getCsgList(0, res());
        // Set with false, id 7 keeps category OPERATOR. Set with true, id 8 shows as CONNECTED.
        assertEquals("[CsgInfo [7,,,0,OPERATOR,0], CsgInfo [8,,,0,CONNECTED,0]]", next().get(1).toString());
        tm.setCsg(0, done());
        expect(true, null);
    }

    @Test
    public void cdma() throws Exception {
        tm.setCdmaRoamingPreference(0, 2, done());
        expect(true, null);
        tm.setPreferredNetworkType(0, 8, done());
        expect(true, null);
        tm.getCdmaRoamingPreference(0, (s, r1, r2, e) -> replies.add(Arrays.asList(s, r1, r2, e)));
        // The two ints are the roaming preference 2 and the network type 8 set just before.
        expect(true, 2, 8, null);
        tm.getLteOnCdmaMode(0, res());
        expect(true, 1, null);
        tm.setCdmaSubscription(0, 1, res());
        expect(true, 1, null);
        tm.setEnhancedVoicePrivacy(0, true, done());
        expect(true, null);
        tm.getEnhancedVoicePrivacy(0, res());
        expect(true, true, null);
    }

    @Test
    public void sim() throws Exception {
        tm.changeIccFdnPassword(0, "0000", "4321", done());
        // 0000 is not the PIN2, and the failed attempt leaves two retries. Supplying the PUK2 then
        // sets 4321, which setIccFdnEnabled uses.
        expect(false, "incorrect PIN2");
        tm.getIccPin2RetryCount(0, res());
        expect(true, 2, null);
        tm.changeIccFdnPasswordBySupplyPuk2(0, PhoneInternalService.FACTORY_PUK2, "4321", done());
        expect(true, null);
        tm.setIccFdnEnabled(0, true, "4321", done());
        expect(true, null);
        tm.isIccFdnEnabled(0, res());
        expect(true, true, null);
        tm.getIccPin2Blocked(0, res());
        expect(true, false, null);
        tm.getIccPuk2RetryCount(0, res());
        expect(true, 10, null);
        tm.isFdnAvailable(0, res());
        expect(true, true, null);
        tm.getIccSerialNumber(0, true, res());
        // The ICCID 8982001234567890 comes back masked except for its last four digits.
        expect(true, "************7890", null);
        tm.getIccPersoSubState(0, res());
        expect(true, "PERSOSUBSTATE_READY", null);
        tm.setIccLoci(0, new byte[11], done());
        expect(true, null);
        tm.setIccPsLoci(0, new byte[14], done());
        expect(true, null);
        tm.setIccEpsLoci(0, new byte[11], done());
        // EF_EPSLOCI refuses 11 bytes, while LOCI takes 11 and PSLOCI takes 14.
        expect(false, "wrong size for EF_EPSLOCI");
        tm.setIccFplmn(0, new byte[6], done());
        expect(true, null);
    }

    @Test
    public void voicemailAndItsSubscription() throws Exception {
        tm.setVoiceMailNumber(0, "Voicemail", "+15550199", done());
        expect(true, null);
        tm.getVoiceMailNumber(0, res());
        expect(true, "+15550199", null);
        tm.getVoiceMailAlphaTag(0, res());
        expect(true, "Voicemail", null);
        tm.notifyVoicemailNumberChanged(0);
        // notifyVoicemailNumberChanged has no listener. The test waits on the getSubId reply and
        // relies on the notice being handled by then, so voicemailNotices holds subscription id 5.
        tm.getSubId(0, res());
        expect(true, 5, null);
        assertEquals(Arrays.asList(5), service.voicemailNotices);
    }

    @Test
    public void callState() throws Exception {
        service.foregroundCallState = "ACTIVE";
        service.videoCall = true;
        tm.getActiveFgCall(res());
        // The service's state name is mapped onto the CallState enum.
        expect(true, CallState.ACTIVE, null);
        tm.getCallState(res());
        expect(true, "ACTIVE", null);
        tm.hasVoLteVideoCall(res());
        expect(true, true, null);
    }

    @Test
    public void unknownForegroundCallStateGivesIdle() throws Exception {
        service.foregroundCallState = "ON_HOLD";
        tm.getActiveFgCall(res());
        // A name with no CallState constant gives failure, the IDLE fallback and the exception's
        // text as the error.
        expect(false, CallState.IDLE, "java.lang.IllegalArgumentException: "
                + "No enum constant android.telephony.SemTelephoneManager.CallState.ON_HOLD");
    }

    @Test
    public void dataAndRadio() throws Exception {
        tm.setDataRoamingEnabled(0, true, done());
        expect(true, null);
        tm.isDataRoamingEnabled(0, res());
        expect(true, true, null);
        tm.setInternalPdnEnabled(0, true, done());
        expect(true, null);
        tm.isUtEnabled(0, res());
        expect(true, true, null);
        tm.setRadioPowerEnabled(0, false, done());
        expect(true, null);
        // With radio power off, isUtEnabled turns false and the network list request fails with
        // "radio off".
        tm.isUtEnabled(0, res());
        expect(true, false, null);
        tm.getAvailableNetworkList(0, res());
        expect(false, null, "radio off");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setRestrictBackgroundStatus(
                ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        tm.isNetworkPolicyRestrictBackground(res());
        expect(true, true, null);
        tm.isCspPlmnEnabled(1, res());
        expect(true, false, null);
    }

    @Test
    public void rawRequests() throws Exception {
        tm.invokeOemRilRequestRaw(1, new byte[] {1, 2, 3}, res());
        List<Object> got = next();
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) got.get(1));
        tm.invokeUssdCommand(0, "*100#", done());
        expect(true, null);
        tm.invokeUssdCommand(0, "100", done());
        // A string that is not USSD is refused with the service's message.
        expect(false, "not a USSD string: 100");
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.PREFERRED_TTY_MODE, 2);
        service.slot(0).ecbm = true;
        // These calls take no listener. The getSubId round trip below must finish before slot 0's
        // TTY mode and ECBM flag are checked.
        tm.notifyTtyPreferredModeChanged(0);
        tm.exitEmergencyCallbackMode(0);
        tm.getSubId(0, res());
        next();
        assertEquals(2, service.slot(0).ttyMode);
        assertEquals(false, service.slot(0).ecbm);
    }

    @Test
    public void identity() throws Exception {
        service.mvnoNames.put("45005/ab", "Mvno");
        tm.getSubId(0, res());
        expect(true, 5, null);
        tm.getLine1Number(0, res());
        expect(true, "+15550100", null);
        tm.getMvnoName("45005", "ab", res());
        expect(true, "Mvno", null);
    }

    @Test
    public void noServiceGivesFallbacks() throws Exception {
        // With the action unbindable there is no service, so getSubId falls back to -1 and an
        // error starting with NullPointerException.
        shadowOf(app).declareActionUnbindable(ACTION);
        tm.getSubId(0, res());
        List<Object> got = next();
        assertEquals(Arrays.asList(false, -1), got.subList(0, 2));
        assertTrue(((String) got.get(2)).startsWith("java.lang.NullPointerException"));
    }

    @Test
    public void revisionGates() throws Exception {
        service.revision = 2018102901;
        // The first request of the process binds before the revision is compared.
        tm.hasVoLteVideoCall(res());
        expect(true, false, null);
        tm.setIccPsLoci(0, new byte[14], done());
        // Each gated request names the revision it needs and the one the service reports:
        // 2018110301 for PSLOCI and 2018111401 for LOCI.
        expect(false, "java.lang.RuntimeException: requires API revision 2018110301, but 2018102901");
        tm.setIccLoci(0, new byte[11], done());
        expect(false, "java.lang.RuntimeException: requires API revision 2018111401, but 2018102901");
    }
}
