/*
 * Defines constants for an Android SDK: storage paths under external storage, a few short string
 * keys, integer codes for room events, a text fragment for empty-value messages, and string keys
 * that name room data entries. Members of an interface, including nested ones, are implicitly
 * public, static and final.
 */
package com.gensee.common;

import android.os.Environment;

/**
 * Constants shared across the SDK.
 */
public interface RTConstant {

	/**
	 * Ends with a slash so names can be appended directly.
	 */
	public static final String FILE_DIR = Environment
			.getExternalStorageDirectory().getPath() + "/gensee/rtsdk/";

	/**
	 * Built from FILE_DIR, so it also ends with a slash. Because FILE_DIR calls Environment,
	 * neither is a compile-time constant; both are fixed once, when the interface is first
	 * initialized.
	 */
	public static final String LOG_DIR = FILE_DIR + "log/";

	public interface ShareKey {
		public static final String DOMAIN = "domain";
		public static final String NUMBER = "number";
		public static final String ACCOUT = "accout";
	}

	/**
	 * Codes run consecutively from 1 to 22 with no gaps and no zero, so each event is distinct; a
	 * new event would take 23.
	 */
	public interface RoomBack {
		public static final int ON_JOINCONFIRM = 1;
		public static final int ON_USERJOIN = 2;
		public static final int ON_USERUPDATE = 3;
		public static final int ON_USERLEAVE = 4;
		public static final int ON_LEAVE = 5;
		public static final int ON_RECONNECTING = 6;
		public static final int ON_LOCK = 7;
		public static final int ON_PUBLISH = 8;
		public static final int ON_RECORD = 9;
		public static final int ON_DATA = 10;
		public static final int ON_BROADCASTMSG = 11;
		public static final int ON_ROLLCALL = 12;
		public static final int ON_HANDUP = 13;
		public static final int ON_HANDDOWN = 14;
		public static final int ON_SETTINGSET = 15;
		public static final int ON_ROLLCALLACK = 16;
		public static final int ON_DATA_CLASS_MODE = 17;
		public static final int ON_DATA_CHAT_MODE = 18;
		public static final int ON_JOIN_OK = 19;
		public static final int ON_JOIN_INIT = 20;
		public static final int ON_UPGRADENOTIFY = 21;
		public static final int ON_CLASS_MODE_ERROR = 22;
	}

	/**
	 * Starts with a word and has no leading space, so code that puts a name in front must add the
	 * space itself, as in "domain " + EMPTY_NOTE.
	 */
	public static final String EMPTY_NOTE = "is not allowed empty!";

	/**
	 * Mixes dotted keys such as "class.mode" with underscored ones such as "class_report"; each
	 * value is matched as a whole string, so the exact spelling must be kept.
	 */
	public interface RTRoomDataKey {
		String KEY_USER_ROSTRUM = "user.rostrum";			//演讲者信息key值
		String KEY_USER_ASKER = "user.asker";				//单人连麦的用户key值
		String KEY_USER_ASKER_1 = "user.asker.1";			//1/n模式中，第一位连麦的用户key值
		String KEY_USER_ASKER_2 = "user.asker.2";			//1/n模式中，第二位连麦的用户key值
		String KEY_USER_ASKER_3 = "user.asker.3";			//1/n模式中，第三位连麦的用户key值

		String KEY_CLASS_MODE = "class.mode";				//sdk教室模式key值
		String KEY_CHAT_MODE = "chat.mode";					//sdk聊天模式key值

		String KEY_PANELIST_MIC_ENABLE = "panelist.mic.enable";		//讲师可控
		String KEY_SCREEN_LOC = "screen.lock";						//    屏幕锁定

		String KEY_ASKER_ANNO = "asker.anno";
		String KEY_HONGBAO_KEY = "hongbao.key";
		String KEY_CHAT_CENSOR = "chat.censor";
		String KEY_VCLASS_STATUS = "vclass_status";
		String KEY_TEACHER_VIDEO_SEAT = "teacher_video_seat";
		String KEY_ATTENDE_VIDEO_SEAT = "attende_video_seat";
		String VIDEO_PREVIEW_ENABLE = "video.preview.enabled";
		String KEY_CLASS_END_COUNTDOWN = "class_end_countdown";
		String KEY_CLASS_REPORT = "class_report";
		String KET_VIDEO_RESOLUTION_INDEX = "video.resolution.index";
		String KEY_VIDEO_FPS_INDEX = "video.fps.index";
		String KEY_MCC_AUTO_RECORD = "class.config.auto.record";
		String KEY_MCC_AUTO_RING = "class.config.auto.ring";
		String KEY_MCC_AUTO_STOP_RECORD = "class.config.auto.stoprecord";
		String KEY_MCC_AUTO_END_RING = "class.config.auto.endring";
		String KEY_MCC_AUTO_REPORT = "class.config.auto.report";
		String KEY_MCC_SEAT_WITH_RACE = "class.config.seat.with.race";
		String KEY_MCC_ANNO_WITH_SEAT = "class.config.anno.with.seat";
		String KEY_MCC_FORCE_TOP = "class.config.force.top";
		String KEY_MCC_PREVIEW_DOC = "class.config.preview.doc";
		String KEY_MCC_PRAISE_ENABLE = "class.config.praise.enable";
		String KEY_MCC_LIVE_LAPSE_STOP = "class.config.live.lapse.stop";
		/**
		 * Paired with KEY_MCC_LIVE_LAPSE_STOP; its value is that key's string with ".mins" added.
		 */
		String KEY_MCC_LIVE_LAPSE_STOP_MINS = "class.config.live.lapse.stop.mins";
		String KEY_VIDEO_LAYOUT_SWITCH = "video.layout.switch";
		String KEY_CO_BROWER_MODE = "co.browse.mode";
	}
}
