/*
 * Exercises the room's tip and red-packet layer without any screen. Each test logs in at a
 * StubSite through RtComp, passes the login text to RTRoom.initRTRoom, joins, and then registers
 * one Recorder as both the tip and the hongbao callback. Callbacks arrive on other threads, so
 * Recorder queues them as short strings and the tests block until one with a given prefix appears.
 * reward is checked both for the order it builds and hands to onGotoPay and for the cases where it
 * refuses. tearDown clears the callbacks, leaves, and releases the shared RTRoom instance before
 * stopping the site.
 */
package com.gensee.hongbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gensee.callback.IHongbaoCallBack;
import com.gensee.callback.ITipInfoCallBack;
import com.gensee.common.RTSharedPref;
import com.gensee.entity.InitParam;
import com.gensee.entity.PayInfo;
import com.gensee.entity.Reward;
import com.gensee.entity.RewardResult;
import com.gensee.net.RtComp;
import com.gensee.room.RTRoom;
import com.gensee.room.RoomCallBackRecorder;
import com.gensee.routine.IRTEvent;
import com.gensee.stub.site.StubSite;
import com.gensee.taskret.OnTaskRet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HongbaoRewardTest {
    private StubSite site;
    /**
     * Null until join runs, which tearDown uses to tell whether a leave event can be awaited.
     */
    private RoomCallBackRecorder cb;
    private final Recorder rec = new Recorder();

    @Before
    public void setUp() throws Exception {
        site = new StubSite(0);
        site.addRoom("12345678").joinPwd = "333";
        site.start();
    }

    @After
    public void tearDown() throws Exception {
        RTRoom room = RTRoom.getIns();
        // Clearing the callbacks before leaving keeps events from the leave and release out of the
        // Recorder.
        room.setTipInfoCallback(null);
        room.setHongbaoCallback(null);
        room.leave(false, null);
        // When a test failed before join, no recorder exists and no leave event is waited for.
        if (cb != null) {
            cb.await("roomLeave:");
        }
        final BlockingQueue<Boolean> released = new LinkedBlockingQueue<Boolean>();
        room.release(new OnTaskRet() {
            public void onTaskRet(boolean ret, int id, String desc) { released.add(ret); }
        });
        // RTRoom.getIns returns the same instance across tests, so the release is required to
        // succeed before the next test inits it again.
        assertEquals(Boolean.TRUE, released.poll(30, TimeUnit.SECONDS));
        site.stop();
    }

    /** Logs in at the stub site as "viewer", inits and joins the room, sets the tip/hongbao callbacks. */
    private RTRoom join() throws Exception {
        InitParam p = new InitParam();
        p.setDomain(site.getDomain());
        p.setNumber("12345678");
        p.setNickName("viewer");
        p.setJoinPwd("333");
        final BlockingQueue<String> ini = new LinkedBlockingQueue<String>();
        // login answers on another thread. onInited queues the text that initRTRoom takes, while
        // onErr queues "err:" plus the code, which initRTRoom would receive instead; a null after
        // 30 seconds is passed on as well.
        new RtComp(RuntimeEnvironment.getApplication(), new RtComp.Callback() {
            public void onInited(String text) { ini.add(text); }
            public void onErr(int code) { ini.add("err:" + code); }
        }).login(p);
        cb = new RoomCallBackRecorder(RuntimeEnvironment.getApplication());
        RTRoom room = RTRoom.getIns();
        assertTrue(room.initRTRoom("test", ini.poll(30, TimeUnit.SECONDS), cb));
        // Init has to report true before join is called; the join is then expected to report code
        // 0.
        cb.await("init:true");
        room.join(null);
        assertEquals("roomJoin:0", cb.await("roomJoin:"));
        room.setTipInfoCallback(rec);
        room.setHongbaoCallback(rec);
        return room;
    }

    private static HongbaoEventImpl hongbao() {
        // Cast to the implementation to call reward on it.
        return (HongbaoEventImpl) RTRoom.getIns().getHongbaoEvent();
    }

    private static Reward reward(int money) {
        Reward r = new Reward();
        r.setMoney(money);
        // The comment holds an "&" so the order must encode it; order would otherwise split it
        // into a false pair, and rewardOrdersAtSiteAndGoesToPay checks that it arrives whole.
        r.setComment("great class & thanks");
        r.setDesc("tip");
        r.setExpire(30);
        return r;
    }

    /** The order info's "k=v&..." pairs, decoded. */
    private static Map<String, String> order(PayInfo pay) throws Exception {
        Map<String, String> m = new HashMap<String, String>();
        // Each pair is split at its first '=' and its value URL-decoded as UTF-8. A pair without
        // '=' makes substring throw, and a repeated key keeps its last value.
        for (String kv : pay.getOrderInfo().split("&")) {
            int eq = kv.indexOf('=');
            m.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    @Test
    public void tipsAndRedPacketsReachCallbacks() throws Exception {
        RTRoom room = join();
        // The queries pass null for the task callback; their results come through the Recorder,
        // and a fresh room reports code 0, a total of 0 and an empty top list.
        room.getRoutine().tipQueryTotalAmount(null);
        assertEquals("total:0:0", rec.await("total:"));
        room.getRoutine().tipQueryTopList(10, null);
        assertEquals("top:0:0", rec.await("top:"));

        RewardResult tip = new RewardResult();
        tip.setName("alice");
        tip.setTotal(300);
        ((IRTEvent.ITipInfoEvent) room.getHongbaoEvent()).onTipNotify(tip, 1300);
        assertEquals("tip:alice:300:1300", rec.await("tip:"));
        room.getHongbaoEvent().onHongbaoComingNotify(new HongbaoInfo());
        assertEquals("coming", rec.await("coming"));
    }

    @Test
    public void rewardOrdersAtSiteAndGoesToPay() throws Exception {
        join();
        // true means the reward was accepted; its order then reaches onGotoPay.
        assertTrue(hongbao().reward(reward(500)));
        Map<String, String> o = order(rec.awaitPay());
        // The site numbers its orders from 1, so this is the first order made in this test.
        assertEquals("1", o.get("out_trade_no"));
        assertEquals("1", o.get("siteid"));
        assertEquals("12345678", o.get("confid"));
        assertEquals("0", o.get("servicetype"));
        assertEquals("http://" + site.getDomain(), o.get("alb"));
        assertEquals(String.valueOf(cb.joinedUser.getId()), o.get("userid"));
        assertEquals("viewer", o.get("username"));
        assertEquals("great class & thanks", o.get("comment"));
        assertEquals("1", o.get("tippaytype"));
        assertEquals("appsdk", o.get("agenttype"));
        assertEquals("500", o.get("amount"));
        assertEquals("30", o.get("expire"));
        assertEquals("tip", o.get("desc"));
    }

    @Test
    public void rewardRefusedWithoutPaymentOrValidMoney() throws Exception {
        // The site reports no Alipay support, so reward refuses even while the viewer is in the
        // room.
        site.aliPaySupport = false;
        RTRoom room = join();
        // The id is kept before leaving and later compared with the order made after the leave.
        long me = cb.joinedUser.getId();
        assertFalse(hongbao().reward(reward(500)));

        // after leaving there is no login result: the settings saved in the room decide
        room.leave(false, null);
        cb.await("roomLeave:");
        assertFalse(hongbao().reward(reward(500)));
        // Once "alipay.enable" is 1, payment is allowed, yet an amount of 0 and Integer.MAX_VALUE
        // are both still refused.
        RTSharedPref.getIns().putInt("alipay.enable", 1);
        assertFalse(hongbao().reward(reward(0)));
        assertFalse(hongbao().reward(reward(Integer.MAX_VALUE)));

        // the first order the site makes, so none of the refused ones reached it
        assertTrue(hongbao().reward(reward(200)));
        Map<String, String> o = order(rec.awaitPay());
        assertEquals("1", o.get("out_trade_no"));
        assertEquals("12345678", o.get("confid"));
        assertEquals("0", o.get("servicetype"));
        // The order made after leaving still carries the id and name of the user who had joined.
        assertEquals(String.valueOf(me), o.get("userid"));
        assertEquals("viewer", o.get("username"));
        assertEquals("200", o.get("amount"));
    }

    /** Records the tip and red-packet callbacks as "name:values" lines. */
    private static class Recorder implements ITipInfoCallBack, IHongbaoCallBack {
        private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        private final BlockingQueue<PayInfo> pays = new LinkedBlockingQueue<PayInfo>();

        /**
         * Events that do not match the prefix are taken off the queue and dropped, so a later
         * await cannot see them; the 30-second deadline covers the whole wait.
         */
        String await(String prefix) throws InterruptedException {
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end) {
                String e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                if (e != null && e.startsWith(prefix)) {
                    return e;
                }
            }
            throw new AssertionError("no event " + prefix);
        }

        PayInfo awaitPay() throws InterruptedException {
            PayInfo p = pays.poll(30, TimeUnit.SECONDS);
            assertNotNull("no onGotoPay with an order", p);
            return p;
        }

        public void onGotoPay(PayInfo payInfo) {
            // Null orders are not queued, so awaitPay waits only for a real order.
            if (payInfo != null) {
                pays.add(payInfo);
            }
        }
        public void onTipQueryTotalAmount(int resultCode, int total) { events.add("total:" + resultCode + ":" + total); }
        public void onTipQueryTopList(int resultCode, TipInfo[] infos) {
            // A null list is recorded as "null"; otherwise its length is, so an empty list gives
            // "top:0:0".
            events.add("top:" + resultCode + ":" + (infos == null ? null : infos.length));
        }
        public void onTipNotify(RewardResult r, int amount) {
            events.add("tip:" + r.getName() + ":" + r.getTotal() + ":" + amount);
        }
        public void onHongbaoComingNotify(HongbaoInfo info) { events.add("coming"); }
        /**
         * The remaining callbacks record only their kind plus at most one value, and no test here
         * awaits them.
         */
        public void onHongbaoCreate(int errorCode, String hbPwd) { events.add("create:" + errorCode); }
        public void onHongbaoGrabHongbao(int resultCode, String hbPwd, int gtc) { events.add("grab:" + resultCode); }
        public void onHongbaoQueryHongbaoList(HongbaoInfo[] infos) { events.add("list"); }
        public void onHongbaoQueryHongbaoGrabList(String pwd, GrabInfo[] infos) { events.add("grabList"); }
        public void onHongbaoQuerySelfGrabList(UserGrabInfo[] infos) { events.add("selfGrabList"); }
        public void onHongbaoQueryBalance(boolean success, int total) { events.add("balance:" + total); }
        public void onHongbaoGrabbedNotify(String id, GrabInfo info, int amount) { events.add("grabbed:" + id); }
    }
}
