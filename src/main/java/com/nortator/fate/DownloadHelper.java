/*
 * Downloads a URL into a local file with resume support, off the caller's thread, and reports
 * progress, completion and errors to Lua as JSON strings. downloadSyn reads local_path and
 * remote_url and runs download on a new thread with a fresh instance, so the fields below hold the
 * state of that one transfer. download first learns the full length and skips the transfer if the
 * file is already that long. Otherwise it requests the remainder with a Range header, appends it,
 * and calls itself again while fewer bytes than that length have arrived. luaCallback and showErr
 * post to the GL thread, where the Lua globals onDownloadCallback and onDownloadErr are called.
 */
package com.nortator.fate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHelper {
	private static DownloadHelper _inst = null; 
	/**
	 * Bytes already on disk when the current request starts; this is also the start offset sent in
	 * the Range header.
	 */
	private long downloadedSize = 0;
	/**
	 * Full length from the first request's Content-Length. It is -1 when the server sends none,
	 * and then the file is never treated as already complete and no retry round follows.
	 */
	private int fileLength = 0;
	private HttpURLConnection connection = null;
    private InputStream input = null;
    private RandomAccessFile fos  = null;
    private String out_name = "";
    /**
     * Bytes in the file so far, counting those from before this request; sent to Lua as current.
     */
    private long total = 0;
    
    private DownloadHelper() {
    		
    }

    private static DownloadHelper getInstence() {
    		if (_inst == null) {
    			_inst = new DownloadHelper();
    		}
    		return _inst;
    }
    
	/**
	 * 断点续传下载，未下载完整时重新请求剩余部分
	 */
    private void download(String outputFileCacheName, String urlStr) {
    	    out_name = outputFileCacheName;
    	    // Parent directory of the target. The name must contain a '/', otherwise substring
    	    // throws and the exception is printed by the catch in downloadSyn.
    	    String path = outputFileCacheName.substring(0, outputFileCacheName.lastIndexOf("/"));
    		File downloadPath = new File(path);
    		File outputFileCache = new File(outputFileCacheName);
    		URL url;
    		try {
    		   url = new URL(urlStr);
    		} catch (MalformedURLException e) {
    			e.printStackTrace();
    			showErr("URL解析出错:" + e.getMessage());
    			return;
    		}
    		
    		if (!downloadPath.exists()) {
    			downloadPath.mkdirs();
    		}

    		try {
    		   connection = (HttpURLConnection) url.openConnection();
    		} catch (IOException e) {
    			e.printStackTrace();
    			showErr(e.getMessage());
    			return;
    		}

            // getContentLength opens this first connection as a plain request to learn the full
            // size. It is then closed, and a second connection carries the Range request.
            fileLength = connection.getContentLength();
            connection.disconnect();
            // Example: a cached 1000-byte file with Content-Length 1000 is reported complete with
            // current 1000, and no second request is made.
            if (fileLength > 0 && outputFileCache.length() >= fileLength) {
                // 已下载完整，无需再请求
                total = outputFileCache.length();
                luaCallback(true);
                return;
            }
            
            try {
                connection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
                showErr(e.getMessage());
                return;
            }
            try {
                fos  = new RandomAccessFile(outputFileCache, "rw");
            } catch (FileNotFoundException e) {
                showErr("文件打开失败：" + e.getMessage());
                e.printStackTrace();
                return;
            }	

            // Resume point: with 400 bytes cached, writing starts at offset 400 and the request
            // asks for bytes=400-.
            if (outputFileCache.exists()) {
                downloadedSize = outputFileCache.length();
                try {
                    fos.seek(downloadedSize);
                } catch (IOException e) {
                    e.printStackTrace();
                    showErr("文件seek失败：" + e.getMessage());
                    return;
                }
            } else {
            		downloadedSize = 0;
            		try {
            			fos.seek(0);
            		} catch (IOException e) {
            			e.printStackTrace();
            			showErr("文件seek失败：" + e.getMessage());
            			return;
            		}
            }

            connection.setAllowUserInteraction(true);
            connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");

            connection.setConnectTimeout(14 * 1000);
            try {
                connection.connect();
            } catch (IOException e) {
                e.printStackTrace();
                showErr("connect失败：" + e.getMessage());
                return;
            }
            
            try {
           	 input = connection.getInputStream();
           	 // A 200 instead of a 206 means the Range was ignored. setLength(0) also moves the
           	 // file pointer back to 0, so the full body overwrites the file from the start.
           	 if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
           	     // 服务器返回了整个文件，从头写
           	     fos.setLength(0);
           	     downloadedSize = 0;
           	 }
            } catch (IOException e) {                
                 e.printStackTrace();
                 showErr("getInputStream失败:" + e.getMessage());
                 return;
            }
            
            byte[] data = new byte[1024];
            int count = 0;
            // Counting from the resume point makes progress cover the whole file; 400 cached plus
            // a 600-byte body reaches 1000.
            total = downloadedSize;
            try {
                while ((count = input.read(data)) != -1 ) {
            	    total += count;
            	    fos.write(data, 0, count);
            	    // One progress report is queued for each read chunk of at most 1024 bytes.
            	    luaCallback(false);
                }
                fos.close();
                input.close();
            } catch (IOException e) {
           	 e.printStackTrace();
           	 showErr("读写文件异常:" + e.getMessage());
           	 return;
            }
            
            // A body that ends early starts another round from the new file length, as a nested
            // call.
            if (total < fileLength) {
           	 download(outputFileCacheName, urlStr);
            }else {
           	 luaCallback(true);
            }
    }

    /**
     * Reads out_name, total and fileLength when the runnable runs on the GL thread, not when it is
     * queued, so a report carries the values current at that moment.
     */
    private void luaCallback(final Boolean isComp) {
		Fate.staticFate.runOnGLThread(new Runnable() {
			public void run() {
				JSONObject obj = new JSONObject();
				try {
					DownloadHelper loader = DownloadHelper.this;
					obj.put("name", loader.out_name);
					obj.put("current", loader.total);
					obj.put("total", loader.fileLength);
					obj.put("isComp", isComp);
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onDownloadCallback", obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
    }
    
    /**
     * Sends {"err": message} to Lua's onDownloadErr on the GL thread; the download itself just
     * returns after this.
     */
    private static void showErr(final String err) {
	    	Fate.staticFate.runOnGLThread(new Runnable() {
				public void run() {
					JSONObject obj = new JSONObject();
					try {
						obj.put("err", err);
						Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onDownloadErr", obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
    }

    /**
     * 参数使用json字符串（异步）
     */
    public static void downloadSyn(final String buff) {
		// Each call gets its own thread and DownloadHelper, so concurrent downloads don't share
		// fields. Bad JSON or a missing key is only printed, and no onDownloadErr report is sent.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject obj = new JSONObject(buff);
					String local_path = obj.getString("local_path");
					String remote_url = obj.getString("remote_url");
					new DownloadHelper().download(local_path, remote_url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	    t.start();
    }
}
