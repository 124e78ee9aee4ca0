/*
 * Plays a recorded session on one screen, either online or from a downloaded file. onCreate wires
 * a VodPlayerImp to the video and doc views, registers this activity as its info, bar, chat, Q&A
 * and chapter listener, and starts it from whichever intent extra is present. The player's
 * callbacks then drive the UI. Init success starts playback and the first Q&A page. The play-init
 * callback sizes the seek bar in milliseconds, position callbacks move it unless the user is
 * dragging, and chapter, chat and Q&A data fill three tabbed ListViews. The shared GSFastConfig
 * holds this activity as its context until onDestroy, and its status listener hears start, stop
 * and user exit.
 */
package com.gensee.fastsdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.GenseeVod;
import com.gensee.fastsdk.core.VodPlayerImp;
import com.gensee.fastsdk.entity.OfflinePlayParam;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.media.PlaySpeed;
import com.gensee.offline.OnHistoryErrCodeListener;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 点播页面：视频、文档、播放/暂停、进度、倍速、章节、聊天和问答记录。
 * 在线点播的参数为 "VOD_JOIN_ONLINE_PARAM"，离线回放为 "VOD_JOIN_OFFLINE_PARAM"（见 GenseeVod）。
 * 播放器的回调来自其他线程，界面更新都转到 UI 线程。
 */
