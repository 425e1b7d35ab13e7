/*
 * Builds the HTTP headers for a multipart upload, saves byte arrays to local files and reads them
 * back, and gets a class's SuperTable version. Both asyncSaveNdData overloads end in
 * synchSaveNdData on a new thread, and getNdData(String) hands off to getNdData(File). No state is
 * shared between calls apart from the boundary constant.
 */
package com.obterix.move.pullover;

import android.text.TextUtils;

import com.obterix.move.netprotocol.SuperTable;
import com.obterix.move.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * pullover 辅助类
 */
public class PullHelper {
	
	/**
	 * 获取上传文件用的http请求属性集合
	 * */
	public static HashMap<String, Object> getUploadHttpProperty(){
		// Multipart parts written into the request body must be separated with this same
		// TAG_BOUNDARY value, or the server cannot split them.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("Connection", "Keep-Alive");
		hashMap.put("Content-Type", "multipart/form-data;boundary=" + TAG_BOUNDARY);
		return hashMap;
	}
	
	/**
	 * 上传多媒体数据时分割标签
	 * */
	private static final String TAG_BOUNDARY = "AxKhTmLbOuNdArY12aX";

	/**
	 * 可序列化（Serialization）类型的数据保存到本地<br/>
	 * 注意：
	 * 1.保存文件如果已存在删除本地文件
	 * 2.该方法是同步执行，不好用在ui线程（可使用{@link #asyncSaveNdData(byte[], File)}替换）
	 * @param ndByte 要本地保存的数据
	 * @param absFile 保存文件
	 * @see #asyncSaveNdData(byte[], File)
	 * */
	public static void synchSaveNdData(final byte[] ndByte,File absFile){
		// Null data or a null file returns without touching the disk; an empty array still goes on
		// and produces an empty file.
		if(ndByte == null || absFile == null){
			return ;
		}
		// An existing file is deleted so the write fully replaces it; only when it is absent are
		// the parent directories created.
		if(absFile.exists()){
			absFile.delete();
		} else {//创建文件夹
			absFile.getParentFile().mkdirs();
		}
		// 创建文件
		BufferedOutputStream fileOut = null;
		try {
			absFile.createNewFile();
			fileOut = new BufferedOutputStream(new FileOutputStream(absFile));
			fileOut.write(ndByte, 0, ndByte.length);
			fileOut.flush();
        } catch (Exception e) {
        	// Errors are logged, not rethrown, and any partly written file is deleted, so the
        	// caller gets no signal beyond the file being absent.
        	Log.e(e);
            //出错处理
        	if(absFile.exists()){
        		absFile.delete();
        	}
        } finally {
        	if (fileOut != null) {
                try {
                	fileOut.close();
                } catch (Exception ex) {
                	Log.v(ex);
                }
            }
        }
	}
	
	/**
	 * 可序列化（Serialization）类型的数据保存到本地<br/>
	 * 注意：
	 * 1.保存文件如果已存在删除本地文件
	 * 2.该方法是同步执行，不好用在ui线程（可使用{@link #asyncSaveNdData(byte[], String)}替换）
	 * @param ndByte 要本地保存的数据
	 * @param absFilePath 保存文件
	 * @see #asyncSaveNdData(byte[], String)
	 * */
	public static void asyncSaveNdData(final byte[] ndByte,final String absFilePath){
		// Null data, an empty array or an empty path is ignored here, while the File overload
		// passes an empty array on.
		if(ndByte == null || ndByte.length <= 0 || TextUtils.isEmpty(absFilePath)){
			return ;
		}
		asyncSaveNdData(ndByte, new File(absFilePath));
	}
	
	/**
	 * 可序列化（Serialization）类型的数据保存到本地
	 * 注意保存文件如果已存在删除本地文件
	 * 是利用Thread新开线程保存避免ui线程阻碍
	 * @param ndByte 要本地保存的数据
	 * @param absFile 保存文件
	 * 
	 * */
	public static void asyncSaveNdData(final byte[] ndByte,final File absFile){
		// Every call starts its own thread with no callback, so two saves to the same file can
		// overlap and the caller cannot tell when the write has finished.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				synchSaveNdData(ndByte, absFile);
			}
		}).start();
	}
	
	/**
	 * 将本地文件转化为可序列化字符
	 * @param absFilePath 本地文件
	 * */
	public static byte[] getNdData(String absFilePath){
		byte[] result = null;
		// A null or empty path gives null without touching the disk.
		if(!TextUtils.isEmpty(absFilePath)){
			result = getNdData(new File(absFilePath));
		}
		return result;
	}
	
	public static byte[] getNdData(File absFile){
		byte[] result = null;
		// Returns null for a null or missing file or on any read error; an existing empty file
		// gives a zero-length array.
		if(absFile != null && absFile.exists()){
			BufferedInputStream bis = null;
			ByteArrayOutputStream baos = null;
			BufferedOutputStream bos = null;
			try {
				bis = new BufferedInputStream(new FileInputStream(absFile));
				baos = new ByteArrayOutputStream();
				bos = new BufferedOutputStream(baos);
				int len = 2 * 1024;
				byte[] buf = new byte[len];
				// len starts as the 2048-byte buffer size and then holds each read's count, which
				// caps the next request. For a 3000-byte file: 2048, then 952, then -1.
				while ((len = bis.read(buf, 0, len)) != -1)
					bos.write(buf, 0, len);
				// The BufferedOutputStream may still hold bytes, so it must be flushed before baos
				// is copied.
				bos.flush();
				result = baos.toByteArray();
			}catch (Exception e) {
				Log.e(e);
			} finally {
				if(bos != null){
					try {
						bos.close();
					} catch (Exception e) {
						Log.v(e);
					}
				}
				if(bis != null){
					try {
						bis.close();
					} catch (Exception e) {
						Log.v(e);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * 获取SuperTable版本
	 * */
	public static int getSuperVersion(Class <?> clazz){
		// Falls back to 1 when the class is null or carries no SuperTable annotation.
		int version = 1;//默认版本号
		if(clazz != null && clazz.isAnnotationPresent(SuperTable.class)){
			SuperTable st = clazz.getAnnotation(SuperTable.class);
			version = st.version();
		}
		return version;
	}
}
