/*
 * Downloads the update APK on a worker thread to `soundApp/soundApp.apk` under the SD path and
 * reports through the given Handler. Message `what` 0 carries the percentage in `arg1`, 1 signals
 * completion and 2 signals failure. The constructor adds a missing scheme. `run` percent-encodes
 * the URL, prepares the target file, then calls `downloadUpdateFile`, which streams in 1 KB chunks
 * and throws on 404, on read timeout or on a short body.
 */
package com.sd.soundapp.update;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sd.common.Constant;
import com.sd.common.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

public class UpdateRunnable implements Runnable,Constant.UpdateConstant {

	private String updateApkPath = "";
	
	private static final String TAG = "UpdateCheck";
	private static final int DOWNLOAD_UPDATE = 0 ;
	private static final int DOWNLOAD_COMPLETE = 1;
	private static final int DOWNLOAD_FAIL = 2;  
	
	private Handler updateHandler;
	
	public UpdateRunnable(Handler updateHandler,String path){
		
		 this.updateHandler = updateHandler;
		 if (!path.startsWith("http://") && !path.startsWith("https://")) {
			 updateApkPath = "http://" + path;
		}else{
			updateApkPath = path;
		}
	}
	@Override
	public void run() {
		Log.i(TAG , "run start 1");
		// Obtained once and sent either as completion or as failure, never both from this method.
		Message message = updateHandler.obtainMessage();
		try {

			//防止下载apk地址中的中文出现乱码
			String urlPath = URLEncoder.encode(updateApkPath, "utf-8");
			  
			urlPath = urlPath.replaceAll("\\+", "%20");  
			urlPath = urlPath.replaceAll("%3A", ":");  
			urlPath = urlPath.replaceAll("%2F", "/");
			urlPath = urlPath.replaceAll("%3F", "?");
			urlPath = urlPath.replaceAll("%3D", "=");
			urlPath = urlPath.replaceAll("%26", "&");
			urlPath = urlPath.replaceAll("%25", "%");
			
			String dirPath = Tools.getSDPath() + File.separator + "soundApp";
			String filePath = dirPath + File.separator + "soundApp.apk";
			
			//文件夹不存在则创建
			File file = new File(dirPath);
			if(!file.exists()){
				// `mkdir` creates only the last directory level, so this relies on the SD path
				// already existing.
				file.mkdir();
			}
			
			//apk文件不存在则创建，存在则删除
			file = new File(filePath);
			// An existing APK is deleted here; the `FileOutputStream` in `downloadUpdateFile`
			// creates it again when writing starts.
			if(!file.exists()){
				file.createNewFile();
			}else{
				file.delete();
			}
			
			long updateTotalSize = downloadUpdateFile(urlPath,file);
			
			// A zero-byte result is turned into an exception, so an empty body is reported as a
			// failure through the catch block.
			if (updateTotalSize > 0) {
			    //下载成功
				message.what = DOWNLOAD_COMPLETE;
				updateHandler.sendMessage(message);
			} else {
				throw new Exception("download failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
			//下载失败
			message.what = DOWNLOAD_FAIL;
			updateHandler.sendMessage(message);
		}
	}
	
	public long downloadUpdateFile(String downloadUrl,File saveFile) throws Exception{
		Log.i(TAG, "downloadUpdateFile:");
		int updateTotalSize = 0;
		int totalSize = 0; //记录下载的大小
		HttpURLConnection httpConnection = null;
		OutputStream os = null;
		InputStream is = null;
		
		try {
			URL url = new URL(downloadUrl);
			int currentSize = 0;
			
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");//设置User-Agent
			if(currentSize > 0){//断点续传
				/*
				 * 
				 * Range请求首部字段
				 * 针对内容实体的一部分，发起一个或多个内容范围（byte serving）请求,
				 * 然后收到状态码为"206 Partial Content"的响应信息时，
				 * 若服务器可以支持该请求可在单次请求中发送多个内容范围的请求。
				 * 支持范围请求时，响应会返回“Accept-Ranges:bytes”首部字段
				 * 
				 */
				httpConnection.setRequestProperty("RANGE", "bytes="+currentSize+"-");
			}
			
			//设置打开连接的超时时间和读取的超时时间
			httpConnection.setConnectTimeout(10*1000);
			httpConnection.setReadTimeout(20*1000);
			
			//此方法返回此 URLConnection 对象所表示的资源的 Content-Length 首部字段值
			updateTotalSize = httpConnection.getContentLength();
			//404资源未找到
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			} 

			Log.i(TAG, "大小为："+updateTotalSize);

			is = httpConnection.getInputStream();
			os = new FileOutputStream(saveFile);
			byte[] buffer = new byte[1024];
			int readsize = 0;
			int pre = 0;
			int cur = 0;
			while (readsize != -1) {
				try {
					// 读取大文件
					readsize = is.read(buffer);
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					//下载失败
					Message message = updateHandler.obtainMessage();
					message.what = DOWNLOAD_FAIL;
					updateHandler.sendMessage(message);
					throw e;
				}
				if (readsize == -1) {
					break;
				}
				
				totalSize += readsize;
				// 写到本地
				os.write(buffer, 0, readsize);
				
				// Multiplies in long before dividing so large files cannot overflow int. For
				// example, 512,000 of 2,048,000 bytes gives 25.
				cur = updateTotalSize > 0 ? (int) (totalSize * 100L / updateTotalSize) : 0;
				
				// Posts progress only when the whole percentage has risen since the previous chunk
				// or has reached 100, which limits messages to roughly one per percent.
				if ((cur - pre >= 1) || (cur == 100)){
					Message message = updateHandler.obtainMessage();
					message.arg1 = cur;
					message.what = DOWNLOAD_UPDATE;
					updateHandler.sendMessage(message);
				}
				pre = cur;
			}
			
			Log.i(TAG, "下完了  totalSize:"+totalSize);
			os.flush();
			//连接中途断开,文件不完整
			if (updateTotalSize > 0 && totalSize < updateTotalSize) {
				throw new Exception("download incomplete: " + totalSize + "/" + updateTotalSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
		}
		// Byte count actually written; `run` treats any value above zero as success.
		return totalSize;
	}
}