public class VodActivity extends BaseActivity implements VodPlayerImp.OnVodInfoListener,
        VodPlayerImp.OnVodPlayerBarListener, VodPlayerImp.OnVodChatListener,
        VodPlayerImp.OnVodQaHistoryListener, VodPlayerImp.OnVodChapterListener,
        OnHistoryErrCodeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Created in onCreate; every button, seek, chapter pick and lifecycle call is passed to it.
     */
    private VodPlayerImp vodPlayer;
    /**
     * Taken from GenseeVod and possibly null, so every use below checks it first.
     */
    private GSFastConfig gsFastConfig;
    /**
     * True only when the online extra was present; offline playback never asks for Q&A history.
     */
    private boolean isOnline;

    private TextView tvTitle;
    private View ivPlay;
    private SeekBar seekBar;
    private TextView tvPosition;
    private TextView tvDuration;
    private TextView tvSpeed;
    private View tabChapter, tabChat, tabQa;
    private ListView lvChapter, lvChat, lvQa;

    /**
     * Kept parallel to chapterAdapter: row i of the chapter list is chapters.get(i), so a clicked
     * position or a computed index maps straight to a chapter.
     */
    private final List<DocInfo> chapters = new ArrayList<DocInfo>();
    private ArrayAdapter<String> chapterAdapter;
    private ArrayAdapter<String> chatAdapter;
    private ArrayAdapter<String> qaAdapter;
    /**
     * Changed only when the player confirms a new rate, so each tap on the speed label steps on
     * from the rate actually in use.
     */
    private PlaySpeed curSpeed = PlaySpeed.SPEED_NORMAL;
    /**
     * True between touch start and touch stop on the seek bar, so player position updates do not
     * pull the thumb away from the user's finger.
     */
    private boolean isSeeking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any ResManager id lookup, including the layout and every view in
        // findViews.
        ResManager.getIns().init(this);
        setContentView(ResManager.getLayoutId("gs_activity_vod"));
        // Views are found before the player is created, since its callbacks write to them.
        findViews();

        gsFastConfig = GenseeVod.gsFastConfig;
        if (null != gsFastConfig) {
            // finishVod() closes this screen through the config
            gsFastConfig.context = this;
        }

        vodPlayer = new VodPlayerImp();
        vodPlayer.setOnVodInfoListener(this);
        vodPlayer.setOnVodPlayerBarListener(this);
        vodPlayer.setOnVodChatListener(this);
        vodPlayer.setOnVodQaHistoryListener(this);
        vodPlayer.setOnVodChapterListener(this);
        vodPlayer.setGSVideoView((GSVideoView) findViewById(ResManager.getId("gs_vod_video_view")));
        vodPlayer.setGSDocView((GSDocViewGx) findViewById(ResManager.getId("gs_vod_doc_view")));
        // Brings back the player state saved in onSaveInstanceState before playback is started.
        vodPlayer.onRestoreInstanceState(savedInstanceState);

        InitParam initParam = (InitParam) getIntent().getSerializableExtra("VOD_JOIN_ONLINE_PARAM");
        OfflinePlayParam offlineParam = (OfflinePlayParam) getIntent().getSerializableExtra("VOD_JOIN_OFFLINE_PARAM");
        // If both extras are present the online one wins; if neither is, no playback is started.
        isOnline = null != initParam;
        if (isOnline) {
            vodPlayer.initVod(this, initParam);
        } else if (null != offlineParam) {
            // a downloaded recording needs no site lookup: its local path is the recording id
            vodPlayer.onVodObject(offlineParam.getLocalPath());
        }
    }

    private void findViews() {
        tvTitle = (TextView) findViewById(ResManager.getId("gs_vod_title"));
        ivPlay = findViewById(ResManager.getId("gs_vod_play_iv"));
        ivPlay.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(ResManager.getId("gs_vod_seekbar"));
        seekBar.setOnSeekBarChangeListener(this);
        tvPosition = (TextView) findViewById(ResManager.getId("gs_vod_position_tv"));
        tvDuration = (TextView) findViewById(ResManager.getId("gs_vod_duration_tv"));
        tvSpeed = (TextView) findViewById(ResManager.getId("gs_vod_speed_tv"));
        tvSpeed.setOnClickListener(this);
        tvSpeed.setText(getSpeedText(curSpeed));

        tabChapter = findViewById(ResManager.getId("gs_vod_tab_chapter"));
        tabChat = findViewById(ResManager.getId("gs_vod_tab_chat"));
        tabQa = findViewById(ResManager.getId("gs_vod_tab_qa"));
        tabChapter.setOnClickListener(this);
        tabChat.setOnClickListener(this);
        tabQa.setOnClickListener(this);

        lvChapter = (ListView) findViewById(ResManager.getId("gs_vod_chapter_lv"));
        lvChat = (ListView) findViewById(ResManager.getId("gs_vod_chat_lv"));
        lvQa = (ListView) findViewById(ResManager.getId("gs_vod_qa_lv"));
        // The single-choice row layout lets onVodChapterPosition mark the current chapter with
        // setItemChecked.
        chapterAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
        chatAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        qaAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        lvChapter.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvChapter.setAdapter(chapterAdapter);
        lvChat.setAdapter(chatAdapter);
        lvQa.setAdapter(qaAdapter);
        lvChapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header row, so the click position indexes chapters directly.
                vodPlayer.selectVodChapter(chapters.get(position).getTimeStamp());
            }
        });
        // The chapter tab is the one shown when the screen opens.
        showTab(tabChapter);
    }

    /**
     * Selects exactly one tab and shows only its list; the other two lists are GONE, taking no
     * space.
     */
    private void showTab(View tab) {
        tabChapter.setSelected(tab == tabChapter);
        tabChat.setSelected(tab == tabChat);
        tabQa.setSelected(tab == tabQa);
        lvChapter.setVisibility(tab == tabChapter ? View.VISIBLE : View.GONE);
        lvChat.setVisibility(tab == tabChat ? View.VISIBLE : View.GONE);
        lvQa.setVisibility(tab == tabQa ? View.VISIBLE : View.GONE);
    }

    private static String getSpeedText(PlaySpeed speed) {
        return speed.getRate() + "X";
    }

    private static String getTimeText(int ms) {
        // Positions are in milliseconds and are cut to whole seconds, e.g. 61500 becomes 61 before
        // formatting.
        return GenseeUtils.getTimeHHMMSS(ms / 1000);
    }

    /**
     * 关闭点播页面（GSFastConfig.finishVod）
     */
    public void exitVod() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == ivPlay) {
            // pause() plays, pauses or restarts, depending on the player state
            vodPlayer.pause();
        } else if (v == tvSpeed) {
            // Steps to the next speed in enum order and wraps; with three values, ordinal 2 gives
            // (2 + 1) % 3 = 0. The label changes only when onVodPlayerSpeedRate reports the new
            // rate.
            PlaySpeed[] speeds = PlaySpeed.values();
            vodPlayer.setSpeedRate(speeds[(curSpeed.ordinal() + 1) % speeds.length]);
        } else if (v == tabChapter || v == tabChat || v == tabQa) {
            showTab(v);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags update the label here; player-driven progress sets it in onVodPlayPosition.
        if (fromUser) {
            tvPosition.setText(getTimeText(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;
        // One seek per drag, made on release to the millisecond value the thumb ended on.
        vodPlayer.seekTo(seekBar.getProgress());
    }

    // ---------------- VodPlayerImp.OnVodInfoListener ----------------

    @Override
    public void onInitVodSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, as the Q&A request's results do.
                vodPlayer.playVod();
                if (isOnline) {
                    // Only the first page is asked for here; onVodQaHistory chains the later
                    // pages.
                    vodPlayer.getQatHistory(1, VodActivity.this);
                }
            }
        });
    }

    @Override
    public void onVodSubject(final String subject) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTitle.setText(subject);
            }
        });
    }

    @Override
    public void onVodErr(final int err) {
        GenseeLog.e(TAG, "onVodErr err = " + err);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrDialog(getErrStr(err), getString(ResManager.getStringId("gs_i_known")));
            }
        });
    }

    @Override
    public void onVodInitPlayer() {
    }

    // ---------------- VodPlayerImp.OnVodPlayerBarListener ----------------

    @Override
    public void onVodPlayInit(final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bar's max is the duration, so progress and positions share the millisecond
                // unit and seekTo gets a position directly.
                seekBar.setMax(duration);
                tvDuration.setText(getTimeText(duration));
                // A selected play button means playing; pause, stop and resume toggle it.
                ivPlay.setSelected(true);
                // Starts the chat list empty so rows from an earlier run are not left above the
                // replayed ones.
                chatAdapter.clear();
            }
        });
        // Called on the callback's own thread, not inside the posted Runnable.
        if (null != gsFastConfig && null != gsFastConfig.getFastSdkVodStatusListener()) {
            gsFastConfig.getFastSdkVodStatusListener().onVodStart();
        }
    }

    @Override
    public void onVodPlayStop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivPlay.setSelected(false);
                // A stop puts the bar and the time label back at zero.
                seekBar.setProgress(0);
                tvPosition.setText(getTimeText(0));
            }
        });
        if (null != gsFastConfig && null != gsFastConfig.getFastSdkVodStatusListener()) {
            gsFastConfig.getFastSdkVodStatusListener().onVodStop();
        }
    }

    @Override
    public void onVodPlayPause() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivPlay.setSelected(false);
            }
        });
    }

    @Override
    public void onVodPlayResume() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivPlay.setSelected(true);
            }
        });
    }

    @Override
    public void onVodPlayPosition(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While dragging, the user's value is kept and this update is dropped.
                if (!isSeeking) {
                    seekBar.setProgress(position);
                    tvPosition.setText(getTimeText(position));
                }
            }
        });
    }

    @Override
    public void onVodPlayerSeek(int position) {
        // A seek updates the bar like a normal position report.
        onVodPlayPosition(position);
        // the player hands on the chat up to the new position after the seek
        lvChat.post(new Runnable() {
            @Override
            public void run() {
                chatAdapter.clear();
            }
        });
    }

    @Override
    public void onVodPlayerError(final int errCode) {
        GenseeLog.e(TAG, "onVodPlayerError errCode = " + errCode);
        // VodPlayerImp recovers from 5 by seeking again
        if (5 != errCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCancelErrMsg(getErrStr(errCode), getString(ResManager.getStringId("gs_i_known")));
                }
            });
        }
    }

    @Override
    public void onVodPlayerSpeedRate(final PlaySpeed speed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set on the UI thread, the same thread onClick reads it from.
                curSpeed = speed;
                tvSpeed.setText(getSpeedText(speed));
            }
        });
    }

    // ---------------- chat, Q&A and chapters ----------------

    @Override
    public void onVodChatMsg(final List<ChatMsg> list) {
        // posted, as the clearing on a seek, to keep their order on any thread
        lvChat.post(new Runnable() {
            @Override
            public void run() {
                for (ChatMsg msg : list) {
                    // Each chat message becomes one "sender: content" row.
                    chatAdapter.add(msg.getSender() + ": " + msg.getContent());
                }
            }
        });
    }

    @Override
    public void onVodQaHistory(final List<QAMsg> list, final int pageIndex, final boolean complete) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null page adds nothing but can still lead to the next page being fetched.
                if (null != list) {
                    for (QAMsg qa : list) {
                        String text = qa.getQuestionOwner() + ": " + qa.getQuestion();
                        if (!TextUtils.isEmpty(qa.getAnswer())) {
                            // The answer goes on a second line only when there is one.
                            text += "\n" + qa.getAnswerOwner() + ": " + qa.getAnswer();
                        }
                        qaAdapter.add(text);
                    }
                }
                if (!complete) {
                    // Pages are fetched one after another until the player reports complete, e.g.
                    // an incomplete page 1 requests page 2.
                    vodPlayer.getQatHistory(pageIndex + 1, VodActivity.this);
                }
            }
        });
    }

    @Override
    public void onErrCode(int errCode) {
        // History errors are only logged; the Q&A list keeps whatever it has.
        GenseeLog.e(TAG, "qa history errCode = " + errCode);
    }

    @Override
    public void onVodChapterData(final List<DocInfo> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list and the adapter are rebuilt together so their indexes stay aligned.
                chapters.clear();
                chapters.addAll(list);
                chapterAdapter.clear();
                for (DocInfo doc : list) {
                    chapterAdapter.add(doc.getDocName());
                }
            }
        });
    }

    /**
     * The current chapter is the last one that starts at or before the position.
     */
    @Override
    public void onVodChapterPosition(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Scans every chapter without stopping; e.g. timestamps 0, 60000 and 120000 with
                // position 90000 give cur = 1. A position before every chapter leaves cur at -1,
                // and the earlier check mark stays.
                int cur = -1;
                for (int i = 0; i < chapters.size(); i++) {
                    if (chapters.get(i).getTimeStamp() <= position) {
                        cur = i;
                    }
                }
                if (cur >= 0) {
                    lvChapter.setItemChecked(cur, true);
                }
            }
        });
    }

    // ---------------- life cycle ----------------

    @Override
    protected void onResume() {
        super.onResume();
        vodPlayer.onResume();
    }

    @Override
    protected void onStop() {
        // The player is stopped before the activity's own onStop.
        vodPlayer.onStop();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The player adds its state to the same bundle that onCreate later hands to
        // onRestoreInstanceState.
        vodPlayer.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        if (null != gsFastConfig && null != gsFastConfig.getFastSdkVodStatusListener()) {
            // The listener is told before the activity finishes.
            gsFastConfig.getFastSdkVodStatusListener().onUserExit();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The player is released before the config's context is cleared and before
        // super.onDestroy.
        vodPlayer.release();
        // Cleared only when the config still points at this activity, so a newer VodActivity that
        // has already set itself keeps its reference.
        if (null != gsFastConfig && gsFastConfig.context == this) {
            gsFastConfig.context = null;
        }
        super.onDestroy();
    }
}
