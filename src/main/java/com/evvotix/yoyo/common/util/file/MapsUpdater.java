/*
 * Keeps a cached list of map folder names found under the maps directory on storage, and supplies
 * file helpers for map data: recursive deletion, zip extraction with a containment check, and
 * directory creation. listMaps fills the shared static mapDirs list on first use through
 * scanMapDirectories and spyMaps. scanDone stops an empty result from being rescanned until reset
 * clears the list and flags. fetchMapInfo posts the token and map info to the server and, when
 * errno is 0, deletes the folders named in the remove array and logs the paths in the add array.
 * reset also cancels queued network requests tagged with logTag.
 */
package com.evvotix.yoyo.common.util.file;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.error.GzipJsonRequest;
import com.evvotix.yoyo.common.util.error.VolleyErrors;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * describe:地图文件更新的工具类
 *
 */
public class MapsUpdater {

	/**
	 * Also used as the Volley request tag, so reset cancels only requests queued under it.
	 */
	private final static String logTag = "MapsUpdateUtils";
    /**
     * Ends in a slash, so removeMaps and spyMaps callers can append a bare folder name to reach
     * that folder.
     */
    public final static String mapsDir = AppConfig2.getStoragePath() +"maps/"; //地图在SD卡中的地址

	/**
	 * Stays null until getMapDirs first creates it; reset sets it back to null.
	 */
	private static List<String> mapDirs = null;
	/**
	 * Set before the scan runs, so a scan that finds nothing is not repeated on every listMaps
	 * call.
	 */
	private static boolean scanDone = false;
	private static boolean autoScan = true;

	/**
	 * Creates the list lazily, so callers never receive null.
	 */
	private static List<String> getMapDirs(){
		if(mapDirs == null) mapDirs = new ArrayList<String>();
		return mapDirs;
	}

	/**
	 * 获得地图文件列表
	 */
	public static List<String> listMaps(){
		mapDirs = getMapDirs();
		// Example: the first call with an empty list scans; if the maps folder has no subfolders,
		// later calls return the empty list without scanning again until reset.
		if(autoScan && mapDirs.size() < 1 && !scanDone) {
			scanDone = true;
			scanMapDirectories();
		}
		return mapDirs;
	}

	/**
	 * 扫描已经存在的地图文件目录
	 */
	private static void scanMapDirectories(){
		mapDirs = getMapDirs();
		spyMaps(mapsDir);
		// Joins names for the log, e.g. ["a","b"] gives "a,b", and an empty list logs "0_0".
		StringBuilder sb = new StringBuilder();
		if(mapDirs.size()>0){
			for(int i =0; i<mapDirs.size(); i++){
				sb.append(mapDirs.get(i));
				if(i+1 != mapDirs.size()) sb.append(",");
			}
		}else{
			sb.append("0_0");
		}
		Logger.info(logTag,"addDirectoryOfList is :" + sb.toString());
	}

	/**
	 * 打印地图信息
	 */
	private static synchronized void logMapFiles(JSONArray jsonArray)throws JSONException{ 
		// A null or empty array logs nothing.
		if(jsonArray!=null && jsonArray.length()>= 1){
			for(int i =0; i<jsonArray.length();i++){
				JSONObject addObject = jsonArray.getJSONObject(i); 
				Logger.info(logTag,"map_file_path " + addObject.optString("map_file_path"));
			}
		}
	}

	/**
	 * 移除多余的地图文件夹
	 */
	private static synchronized void removeMaps(JSONArray jsonArray)throws JSONException{
		if(jsonArray!=null && jsonArray.length() >= 1){
			for(int i =0; i<jsonArray.length(); i++){
				// Each element must be a String; any other type throws, and onResponse's catch
				// stops processing the rest of the response.
				String removeMapFileName = (String)jsonArray.get(i);
				// Passing true deletes the folder itself along with any .nomedia file inside it.
				clearDirectory(MapsUpdater.mapsDir + removeMapFileName, true);
			}
		}
	}



