package com.gensee.doc;

import android.graphics.Bitmap;

import com.gensee.pdu.PduDoc;
import com.gensee.pdu.PduPage;
import com.gensee.taskret.OnTaskRet;

import java.util.List;

/**
 * 文档模块
 */
public interface IDocModule {
    /**
     * Upper limit on document pixels: 512000, for example 800 x 640.
     */
    public static final int DOC_PX_MAX = 512000;

    /**
     * 获得当前文档
     *
     * @return 文档
     */
    public PduDoc getCurrentDoc();

    /**
     * 判断是否是当前文档
     *
     * @param doc
     * @return true 是 false 不是
     */
    public boolean isCurrentDoc(PduDoc doc);

    /**
     * 获得文档列表
     *
     * @return 文档列表
     */
    public List<PduDoc> getDocs();

    /**
     * 切换当前文档的页面
     * @param pdu    当前文档的页面
     * @param isAnim true false
     * @param ret
     */
    public void gotoPage(PduPage pdu, boolean isAnim, OnTaskRet ret);

    /**
     * 实现翻页动画
     *
     * @param animPage
     * @param moveStep
     * @param isFirst
     * @param ret
     */
    public void gotoAnimation(PduPage animPage, int moveStep, boolean isFirst, OnTaskRet ret);

    /**
     * 打开一个本地文档
     *
     * @param name   文档名称
     * @param rgb    文档数据
     * @param width  宽
     * @param height 高
     */
    public void openDoc(String name, byte[] rgb, int width, int height);

    /**
     * 打开本地图片文档
     *
     * @param name
     * @param bitmap
     */
    public void openDoc(String name, Bitmap bitmap);

    /**
     * 远程打开文档
     *
     * @param name      文档名称
     * @param docUrl    文档地址
     * @param onTaskRet
     * @return
     */
    public boolean docRemoteOpen(String name, String docUrl, OnTaskRet onTaskRet);

    /**
     * 关闭文档或者白板
     *
     * @param docId   文档id
     * @param isSave  true 是保存  false 不保存
     * @param onTaskRet
     * @return
     */
    public boolean docClose(int docId, boolean isSave, OnTaskRet onTaskRet);

    /**
     * 新建白板
     *
     * @param subject
     * @param isDefault 是否使用默认名字
     * @param onTaskRet
     * @return
     */
    public boolean docNewWhiteboard(String subject, boolean isDefault, OnTaskRet onTaskRet);

    /**
     * 客户端发起文档同步
     */
    void synCurrentDoc();

    /**
     * 获取图片数量
     *
     * @return
     */
    int getPhotoCount();
}
