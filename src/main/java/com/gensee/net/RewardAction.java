/*
 * Creates a reward order by sending an HTTP GET to the site's pay-notify service. The order is
 * described entirely in the query string, built from the reward and the login entity. The response
 * goes to the StringRes callback handed to doGetRequest.
 */
package com.gensee.net;

import com.gensee.entity.LoginResEntity;
import com.gensee.entity.Reward;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;

/**
 * 创建订单接口
 * 上报订单接口
 */
public class RewardAction extends AbsRtAction {
    public RewardAction() {
        super(null);
    }

    /**
     * Returns false, sending nothing, when the reward or entity is missing, the amount is not
     * positive or equals Integer.MAX_VALUE, or there is no pay-notify address. True only means the
     * request was issued, not that the order succeeded.
     */
    public boolean reward(Reward reward, LoginResEntity entity, StringRes cb) {

        if(reward == null) {
            return false;
        }

        int money = reward.getMoney();
        GenseeLog.d("AbsHttpAction", "reward money = "+ reward);
        if(money <= 0 || money == Integer.MAX_VALUE || entity == null) {
            GenseeLog.w("AbsHttpAction","reward:money is invalid or you are not join the live room");
            return false;
        }

        String addrString = entity.getPayNotifyUrl();

        if (StringUtil.isEmpty(addrString)) {
            GenseeLog.w("AbsHttpAction","reward service not support,Asking for help from sales!");
            return false;
        }

        // The order-creation endpoint sits directly under the pay-notify base address.
        addrString += "/newOrder";

        // Only the nickname, comment and description are URL-encoded; all other values are
        // appended as returned. Example: money 100 adds "&amount=100".
        StringBuilder rewardUrl = new StringBuilder(addrString).append('?')
                .append("siteid=").append(entity.getSiteId())
                .append("&confid=").append(entity.getWebcastId())
                .append("&servicetype=").append(entity.getServicetype())
                .append("&alb=").append(StringUtil.getHttpAlbAddr(entity.getAlbServer()))
                .append("&userid=").append(entity.getUserId())
                .append("&username=").append(StringUtil.urlEncode(entity.getNickName()))
                .append("&comment=").append(StringUtil.urlEncode(reward.getComment()))
                .append("&tippaytype=").append(reward.getPayType().getValue())
                .append("&agenttype=").append("appsdk")
                .append("&amount=").append(String.valueOf(money))
                .append("&expire=").append(reward.getExpire())
                .append("&desc=").append(StringUtil.urlEncode(reward.getDesc()));

        doGetRequest(rewardUrl.toString(), cb);

        return true;
    }
}
