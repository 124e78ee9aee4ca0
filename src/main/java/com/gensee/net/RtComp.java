/*
 * Turns a login response into INI-style text of key=value lines and hands it to the caller's
 * callback. When login ends, onLoginEnd sets the upload log description and builds the text
 * through converToIni. It then reports either onInited with that text or ERR_SERVICE when the text
 * is empty. The text has top-level keys, then an [IDC] section with one numbered group of keys per
 * ping entry.
 */
package com.gensee.net;

import android.content.Context;

import com.gensee.entity.LoginResEntity;
import com.gensee.entity.MainIdc;
import com.gensee.entity.PingEntity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;
import com.gensee.utils.upload.LogProperty;

import java.util.List;

public class RtComp extends AbsRoomSite {
    /**
     * May be null or replaced through setCallback; while it is null, errors and login results are
     * silently dropped.
     */
    private Callback mCallback;

    public RtComp(Context context, Callback callback) {
        super(context);
        this.mCallback = callback;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    protected void onErr(int err) {
        if (mCallback != null) {
            mCallback.onErr(err);
        }
    }

    /**
     * The conversion only runs when a callback is present, so nothing is built if no one would
     * receive it.
     */
    protected void onLoginEnd(LoginResEntity loginResEntity) {
        LogProperty.getIns().setDefDesc("RtSDk");
        GenseeLog.d("AbsHttpAction", "onLoginEnd");
        if (mCallback != null) {
            String ini = converToIni(loginResEntity);
            if ("".equals(ini)) {
                mCallback.onErr(ErrCode.ERR_SERVICE);
            } else {
                mCallback.onInited(ini);
            }
        }
    }

    /**
     * getMainIdc() must be non-null here, since its getters are called without a check. Keys built
     * with string + print a null getter result as "null", while the guarded appends print an empty
     * value instead.
     */
    private String converToIni(LoginResEntity resEntity) {
        StringBuilder sb = new StringBuilder();
        String albBak = resEntity.getAlbBakServer();
        String confId = resEntity.getWebcastId();
        MainIdc mainIdc = resEntity.getMainIdc();
        String userData = resEntity.getUserData();
        // A missing user data value becomes an empty UserInfo entry rather than the text "null".
        userData = userData == null ? "" : userData;

        String uploadCtrlServerUrl = resEntity.getUploadCtrlServerUrl();

        // needPing is 1 only when getIsNeedVisitALB() reads "true" in any letter case, and 0
        // otherwise.
        sb.append("ALBAddress=").append(resEntity.getAlbServer()).append('\n')
                .append("ALBAddress2=").append(StringUtil.isEmpty(albBak) ? "" : albBak).append('\n')
                .append("IPBelong=" + resEntity.getIpowner()).append('\n')
                .append("ConfID=").append(StringUtil.isEmpty(confId) ? "" : confId).append('\n')
                .append("ServiceType=" + resEntity.getServicetype()).append('\n')
                .append("GlobalUserID=" + resEntity.getUserId()).append('\n')
                .append("OwnerSiteID=" + resEntity.getSiteId()).append('\n')
                .append("UserName=" + resEntity.getNickName()).append('\n')
                .append("UserRole=" + resEntity.getRole()).append('\n')
                .append("UserPri=0").append('\n')
                .append("webApiUrl=" + resEntity.getWebUrl() + "\n").append("needPing=" + (isTrue(resEntity.getIsNeedVisitALB()) ? 1 : 0)).append('\n')
                .append("idcId=" + mainIdc.getId()).append('\n')
                .append("IDCId_Top=" + mainIdc.getCode()).append('\n')
                .append("UserInfo=" + userData).append('\n')
                .append("eventUrl=" + resEntity.getWebUrl()).append('\n')
                .append("InvisibleUser=").append('\n')
                .append("IsBranding=").append('\n')
                .append("UploadCtrlServerUrl=").append(uploadCtrlServerUrl == null ? "" : uploadCtrlServerUrl).append('\n');
        // The DiagnoseUploadUrl line is left out entirely when the value is null, rather than
        // written empty.
        String diagnoseUploadUrl = mainIdc.getDiagnoseUploadUrl();
        if (diagnoseUploadUrl != null) {
            sb.append("DiagnoseUploadUrl=").append(diagnoseUploadUrl).append('\n');
        }
        // Only servicetype "0" maps to CastLine; any other value, including null, becomes
        // TrainLine.
        String classType = resEntity.getServicetype();
        if ("0".equals(classType))
            classType = "CastLine";
        else
            classType = "TrainLine";
        if (classType != null) {
            sb.append("ClassType=").append(classType).append('\n');
        }

        sb.append("[IDC]");
        sb.append('\n');
        // With no ping array, only the bare [IDC] header is written.
        List<PingEntity> idcs = resEntity.getPingArray();
        if (idcs != null) {
            String priorNetwork = resEntity.getChoosePriorNetwork();
            int size = idcs.size();
            // Only the exact lowercase string "true" gives pingRequired=1; this is a
            // case-sensitive check, unlike isTrue.
            sb.append("pingRequired=" + (("true".equals(mainIdc.getPingRequired())) ? "1" : "0"));
            sb.append('\n');
            sb.append("count=" + size);
            sb.append('\n');
            sb.append("pingThreshold=" + mainIdc.getPingThreshold());
            sb.append('\n');
            PingEntity idc = null;
            // Keys are numbered from 1 by list position, and null entries are skipped without
            // renumbering. For example, [a, null, c] gives count=3 but only url1/id1 and url3/id3.
            for (int i = 0; i < size; i++) {
                idc = idcs.get(i);
                if (idc != null) {
                    String pingUrl = idc.getPingUrl();
                    String code = idc.getCode();
                    String supported = idc.getSupported();
                    String description = idc.getDescription();
                    // When the prior-network flag is true, every url is blank. A missing supported
                    // value becomes type 3, and a null description is printed as "null".
                    sb.append("url").append(i + 1).append("=").append(pingUrl == null || isTrue(priorNetwork) ? "" : pingUrl).append("\n")
                            .append("id").append(i + 1).append("=").append(code == null ? "" : code).append("\n")
                            .append("type").append(i + 1).append("=").append(supported == null ? 3 : supported).append("\n")
                            .append("name").append(i + 1).append("=").append(description).append("\n")
                    ;
                }
            }
        }

        return sb.toString();
    }

    /**
     * True only for a non-empty value equal to "true" ignoring case; null, empty or any other text
     * gives false.
     */
    private boolean isTrue(String value) {
        if (!StringUtil.isEmpty(value))
            return Boolean.valueOf(value.toLowerCase());

        return false;
    }

    /**
     * Errors arrive through onErr with the inherited error-code constants, and success arrives
     * through onInited with the INI text.
     */
    public interface Callback extends AbsRtAction.ErrCode {

        void onInited(String ini);
    }
}
