/*
 * Drives the plug-in end to end on a Robolectric device and prints what comes back. A
 * CollectionServer takes the records, and the dlog.server property points SDKConfig at it. The
 * host SDK's router is given canned answers, and then the plug-in is fed through three entry
 * points in turn: router actions, DlogPlugin.post calls, and the Unity-side bridge classes. The
 * await calls and looper idles set the order. Later steps run only once the server holds records
 * from earlier ones, and the final count is taken after a heartbeat line arrives or about ten
 * seconds pass.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import collector.CollectionServer;

import com.bramenix.bridge.ApplicationUtils;
import com.bramenix.bridge.IDSAdManager;
import com.bramenix.bridge.IDSEventLogManager;
import com.bramenix.bridge.db.GameSQLiteData;
import com.calbedex.v2.DlogPlugin;
import com.calbedex.v2.config.SDKConfig;
import com.ixlavik.lingdo.utilities.component.share.obs.PostListener;
import com.ms.base.event.notify.MsldMessage;
import com.ms.base.event.notify.MsldNotifyListener;
import com.ms.base.router.sdk.SDKRouter;
import com.ms.base.router.sdk.SDKRouterCallBack;
import com.ms.base.utils.ApplicationCache;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the plug-in the way its hosts do, with Robolectric as the Android device and the
 * collection-server stand-in on 127.0.0.1. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // The address is read back through url() rather than built from the port, so whatever port
        // the server ends up on is the one the property carries.
        CollectionServer server = new CollectionServer(0).start();
        // Registers an empty config list as the server's answer for that path.
        server.serve("/dlog/dlogsdk.config", "{\"config\":[]}");
        // getServerHost reads this property on every call, so it must be set before the first
        // request; from then on every report, heartbeat and config URL goes to the local server.
        System.setProperty(SDKConfig.SERVER_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        // InitParamHandler stores ANDROID_ID as androidSystemID, and PhoneManager.GetDeviceID
        // returns it, so this keeps both equal to the deviceId given to the router and to post.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");

        // The host SDK: its router, its own plug-ins' answers and its notify messages.
        ApplicationCache.set(app);
        SDKRouter router = SDKRouter.getInstance();
        // Canned answers the router gives for these paths, covering the app, channel, device,
        // version and player values the plug-in takes from its host.
        router.putAnswer("coreData/getAppID", "game-1");
        router.putAnswer("coreData/getAppKey", "key-1");
        router.putAnswer("coreData/getChannelID", "channel-1");
        router.putAnswer("coreData/getDeviceID", "device-42");
        router.putAnswer("coreData/getSdkVersion", "3.2");
        router.putAnswer("login/getPlayerId", "player-7");
        // Router init comes after the answers, so anything init reads from the router is already
        // there.
        router.init(app, "plugindlog");
        // Message 4097 goes out first, then the run waits on the server for a record before
        // sending the connectivity broadcast.
        MsldNotifyListener.get().notify(new MsldMessage(4097));
        server.await(1, 10000);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric's main looper does not run queued work by itself, so idle() delivers the
        // broadcast and any main-thread tasks before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        MsldNotifyListener.get().notify(new MsldMessage(4098));
        // Each params call takes alternating keys and values; every action gets its own callback,
        // labelled with its path, so the printed lines can be matched to the call.
        router.action(app, "dlog/moneyFlow", params("AddOrReduce", 1, "iMoney", 50, "iMoneyType", 2), callBack("dlog/moneyFlow"));
        router.action(app, "dlog/customEventFlow", params("EventId", "tutorial_done", "EventParam", "step", "EventParamValue", "3"), callBack("dlog/customEventFlow"));
        // A non-numeric loadingTime is passed here, so the printed callback shows how the action
        // answers that value.
        router.action(app, "dlog/loadingCompleted", params("loadingTime", "x"), callBack("dlog/loadingCompleted"));

        // A caller of DlogPlugin.post.
        DlogPlugin.post(app, DlogPlugin.PATH_INIT, params("appId", "game-1", "appKey", "key-1", "channelID", "channel-1",
                "deviceId", "device-42", "sdkVersion", "3.2"), listener("PATH_INIT"));
        DlogPlugin.post(app, DlogPlugin.PATH_ITEM_FLOW, params("iGoodsId", 1005, "Count", 2, "AddOrReduce", 1), listener("PATH_ITEM_FLOW"));
        // A path number with no named constant and an empty map; the listener prints whatever post
        // reports for it.
        DlogPlugin.post(app, 9999, params(), listener("path 9999"));

        // The Unity game, once the records above are in (a session starts only after init is done).
        server.await(5, 10000);
        ApplicationUtils.set(app);
        IDSEventLogManager log = IDSEventLogManager.GetInstance();
        log.Init(app, true);
        log.ReportLogin("player-8", 4);
        log.ReportItemFlow(1, 6, 2001, 1, 4);
        // IDSAdManager needs an Activity; setup() takes it through create, start and resume before
        // it is handed over.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IDSAdManager ads = IDSAdManager.GetInstance();
        ads.Init(activity);
        // The first show comes before any load and the second after load plus an idle, so both
        // cases are printed.
        ads.showVideoAd("msg-1", "");
        ads.loadAd("");
        shadowOf(Looper.getMainLooper()).idle();
        ads.showVideoAd("msg-2", "");
        shadowOf(Looper.getMainLooper()).idle();
        GameSQLiteData payments = GameSQLiteData.getInstance();
        payments.savePaymentLog("order-1", "gems_100");
        // The payment log is queried before and after consumeOrder, so the two printed lines show
        // whether consuming removes order-1 from the unconsumed set.
        System.out.println("[payments] unconsumed order-1: " + payments.queryUnconsumedOrder("order-1"));
        System.out.println("[payments] consume order-1: " + payments.consumeOrder("order-1"));
        System.out.println("[payments] unconsumed order-1: " + payments.queryUnconsumedOrder("order-1"));

        // The batched records and the session's first heartbeat arrive within a few seconds.
        for (int i = 0; i < 100 && !received(server, "HeartBeat|"); i++) {
            Thread.sleep(100);
        }
        // A further 3 s lets batched records still in flight arrive before the count is printed
        // and the server stops.
        Thread.sleep(3000);
        System.out.println("[unity] sent: " + UnityPlayer.sent);
        System.out.println("[collector] received " + server.lines().size() + " records");
        server.stop();
    }

    /**
     * Scans every line received so far; with no lines it returns false.
     */
    private static boolean received(CollectionServer server, String prefix) {
        for (String line : server.lines()) {
            if (line.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the arguments in pairs, for example ("iMoney", 50) becomes iMoney=50. A repeated key
     * keeps its last value, no arguments give an empty map, and an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static HashMap<String, Object> params(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * The returned callback only prints, tagged with the path, so success and failure of each
     * router action show in the output.
     */
    private static SDKRouterCallBack callBack(final String path) {
        return new SDKRouterCallBack() {
            @Override
            public void onSuccess(String msg, Object data) {
                System.out.println("[router] " + path + " onSuccess: " + msg);
            }

            @Override
            public void onFail(int code, String msg, Object data) {
                System.out.println("[router] " + path + " onFail " + code + ": " + msg);
            }
        };
    }

    /**
     * Like callBack but for DlogPlugin.post listeners; onFail prints the error text it is given.
     */
    private static PostListener listener(final String path) {
        return new PostListener() {
            @Override
            public void onSuccess(HashMap<String, Object> params) {
                System.out.println("[post] " + path + " onSuccess");
            }

            @Override
            public void onFail(String error) {
                System.out.println("[post] " + path + " onFail: " + error);
            }
        };
    }
}
