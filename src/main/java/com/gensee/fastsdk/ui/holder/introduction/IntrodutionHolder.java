/*
 * Fills the introduction tab from a LiveInfo with three blocks, description, schedule and speaker,
 * each shown only when its text is non-empty. initComp binds each block's container, title and
 * text views and applies resource colours: one colour for all titles and one for all bodies.
 * setInfo fills the blocks and toggles them along with the divider lines between them. upateTitle
 * sets the three titles according to the room's service type.
 */
package com.gensee.fastsdk.ui.holder.introduction;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.common.ServiceType;
import com.gensee.entity.LiveInfo;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.utils.StringUtil;

public class IntrodutionHolder extends BaseHolder {

    private LinearLayout llDescription;
    private TextView tvIntrodution;
    private TextView tvIntrodutionTitle;
    private LinearLayout llPlan;
    private TextView tvPlan;
    private TextView tvPlanTitle;
    private LinearLayout llSpeaker;
    private TextView tvSpeaker;
    private TextView tvSpeakerTitle;
    private View tvIntrodutionLine1;
    private View tvIntrodutionLine2;
    private TextView lyIntrolLine1;
    private TextView lyIntrolLine2;

    public IntrodutionHolder(View rootView, Object uiListener) {
        super(rootView, uiListener);
    }

    @Override
    protected void initData(Object uiListener) {

    }

    @Override
    protected void initComp(Object uiListener) {
        // Each block is a container with a title and a text view; setInfo hides the whole
        // container, so the title goes away along with an empty body.
        llDescription = (LinearLayout) findViewById(ResManager.getId("ll_description"));
        tvIntrodution = (TextView) findViewById(ResManager.getId("tv_introdution"));
        tvIntrodutionTitle = (TextView) findViewById(ResManager.getId("tv_introdution_title"));

        llPlan = (LinearLayout) findViewById(ResManager.getId("ll_plan"));
        tvPlan = (TextView) findViewById(ResManager.getId("tv_plan"));
        tvPlanTitle = (TextView) findViewById(ResManager.getId("tv_plan_title"));

        llSpeaker = (LinearLayout) findViewById(ResManager.getId("ll_speaker"));
        tvSpeaker = (TextView) findViewById(ResManager.getId("tv_speaker"));
        tvSpeakerTitle = (TextView) findViewById(ResManager.getId("tv_speaker_title"));

        tvIntrodutionLine1 = findViewById(ResManager.getId("tv_introdution_line1"));
        tvIntrodutionLine2 = findViewById(ResManager.getId("tv_introdution_line2"));

        // These look up the same ids as the two divider fields above, giving setInfo a second
        // reference to each divider.
        lyIntrolLine1 = (TextView) findViewById(ResManager.getId("tv_introdution_line1"));
        lyIntrolLine2 = (TextView) findViewById(ResManager.getId("tv_introdution_line2"));

        tvIntrodution.setTextColor(getContext().getResources().getColor(ResManager.getColorId("tv_introdution_color")));
        tvIntrodutionTitle.setTextColor(getContext().getResources().getColor(ResManager.getColorId("tv_introdution_title_color")));
        tvPlan.setTextColor(getContext().getResources().getColor(ResManager.getColorId("tv_introdution_color")));
        tvPlanTitle.setTextColor(getContext().getResources().getColor(ResManager.getColorId("tv_introdution_title_color")));
        tvSpeaker.setTextColor(getContext().getResources().getColor(ResManager.getColorId("tv_introdution_color")));
        tvSpeakerTitle.setTextColor(getContext().getResources().getColor(ResManager.getColorId("tv_introdution_title_color")));

        tvIntrodutionLine1.setBackgroundResource(ResManager.getColorId("tv_introdution_line_color"));
        tvIntrodutionLine2.setBackgroundResource(ResManager.getColorId("tv_introdution_line_color"));

        rootView.setBackgroundResource(ResManager.getColorId("mid_tab_bg_nor"));
    }

    @Override
    public void onClick(View v) {

    }

    public void setInfo(LiveInfo liveInfo) {
        // liveInfo must not be null; a null or empty string, as StringUtil.isEmpty judges it,
        // hides its block.
        String sSchedule = liveInfo.getScheduleInfo();
        String sDescription = liveInfo.getDescription();
        String sSpeaker = liveInfo.getSpeakerInfo();

        if (!StringUtil.isEmpty(sDescription)) {
            llDescription.setVisibility(View.VISIBLE);
            tvIntrodution.setText(sDescription);
        } else {
            llDescription.setVisibility(View.GONE);
        }

        if (!StringUtil.isEmpty(sSchedule)) {
            llPlan.setVisibility(View.VISIBLE);
            // The divider above the plan block shows only when a description block sits above it.
            lyIntrolLine1.setVisibility(StringUtil.isEmpty(sDescription)?View.GONE:View.VISIBLE);
            tvPlan.setText(sSchedule);
        } else {
            llPlan.setVisibility(View.GONE);
        }


        if (!StringUtil.isEmpty(sSpeaker)) {
            llSpeaker.setVisibility(View.VISIBLE);
            // The divider above the speaker block shows when any block sits above it; for example,
            // with only schedule and speaker set, the plan block has no divider above it and the
            // speaker block has one.
            lyIntrolLine2.setVisibility(StringUtil.isEmpty(sDescription)&&StringUtil.isEmpty(sSchedule)?View.GONE:View.VISIBLE);
            tvSpeaker.setText(sSpeaker);
        } else {
            llSpeaker.setVisibility(View.GONE);
        }
    }

    /**
     * Block titles in the wording of the room kind: training (course) or webcast.
     */
    public void upateTitle(ServiceType serviceType, boolean isVod) {
        // Any service type other than TRAINING gets the webcast wording; with TRAINING, for
        // example, the first title uses resource gs_intro_description_training.
        String kind = serviceType == ServiceType.TRAINING ? "training" : "webcast";
        tvIntrodutionTitle.setText(ResManager.getStringId("gs_intro_description_" + kind));
        tvPlanTitle.setText(ResManager.getStringId("gs_intro_plan_" + kind));
        tvSpeakerTitle.setText(ResManager.getStringId("gs_intro_speaker_" + kind));
    }
}
