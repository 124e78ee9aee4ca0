/*
 * Runs camera YUV frames through a GPU beauty filter and passes the result on as YV12 through
 * OnPrepareDataSendListener, using two worker threads. ontDataPrepare copies each frame into a
 * small queue guarded by yuvObject. The send thread in run renders that frame offscreen with
 * GPUImageRenderer and PixelBuffer, reads back RGBA pixels and queues them under rgbObject. A
 * convert thread turns them into YV12 and calls the listener. Both stages reuse their holders
 * through bounded pools, and after releaseSendThread nulls the queues, frames are dropped until
 * startSendThread is called again.
 */
package com.gensee.beauty;

import android.graphics.Bitmap;

import com.gensee.beauty.filter.FilterSetting;
import com.gensee.beauty.filter.utils.Rotation;
import com.gensee.convert.VideoCoreLibrary;
import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.VideoParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GPUFilterDataRead implements GPUImageRenderer.OnDataPrepareListener, Runnable {

	private Thread sendThread;
	/**
	 * Keeps the send loop running. releaseSendThread clears it, and sendData only waits while it
	 * is set.
	 */
	private boolean bSendFlag = true;
	/**
	 * Frames waiting for the send thread, at most DATA_SIZE (2). A frame that arrives when the
	 * queue is full goes to the pool instead, so that newest frame is dropped. Guarded by
	 * yuvObject and set to null on release.
	 */
	private List<FileterYuvData> dataList = new ArrayList<FileterYuvData>(); 
	/**
	 * Pool of spent frame holders that ontDataPrepare reuses. addRecoverDataYuv accepts while the
	 * size is at most RECOVER_SIZE, so the pool can reach 6.
	 */
	private List<FileterYuvData> recoverDataList = new ArrayList<FileterYuvData>(); 
	private FilterSetting mFilterSetting;
	private GPUImageRenderer mGpuImageRenderer;
	private PixelBuffer pixelBuffer;

	/**
	 * Geometry of the last configured input frame. run compares every frame against these fields
	 * to decide whether to reconfigure.
	 */
	private int width ;
	private int height ;
	private Rotation rotation ;
	private boolean flipHorizontal;
	private boolean flipVertical;
	/**
	 * Output size the filter renders at, taken from videoParam or 320x240. The logo layout also
	 * uses it.
	 */
	private int realWidth;
	private int realHeigth;
	private int  orientation;
	public void setOnPrepareDataSendListener(
			OnPrepareDataSendListener mOnPrepareDataSendListener) {
		this.mOnPrepareDataSendListener = mOnPrepareDataSendListener;
	}
	private GPUImageRenderer.ScaleType mScaleType = GPUImageRenderer.ScaleType.CENTER_CROP;
	private static final String TAG = "GPUFilterDataRead";
	private OnPrepareDataSendListener mOnPrepareDataSendListener;
	public interface OnPrepareDataSendListener{
		void onSendData(byte[] yuvData,int width,int height);
	}
	/**
	 *   convertThread 接受rgb 转码,并通过listener 出出去
	 */
	private Thread mConvertThread;
	/**
	 * RGBA frames read back by the send thread and waiting for the convert thread. run adds while
	 * the size is at most DATA_SIZE, so up to 3 can wait.
	 */
	private List<RGBData> rgbDataList = new ArrayList<RGBData>();
	private List<RGBData> rgbRecoverDataList = new ArrayList<RGBData>();
	private Object rgbObject = new Object();
	/**
	 * Convert loop flag. run sets it just before it starts the convert thread, and
	 * releaseSendThread clears it.
	 */
	private boolean bConvert = false;
	/**
	 * yv12 数据，过度存储数据
	 */
	byte []yv12;
	public GPUFilterDataRead() {
		mFilterSetting = new FilterSetting();
		// The renderer is built on the setting's filter and then handed back to the setting, so
		// later filter changes reach it.
		mGpuImageRenderer = new GPUImageRenderer(mFilterSetting.getFilter());
		mFilterSetting.setRenderer(mGpuImageRenderer);
	}
	
	/**
	 * 
	 * <p>设置视频滤镜的图标</p>
	 * @param mBitmap
	 */
	public void setVideoDataPng(Bitmap mBitmap){
		mFilterSetting.setVideoDataPng(mBitmap);
		
		// Before the first frame, the output size is still -1 or 0, so layout is left to run,
		// which calls resolveVideoDataPng once the size is known.
		if(realWidth >0 && realHeigth >0){
			mFilterSetting.resolveVideoDataPng(realWidth,realHeigth);
		}
	}
	/**
	 * 
	 * <p>设置视频滤镜的图标(自定义位置)</p>
	 * @param mBitmap
	 * @param marginTop  距离顶部距离
	 * @param marginRight 距离右边距离
	 */
	public void setVideoDataPng(Bitmap mBitmap,int marginTop, int marginRight){
		mFilterSetting.setVideoDataPng(mBitmap,marginTop, marginRight);
		
		if(realWidth >0 && realHeigth >0){
			mFilterSetting.resolveVideoDataPng(realWidth,realHeigth);
		}
	}
	
	@Override
	public void ontDataPrepare(byte[] yuvData, int width, int height,
			Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
		FileterYuvData recoverYuvData = null;
		synchronized (yuvObject) {
			// The pool is null after releaseSendThread. In that case the new holder is built, but
			// addData discards it.
			if(recoverDataList != null && recoverDataList.size() >0){
				recoverYuvData = recoverDataList.remove(0);
			}
		}	
		if(null == recoverYuvData){
			GenseeLog.d(TAG, "allocate yuvData recoverData");
			// Cloned so the queued entry does not share the caller's array.
			addData(new FileterYuvData(yuvData.clone(), width, height,rotation,flipHorizontal, flipVertical));
		}else{
			recoverYuvData.flipHorizontal = flipHorizontal;
			recoverYuvData.flipVertical = flipVertical;
			recoverYuvData.height = height;
			recoverYuvData.width = width;
			recoverYuvData.rotation = rotation;
			// The reused buffer is replaced only when the frame size changes, so a steady stream
			// copies into the same array.
			if(recoverYuvData.yuvData.length != yuvData.length){
				recoverYuvData.yuvData = new byte[yuvData.length];
			}
			System.arraycopy(yuvData, 0, recoverYuvData.yuvData, 0, yuvData.length);
			addData(recoverYuvData);
		}
	}

	/**
	 * <p>开关美颜</p>
	 * @param bOpen
	 */
	public void switchBeauty(boolean bOpen) {
		if(null != mGpuImageRenderer){
			mFilterSetting.switchBeauty(bOpen);
		}
	}
	
	/**
	 * When null, run renders at 320x240. The value is read only when frame geometry changes, so a
	 * new value takes effect at the next change.
	 */
	private VideoParam videoParam;

	public void setVideoParam(VideoParam videoParam) {
		this.videoParam = videoParam;
	}
	/**
	 * <p>开启发送数据线程</p>
	 */
	public void startSendThread() {
		// A second call while a thread exists returns early and keeps the current queues and
		// state.
		if(null != sendThread){
			GenseeLog.w(TAG, "startSendThread have thread is running");
			return;
		}
		try {
			initFile2();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// releaseSendThread set the queues to null, so a restart makes them anew.
		if(null == dataList){
			dataList = new ArrayList<FileterYuvData>();
			recoverDataList = new ArrayList<FileterYuvData>();
			rgbDataList = new ArrayList<RGBData>();
			rgbRecoverDataList = new ArrayList<RGBData>();
		}
		dataList.clear();
		// -1 never matches a real frame, so the first frame forces a full reconfiguration, and the
		// logo that release recycled is laid out again.
		width = -1 ;
		height = -1 ;
		realWidth = -1 ;
		realHeigth = -1 ;
		rotation = Rotation.NORMAL;
		flipHorizontal = false ;
		flipVertical = false;
		bSendFlag = true;
		if(null == sendThread){
			sendThread = new Thread(this, TAG);
			sendThread.start();
		}	
	}

	/**
	 * <p>释放发送线程</p>
	 */
	public void releaseSendThread() { 
		// Setting the lists to null, under their locks, makes the producer and consumer paths stop
		// queueing. Both loop flags are cleared and waiting threads woken, but the threads are not
		// joined here.
		if(null != sendThread){
			bConvert = false;
			bSendFlag = false;
			synchronized (yuvObject) {
				if(null != dataList){
					dataList.clear();
					dataList = null;
				}
				
				if(null != recoverDataList){
					recoverDataList.clear();
					recoverDataList = null;
				}
				yuvObject.notifyAll();
			}
			
			synchronized (rgbObject) {
				if(null != rgbDataList){
					rgbDataList.clear();
					rgbDataList = null;
				}
				
				if(null != rgbRecoverDataList){
					rgbRecoverDataList.clear();
					rgbRecoverDataList = null;
				}
				rgbObject.notifyAll();
			}
			// Clearing these lets the next startSendThread create both threads again. The old
			// threads end on their own once they see the cleared flags.
			sendThread = null;
			mConvertThread =null;
		}
		if(null != mFilterSetting)
			mFilterSetting.release();
		if(null != streamYuv2){
			try {
				streamYuv2.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			streamYuv2 = null;
		}
	}

	/**
	 * 
	 * <p>添加数据</p>
	 * <p>更新数据</p>
	 * @param data
	 **/
	private void addData(FileterYuvData data) {
		if(null != data){
			synchronized (yuvObject) {
				if(null == dataList){
					return;
				}
				// With DATA_SIZE 2, a third frame that arrives before the send thread takes one is
				// put in the pool instead of being queued.
				if(dataList.size()<DATA_SIZE){
					dataList.add(data);
					yuvObject.notify();
				}else{
					addRecoverDataYuv(data);
				}
			}
		}
	}
	

	
	/**
	 * Returns the oldest queued frame. Otherwise it waits once and returns null, so run loops back
	 * and re-checks bSendFlag. The wait ends when addData notifies or releaseSendThread calls
	 * notifyAll.
	 */
	private FileterYuvData sendData() {
		synchronized (yuvObject) {
			if (null != dataList && dataList.size() > 0) {
				return dataList.remove(0);
			} else if (bSendFlag) {
				try {
					yuvObject.wait();
				} catch (InterruptedException e) {
				}
			}
			return null;
		}
	}


	@Override
	public void run() {
		while (bSendFlag) {
			FileterYuvData data = sendData();
			if(null != data)
			{
				// Any change in size, rotation or flip rebuilds the camera framebuffer and the
				// output surface. Unchanged frames skip straight to the upload.
				if (width != data.width 
						|| height != data.height
						|| rotation != data.getRotation()
						|| flipHorizontal != data.isFlipHorizontal()
						|| flipVertical != data.isFlipVertical()) {

					if(null != mGpuImageRenderer)
						mGpuImageRenderer.destroyCameraFrameBuffer();
					width = data.getWidth();
					height = data.getHeight();
					rotation = data.getRotation();
					flipHorizontal = data.isFlipHorizontal();
					flipVertical = data.isFlipVertical();
					//这边参数，做成可改变的就好了
					int needWidth = null != videoParam?videoParam.width:320;
					int needHeight = null != videoParam?videoParam.height:240;

					int tmepWidth = needWidth;
					int tmepHeight = needHeight;

					// On the first frame after startSendThread, realWidth is -1, so the logo is
					// always laid out again here.
					if ((realWidth != tmepWidth)
							|| (realHeigth != tmepHeight)) {
						// 分辨率改变时需要重新设置
						mFilterSetting.resolveVideoDataPng(tmepWidth, tmepHeight);
					}

					realWidth =  tmepWidth;
					realHeigth =  tmepHeight;
					mGpuImageRenderer.setScaleType(mScaleType);
					mGpuImageRenderer.setRotation(rotation, flipHorizontal,flipVertical);
					mGpuImageRenderer.setImageWH(width, height);
				
					
					// The pixel buffer is created, used and destroyed only on the send thread.
					// Later geometry changes only recreate its EGL surface at the new size.
					if(null == pixelBuffer)
					{
						pixelBuffer = new PixelBuffer(tmepWidth, tmepHeight);
						pixelBuffer.setRenderer(mGpuImageRenderer);
					}else
					{
						pixelBuffer.releaseEglSurface();
						pixelBuffer.updateElgSurface(tmepWidth, tmepHeight);
					}
				
					// The camera framebuffer is created again only after the renderer has its new
					// rotation and size and the surface exists.
					mGpuImageRenderer.initCameraFrameBuffer(width, height);
					mGpuImageRenderer.setFlipHorizontalAndVertical(flipHorizontal, flipVertical);
					mGpuImageRenderer.onInputSizeChanged(width, height);
					
				}
				//写入yuvdata
				mGpuImageRenderer.setYuvData(data.getYuvData());
				// The returned pixels are copied into a pooled holder below before being queued.
				int []rgb = pixelBuffer.getBitmap();
				// The convert thread is started lazily, on the first processed frame after each
				// startSendThread.
				if(null == mConvertThread){
					mConvertThread = new Thread(mConvertRunnable, "convertThread");
					bConvert = true;
					mConvertThread.start();
				}
				// 将转码的数据放进转码线程中
				synchronized (rgbObject) {
					RGBData recoverData = null;
					// A null pool means releaseSendThread ran, so this frame is neither queued nor
					// recycled, and the loop re-checks bSendFlag.
					if(null == rgbRecoverDataList){
						continue;
					}else{
						if(rgbRecoverDataList.size()>0){
							recoverData = rgbRecoverDataList.remove(0);
						}
					}
				
					if(null == recoverData){
						GenseeLog.d(TAG, "allocate recoverData RGBData");
						recoverData = new RGBData();
						recoverData.rgb = new int[rgb.length];
					}
					recoverData.width = realWidth;
					recoverData.height = realHeigth;
					if(recoverData.rgb.length != rgb.length){
						recoverData.rgb = new int[rgb.length];
					}
					System.arraycopy(rgb, 0, recoverData.rgb, 0, rgb.length);
					if(null == rgbDataList){
						GenseeLog.w(TAG, "rgbDataList filter rgbDataList == null ");
					}else{
						// The test uses <= rather than <, so this queue holds one more entry than
						// the YUV queue. Overflow holders go back to the pool.
						if(rgbDataList.size()<=DATA_SIZE){
							rgbDataList.add(recoverData);
						}else{
							GenseeLog.d(TAG, "rgbDataList filter list size = "+rgbDataList.size());
							addRecoverDataRgb(recoverData);
						}
						
					}
				
					// notifyAll wakes the convert thread waiting in its loop.
					rgbObject.notifyAll();
				}

				// The frame's pixels have been uploaded, so its holder can be reused by
				// ontDataPrepare.
				addRecoverDataYuv(data);
			}
		}
		
		// Runs after bSendFlag is cleared, on the same thread that created the pixel buffer.
		if(null != pixelBuffer)
			pixelBuffer.destroy();
		pixelBuffer = null;
	}
	
	/**
	 * 回收  yuvdata 数据
	 * @param data
	 */
	private void addRecoverDataYuv(FileterYuvData data){
		synchronized (yuvObject) {
			if(recoverDataList == null){
				GenseeLog.d(TAG, "allocate recoverData yuvdata recoverDataList ==null");
			}else{
				if(recoverDataList.size()<=RECOVER_SIZE){
					recoverDataList.add(data);
				}else{
					GenseeLog.d(TAG, "allocate recoverData yuvdata recoverDataList size = "+recoverDataList.size());
				}
					
			}
		}	
	}
	
	/**
	 * Same pooling rule as addRecoverDataYuv, but for RGB holders and under rgbObject.
	 */
	private void addRecoverDataRgb(RGBData data){
		synchronized (rgbObject) {
			if (rgbRecoverDataList == null) {
				GenseeLog
						.d(TAG,
								"filter allocate recoverData rgbdata rgbRecoverDataList == null");
			} else {
				if (rgbRecoverDataList.size() <= RECOVER_SIZE) {
					rgbRecoverDataList.add(data);
				} else {
					GenseeLog.d(TAG,
							"filter allocate recoverData rgbdata rgbRecoverDataList size = "
									+ rgbRecoverDataList.size());
				}

			}
		}
	}
	//转码线程
	private Runnable mConvertRunnable = new Runnable() {
				@Override
				public void run() {
					// Takes one RGB frame under the lock, then converts it and calls the listener
					// outside the lock, so the send thread can keep queuing during the conversion.
					while (true == bConvert) {
						RGBData data = null;
						synchronized (rgbObject) {
							if (null != rgbDataList && rgbDataList.size() > 0) {
								data = rgbDataList.remove(0);
							} else if (bConvert) {
								try {
									rgbObject.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						if(data != null){
							int mHeight = data.height;
							int mWidth = data.width;
							if (null == yv12
									|| yv12.length != mWidth * mHeight * 3 / 2) {
								// YV12 needs one byte per pixel for luma plus a quarter of that
								// for each chroma plane. At 320x240 that is 76800 + 19200 + 19200
								// = 115200 bytes.
								yv12 = new byte[mWidth * mHeight * 3 / 2];
							}
							VideoCoreLibrary.RGBAtoYV12(data.rgb, mWidth,
									mHeight, yv12);
							
							// The holder is recycled before the listener runs because its pixels
							// are no longer needed once the YV12 data is filled.
							addRecoverDataRgb(data);
							
							if (null != mOnPrepareDataSendListener) {
								mOnPrepareDataSendListener.onSendData(yv12,
										mWidth, mHeight);
							}
						}
						
					}
				}
			};
		
	/**
	 *yuvdata 包含 数据宽、高
	 */
	private class FileterYuvData {
		/**
		 * Holds one camera frame with the rotation and flips it arrived with, so run can tell when
		 * geometry changes.
		 */
		private byte[] yuvData;
		private int width;
		private int height;
		private Rotation rotation;
		private boolean flipVertical;
		private boolean flipHorizontal;
		public FileterYuvData(byte[] yuvData, int width, int height, Rotation rotation,
				boolean flipHorizontal, boolean flipVertical) {
			super();
			this.yuvData = yuvData;
			this.width = width;
			this.height = height;
			this.rotation = rotation;
			this.flipVertical = flipVertical;
			this.flipHorizontal = flipHorizontal;
		}
		public byte[] getYuvData() {
			return yuvData;
		}
		public void setYuvData(byte[] yuvData) {
			this.yuvData = yuvData;
		}
		/**
		 * @return the width
		 */
		public int getWidth() {
			return width;
		}
		/**
		 * @param width the width to set
		 */
		public void setWidth(int width) {
			this.width = width;
		}
		/**
		 * @return the height
		 */
		public int getHeight() {
			return height;
		}
		/**
		 * @param height the height to set
		 */
		public void setHeight(int height) {
			this.height = height;
		}
		/**
		 * @return the rotation
		 */
		public Rotation getRotation() {
			return rotation;
		}
		/**
		 * @param rotation the rotation to set
		 */
		public void setRotation(Rotation rotation) {
			this.rotation = rotation;
		}
		/**
		 * @return the flipVertical
		 */
		public boolean isFlipVertical() {
			return flipVertical;
		}
		/**
		 * @param flipVertical the flipVertical to set
		 */
		public void setFlipVertical(boolean flipVertical) {
			this.flipVertical = flipVertical;
		}
		/**
		 * @return the flipHorizontal
		 */
		public boolean isFlipHorizontal() {
			return flipHorizontal;
		}
		/**
		 * @param flipHorizontal the flipHorizontal to set
		 */
		public void setFlipHorizontal(boolean flipHorizontal) {
			this.flipHorizontal = flipHorizontal;
		}
		@Override
		public String toString() {
			return "FileterYuvData [yuvData="
					+ Arrays.toString(yuvData) + ", width=" + width
					+ ", height=" + height + ", rotation=" + rotation
					+ ", flipVertical=" + flipVertical + ", flipHorizontal="
					+ flipHorizontal + "]";
		}
	}
	
	
	
	/**
	 *rgb 数据类，包含数据宽、高
	 */
	private class RGBData {
		public RGBData(int[] rgb,int widht , int height) {
			super();
			this.rgb = rgb;
			this.width = widht;
			this.height = height;
		}
		//很重要，是一个数组，内存拷贝 占用时间  
		public RGBData() {
		}
		/**
		 * Pixels as read from the pixel buffer, together with the output size they were rendered
		 * at.
		 */
		private int[] rgb;
		private int width;
		private int height;
	}
	public void setOrientation(int ortation){
		if(orientation != ortation){
			orientation = ortation;
		}
	}

	/**
	 * Also caps the RGB pool.
	 */
	private final int RECOVER_SIZE = 5;// 回收队列的长度
	private final int DATA_SIZE = 2;//数据队列长度
	private Object yuvObject = new Object();

	 private FileOutputStream   streamYuv2 = null ;
	   /**
	    * Called from startSendThread, which ignores an IOException here. FileOutputStream
	    * truncates an existing file, and releaseSendThread closes and clears the stream.
	    */
	   private void initFile2() throws IOException {  
			
		    File f= new File("/sdcard/android-yuv2.yuv");
			
		    if(!f.exists()){
		    	f.createNewFile();
		    }
		    
			streamYuv2 = new FileOutputStream(f);
		   }

	
}
