/*
 * Logs every document event from the room, but passes only two on to the player's callback: a
 * closed document and a ready page. Open, page-turn, animation and server-save events end in the
 * log, and annotation events are ignored. The page cache directory is a static field shared by all
 * instances. initPageCachDir must run first to point it at a folder under the app's cache dir, and
 * cleanData then empties that folder.
 */
package com.gensee.doc;

import android.content.Context;

import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.PduDoc;
import com.gensee.pdu.PduPage;
import com.gensee.room.AbsModule;
import com.gensee.routine.IRTEvent;
import com.gensee.utils.GenseeLog;

import java.io.File;

/**
 * Document module: receives the room's document events and owns the local page cache directory,
 * which is emptied when the room is left.
 */
public class DocEventImpl extends AbsModule implements IRTEvent.IDocEvent {
    private static final String TAG = "DocEventImpl";
    /**
     * Static, so it outlives any one module instance. It stays null until initPageCachDir runs,
     * and until then cleanData does nothing.
     */
    private static File pageCachDir;
    private IRTEvent.IDocEvent docCallBack;

    public static void initPageCachDir(Context context) {
        File dir = new File(context.getCacheDir(), "gsdoc");
        // A failed mkdirs is only logged and the path is kept anyway. cleanData then lists nothing
        // from the missing folder.
        if (!dir.exists() && !dir.mkdirs()) {
            GenseeLog.w(TAG, "initPageCachDir mkdirs failed " + dir);
        }
        pageCachDir = dir;
    }

    /**
     * The player's listener for the pages the room shows and the documents it closes.
     */
    public void setDocCallBack(IRTEvent.IDocEvent docCallBack) {
        this.docCallBack = docCallBack;
    }

    /**
     * Called on leave: removes the cached pages.
     */
    public void cleanData() {
        File dir = pageCachDir;
        // listFiles gives null for a missing or unreadable directory, which is handled like an
        // empty one.
        File[] files = dir != null ? dir.listFiles() : null;
        if (files != null) {
            for (File f : files) {
                // Only the direct entries are deleted. The directory itself stays, so it is ready
                // for the next session without another initPageCachDir.
                f.delete();
            }
        }
    }

    @Override
    protected String onGetLogTag() {
        return TAG;
    }

    @Override
    public void onDocJoinConfirm(boolean value) {
        GenseeLog.d(TAG, "onDocJoinConfirm value = " + value);
    }

    @Override
    public void onDocOpened(PduDoc pDoc) {
        GenseeLog.d(TAG, "onDocOpened " + pDoc);
    }

    @Override
    public void onDocClosed(int pDocId) {
        GenseeLog.d(TAG, "onDocClosed docId = " + pDocId);
        // Without a callback the closed document is only logged.
        if (docCallBack != null) {
            docCallBack.onDocClosed(pDocId);
        }
    }

    @Override
    public void onDocGotoPage(int pDocId, int pPageid, int pStepid) {
        GenseeLog.d(TAG, "onDocGotoPage docId = " + pDocId + " pageId = " + pPageid
                + " stepId = " + pStepid);
    }

    @Override
    public void onDocGotoAnimation(int pDocId, int pPageid, int pAnimaiId) {
        GenseeLog.d(TAG, "onDocGotoAnimation docId = " + pDocId + " pageId = " + pPageid
                + " animId = " + pAnimaiId);
    }

    @Override
    public void onDocSavedOnServer(int pDocId, boolean pResult, boolean pDone) {
        GenseeLog.d(TAG, "onDocSavedOnServer docId = " + pDocId + " result = " + pResult
                + " done = " + pDone);
    }

    @Override
    public void onDocPageReady(int pdocId, PduPage pPage, byte[] pData) {
        // A null page buffer logs as length 0, but it is still passed on unchanged, null included.
        GenseeLog.d(TAG, "onDocPageReady docId = " + pdocId + " data length = "
                + (pData == null ? 0 : pData.length));
        if (docCallBack != null) {
            docCallBack.onDocPageReady(pdocId, pPage, pData);
        }
    }

    @Override
    public void onDocReceiveAnno(int pdocId, int pPageid, AbsAnno anno) {
    }

    @Override
    public void onDocRemoveAnno(int pdocId, int pPageId, long anno_guid) {
    }
}