	/**
	 * 检测服务器传回来的地图信息 
	 */
	private static void fetchMapInfo(String mapInfo){

		// If a put fails, the request is still sent with whichever fields were added.
		JSONObject jstring = new JSONObject();
		try { 
			jstring.put("token", AppState.getSysToken());
			jstring.put("map_info", mapInfo);
		} catch (JSONException e1) { 
			e1.printStackTrace();
		} 
		 
		GzipJsonRequest jsRequest = new GzipJsonRequest(Request.Method.POST, AppConfig2.API_HOST + "/RunInfo/getMapInfo",
				CommonUtils.addCommonParams(jstring),new Response.Listener<JSONObject>(){

					@Override
					public void onResponse(JSONObject object) {
						try {
							// optInt returns 0 when errno is absent, so a reply without errno
							// takes the success branch.
							switch (object.optInt("errno")) {
							case 0:
								// Throws if data is missing; the exception is logged by the catch
								// below and nothing is removed.
								JSONObject ret = object.getJSONObject("data");
								if(ret.has("remove")){
									// optJSONArray yields null when remove is not an array, and
									// removeMaps ignores null.
									JSONArray removeArray = ret.optJSONArray("remove");
									removeMaps(removeArray);
								}	
								if (ret.has("add")){ 
									JSONArray addArray = ret.getJSONArray("add");
									
									logMapFiles(addArray);
								
								} 
								break;
							default:
								Logger.error(logTag, object.optString("errmsg")); 
								break;
							}
						} catch (Exception e) {
							Logger.logException(e);
						}
					}},

					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Logger.error(logTag, VolleyErrors.getErrorMessage(error)); 
						}
					});
				// Add the request to the RequestQueue.
			GlobalApplication.getInstance2().addToRequestQueue(jsRequest,logTag);

	}
    
	/**
	 * 遍历文件夹中的相应内容
	 * @param path
	 */
    private static void logFilesRecursively(String path){
    	
    	File file = new File(path);
    	if(file != null && file.exists()){
    		// listFiles returns null for a plain file or on an I/O error, so such a path logs
    		// nothing.
    		File rlist[] = file.listFiles();     	
        	if(rlist!=null && rlist.length > 0){
        		
        		for(File f:rlist){
        			if(f.isDirectory()){
        				Logger.info(logTag, "目录为:   " + f.getAbsolutePath());
        				// Recurses depth-first, so a folder's contents are logged right after the
        				// folder line.
        				logFilesRecursively(f.getAbsolutePath());
        			}
        			else{
        				Logger.info(logTag, "文件为:   " + f.getAbsolutePath());
        			}
        		}
        	}
           
    	}
    }
    
    /** 
     * 参数：rootPath 本地存储路径
     * 描述：遍历当前路径下所有的文件夹条目，收集到mapDirs
     */
	private static synchronized void spyMaps(String rootPath) {
	
		// Collects only direct subfolders and stores just the last path segment, e.g.
		// ".../maps/city1" becomes "city1".
		File file = new File(rootPath);

		if(file != null && file.exists()){
			File rlist[] = file.listFiles();     	
			if(rlist!=null && rlist.length > 0){	  
				// Appends without clearing; listMaps triggers the scan only while the list is
				// empty.
				mapDirs = getMapDirs();
				for(File f:rlist){
					if(f.isDirectory()){
						String filePath = f.getPath();//获取最底层的文件夹名
						String[] strings = filePath.split("/");
						// A path containing no "/" adds nothing.
						if(strings.length > 1){
							filePath = strings[strings.length-1];
							mapDirs.add(filePath);
						}
					}
				}  
			}
		}
	}
	
	
	/**
     * 描述：删除指定path下的所有的文件夹的所有文件,若删除自己设定为true
     * @param path 文件
     */
    public static synchronized void clearDirectory(String path, boolean deleteOwnSelf){
    	
    	// Removes the contents recursively. With deleteOwnSelf false, the folder and its top-level
    	// .nomedia file are kept; nested folders are always removed entirely.
    	File file = new File(path);
    	if(file != null && file.exists()){
    		File[] files = file.listFiles();
        	if(files!=null && files.length > 0){
        		int length = files.length;
        		for (int i = 0; i < length; i++) {
        			Logger.info(logTag, "清除文件:" + files[i].getName());
        			// Example: clearDirectory(dir, false) on dir containing .nomedia and a.png
        			// deletes only a.png.
        			if(files[i].getName().trim().equals(".nomedia") && !deleteOwnSelf){ //保留文件夹自身时不删除其中的隐藏功能文件
        				Logger.info(logTag, "不删除文件夹中的隐藏功能文件");
        			}else if(files[i].isDirectory()){
        				// Passes true, so nested folders lose their own .nomedia files and are
        				// removed as well.
        				clearDirectory(files[i].getPath(), true);
        			}else{
        				files[i].delete();
        			}
        		}
        	} 
        	if(deleteOwnSelf){
        		// File.delete fails on a folder that is not empty, so the folder stays if any
        		// child could not be deleted; the result is not checked.
        		file.delete(); 
        		Logger.info(logTag, "清除文件夹:" + file.getName());
        	}
    	}
    }
    

    
	/**
	 * 解压缩包内容到目标文件中
	 *
	 * @param zipFileName, toDirString
	 * @return error code.
	 */
	public synchronized static int unzipFile(String zipFileName, String toDirString)
			throws ZipException, IOException {
		
		File zipFile = new File(zipFileName);
		// A missing zip skips extraction and still returns 0.
		if(zipFile != null && zipFile.exists()){
			
			ZipFile zipfile = new ZipFile(zipFile);
			try {
			Enumeration<? extends ZipEntry> emu = zipfile.entries();
			
			final int size = 1024;
			int readedBytes;
			byte[] buf = new byte[size];

			while (emu.hasMoreElements()) {
				ZipEntry ze = (ZipEntry) emu.nextElement();
				try {
					// Each entry is checked before anything is written for it; a rejected entry
					// stops extraction and the zip is kept.
					checkEntryInsideDir(toDirString, ze.getName());
				} catch (IOException e) {
					zipfile.close();
					throw e;
				}
				if (ze.isDirectory()) {
					Logger.debug("upZipFile", "ze.getName() = " + ze.getName()); 
					// Plain concatenation, so toDirString must end with a separator, e.g.
					// "/a/out/" + "sub/" gives "/a/out/sub/".
					String str = toDirString+ze.getName();   
					
					
					Logger.debug("upZipFile", "str = " +str);
					File f = new File(str);
					f.mkdirs();
					continue;
				}
				
				Logger.debug("upZipFile", "ze.getName() = " + ze.getName());   
				// resolveZipEntryFile creates the parent folders first, so opening the output
				// stream does not fail on a missing folder.
				OutputStream os = new BufferedOutputStream(
						new FileOutputStream(resolveZipEntryFile(toDirString,
								ze.getName())));
				InputStream is = null;
				try {
				is = new BufferedInputStream(zipfile
						.getInputStream(ze));

				// Copies in 1024-byte chunks until read returns -1 at the end of the entry.
				while ((readedBytes = is.read(buf, 0, size)) != -1) {
					os.write(buf, 0, readedBytes);
				}

				} finally {
				if (is != null) is.close();
				os.close();
				}
			}
			
			// The zip is deleted only after every entry has been written; any exception before
			// this leaves it on disk.
			zipFile.delete();
			} finally {
			zipfile.close();
			}
		}  
		Logger.debug("upZipFile", "finish");
		return 0;
	}

	/**
	 * 确认压缩包条目解压后的位置位于目标目录之内
	 */
	private static void checkEntryInsideDir(String toDir, String entryName) throws IOException {
		// Canonical paths resolve ".." and links before the comparison.
		String basePath = new File(toDir, ".").getCanonicalPath();
		String entryPath = new File(toDir, entryName).getCanonicalPath();
		// The trailing separator keeps a sibling such as "/d/maps2" from passing as inside
		// "/d/maps".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// Example: toDir "/d/maps" with entry "../x" resolves to "/d/x", which lacks the prefix
		// "/d/maps/", so it throws.
		if (!entryPath.equals(basePath) && !entryPath.startsWith(prefix)) {
			throw new ZipException("Zip entry is outside of the target directory: " + entryName);
		}
	}

	/**
	 * 根据压缩包条目名得到目标文件，必要时创建上级目录
	 * @param toDir
	 * @param entryName
	 * @return
	 */
	public static File resolveZipEntryFile(String toDir, String entryName){
		
		// Example: "city/tiles/a.png" makes toDir/city/tiles if needed and returns
		// toDir/city/tiles/a.png; a name with no slash returns toDir/name.
		String[] strings = entryName.split("/");
		String subStr = null;
		File ret = new File(toDir);

		if(strings.length > 0){ 
			for(int i = 0; i < strings.length-1; i++){
				subStr = strings[i];
				try {
					subStr = new String(subStr.getBytes("UTF-8"),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					Logger.logException(e);
				}
				ret = new File(ret,subStr);
			}
			Logger.debug("upZipFile", "1ret = " + ret);
			// mkdirs also creates any missing levels above ret.
			if(!ret.exists()) ret.mkdirs();//不存在则创建

			subStr = strings[strings.length-1];
			try {
				subStr = new String(subStr.getBytes("UTF-8"),"UTF-8");
				Logger.debug("upZipFile", "substr = " +subStr);
			} catch (UnsupportedEncodingException e) {
				Logger.logException(e);
			}
			ret = new File(ret,subStr);
			Logger.debug("upZipFile", "2ret = " + ret);

		}
		return ret;
	}

	
	/**
	 * @param path
	 * 确保目录存在，如不存在则创建目录
	 * @return true is exist or mkdirs is success 
	 */
	public  static boolean ensureDirectory(String path){
		// Returns true when the path already exists, even if it is a plain file rather than a
		// folder.
		File file = new File(path);
		if(file!=null){
			if(file.exists()) return true;
			else {
				Logger.info("MapsUpdateUtils", "mkdirs"+ file.getAbsolutePath());
				if(file.mkdirs()){
					return true;
				} else return false;
			}
		}
		return false;
	}

	
	/**
	 * 取消未完成的请求并清空地图目录列表及状态
	 */
	public static void reset(){
		// Cancelling first keeps a pending reply from acting after the state has been cleared.
		GlobalApplication.getInstance2().cancelPendingRequests(logTag);
		if(mapDirs != null){
			mapDirs.clear();
			mapDirs = null;
		}
		// With the list null and scanDone false, the next listMaps scans the disk again.
		scanDone = false;
		autoScan = true;
	}
		
	
}
