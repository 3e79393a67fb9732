package com.veldania.priritor.filemanager;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *  应用程序崩溃处理类 WriteCrashHandler 位于文件管理中，提供应用程序crash信息写入指定文件中
 *  
 * @category 工具类
 */
public class WriteCrashHandler {
	/** 保存logcat 打印日志 Handler 消息码 , */
	public static final int WRITE_FILELOG = 1;
	/** 提供 handler 打开输出流 */
	public static final int OPEAN_WRITER =0;
	/** 日志文件的最大字节数 */
	private static final int MAX_SIZE=100 * 1024;

	/** 当前写入的LOG 文件 */
	private File currentFile;
	/** 文件名称 */
	private String mFileName;
	/** 写入流 */
	private Writer mWriter;
	/** 用于 保存LOG 信息 */
	private Handler mSaveStoreHandler;
	
	 /**
     * <p> 构造 WriteCrashHandler </p>
     * @param saveFileName 文件名称，为 null 时以当天日期命名
     */
	public WriteCrashHandler(String saveFileName) {
		if (saveFileName == null) {
			mFileName = DateString() + ".crash";
		} else {
			mFileName = saveFileName;
		}
		
		// HandlerThread.getLooper returns null on a thread that was never started, so the thread
		// must be running before the Handler is built.
		if (!MBaseThread.handlerThread.isAlive()) {
			MBaseThread.handlerThread.start();
		}
		// 用于保存LOG 信息 handler 在已有的 IO 线程中处理
		mSaveStoreHandler = new Handler(MBaseThread.handlerThread.getLooper()) {
			// Every open, write and close runs on this one looper thread, so mWriter is never
			// touched by two threads at once; saveLog may be called from any thread.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case OPEAN_WRITER:
					try {
						// 关闭之前的写入流
						closeWriter();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// 打开要写入的流
						openWriter();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case WRITE_FILELOG:
					String crashLog = (String) msg.obj;
					try {
						// A failed earlier open leaves mWriter null, so the open is retried on
						// each write.
						if (mWriter == null) {
							openWriter();
							Log.i("WriteCrashHandler", "打开Writer流");
						}
						if (mWriter != null) {
							mWriter.append(crashLog);
							mWriter.flush();
							Log.i("WriteCrashHandler", "写入文件成功");
						}
					} catch (IOException e) {
						e.printStackTrace();
						// The reopen is queued behind messages already waiting, which still use
						// the current writer state.
						mSaveStoreHandler.sendEmptyMessage(OPEAN_WRITER);
					}
					// 控制 异常日志文件的大小不能超过 MAX_SIZE
					verifyCrashFileSize();
					break;
				}
			}
		};
		// 在 IO 线程中，打开写入流
		mSaveStoreHandler.sendEmptyMessage(OPEAN_WRITER);
	}

	/**
	 * 关闭 写入流
	 */
	private void closeWriter() {
		try {
			if (mWriter != null)
				mWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 置空，使 openWriter 能重新打开写入流
		mWriter = null;
	}
	/**
	 * 打开 写入流
	 */
	private void openWriter() {
		if (mFileName != null) {
			String filePath = FileUtils.crashDir + mFileName;
			Log.i("WriteCrashHandler", "打开crashHandler 地址为："+filePath);
			currentFile = new File(filePath);
			if (!FileUtils.ifExistFile(filePath)) {
				new File(filePath).getParentFile().mkdirs();
				try {
					currentFile.createNewFile();
				} catch (IOException e) {
					Log.i("WriteCrashHandler", " 创建文件失败", e);
				}
			}
			try {
				if (mWriter == null) {
					// Append mode keeps earlier crash entries when the same file is reopened.
					mWriter = new OutputStreamWriter(new FileOutputStream(
							filePath, true), "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				Log.i("WriteCrashHandler", "UnsupportedEncodingException");
			} catch (FileNotFoundException e) {
				Log.i("WriteCrashHandler", "FileNotFoundException");
			}
		} else {
			Log.i("WriteCrashHandler", "mFileName 不能为 null");
		}
	}

	/**
	 * 保存 LOG 提供给外部调用
	 * 
	 * @param logStr
	 *            log 信息
	 */
	public void saveLog(String logStr) {
		Message msg = new Message();
		msg.obj = logStr;
		msg.what = WRITE_FILELOG;
		mSaveStoreHandler.sendMessage(msg);
	}

	/**
	 * 控制 异常日志文件的大小不能超过 MAX_SIZE 字节
	 */
	private void verifyCrashFileSize() {
		if (currentFile != null) {
			// currentFile is the file openWriter opened, new or already there. 100 * 1024 means
			// rotation starts once it passes 102400 bytes.
			if (currentFile.length() > MAX_SIZE) {
				// 如果超过 MAX_SIZE 改用以当天日期命名的日志文件
				mFileName = DateString() + ".crash";
				// 创建以天为单位的 文件流
				closeWriter();
				// 当天的文件本身也超过 MAX_SIZE 时，清空后重新写
				if (currentFile.getName().equals(mFileName)) {
					currentFile.delete();
				}
				openWriter();
			}
		}
	}

	private String DateString() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(new Date());
	}
}
