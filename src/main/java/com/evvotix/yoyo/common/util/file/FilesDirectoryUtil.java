/*
 * Static helpers for files on Android: deleting, trimming and sizing folders, reading and writing
 * bytes or text, copying bundled assets out to disk, and downloading a URL to a file. Callers pass
 * plain paths or File objects, and the methods share no state beyond the mutable base directory.
 * Writes made through saveBytes go to a folder on external storage when it is mounted and to the
 * app's private files folder otherwise, and writeBytesToFile creates any missing parent folders
 * first. Most methods catch I/O errors, print or log them, and signal failure by returning null,
 * false, an empty string or nothing.
 */
package com.evvotix.yoyo.common.util.file;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.common.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public class FilesDirectoryUtil {

	private static final String TAG = "FilesDirectoryUtil";
	
	//默认放在扩展目录
	private static String baseDir = AppConfig2.getStoragePath();
	
	public static void setBaseDir(String baseDir) {
		FilesDirectoryUtil.baseDir = baseDir;
	}
	
	public static String getBaseDir() {
		return baseDir;
	}
	
	/**
	 * 扩展目录是否可用
	 * 
	 * */
	public static final boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	
	
	/**
	 * 清除目录中的文件
	 * **/
	public static void clearDirectory(String directoryString){
		
		File file= new File(directoryString);

		// listFiles yields null for a missing path or a non-directory, so such input just does
		// nothing; only direct entries are visited, not their contents.
		File contentFiles[] = file.listFiles();
		if (contentFiles != null) {
			for (File oneFile : contentFiles) {
				Logger.info(TAG, ""+oneFile.getName());

				// 如果文件夹中的文件为隐藏功能文件则不删除
				if (oneFile.getName().trim().equals(".nomedia")) {
					Logger.info(TAG, "不删除文件夹中的隐藏功能文件");
				} else {
					oneFile.delete();
				}
			}
		}
	}

	/**
	 * Gives the same answer as isExternalStorageMounted; the context argument is not read.
	 */
	public static boolean isStorageAvailable(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		return false;
	}

	public static void deletePath(String pathStr, boolean deleteFolder) {
		File file = new File(pathStr);
		deleteFile(file, deleteFolder);
	}

	public static void deleteFile(File file, boolean deleteFolder) {
		if (file.exists()) {
			// A plain file, or an empty folder when deleteFolder is set, is removed at once;
			// everything else falls through to clearing its children.
			if (file.isFile() || (file.list().length == 0 && deleteFolder)) {
				file.delete();
			} else {
				// 如果文件是目录,先删除文件夹里面的文件及自文件夹
				File[] files = file.listFiles();
				for (File sonFile : files) {
					// Children are always removed with deleteFolder true, so with deleteFolder
					// false the top folder ends up empty but still exists.
					deleteFile(sonFile, true);
					sonFile.delete();
				}
				// 删除文件夹
				if (file.exists() && deleteFolder) {
					file.delete();
				}
			}
		}
	}

	public static String downloadFile(String urlStr, String filePath,
			boolean replaceSame) {
		if (urlStr == null || filePath == null || "".equals(filePath)
				|| "".equals(urlStr)) {
			return null;
		}
		// With replaceSame false, an existing non-empty file is taken as already downloaded and
		// its path is returned with no network request.
		if (!replaceSame) {
			File oldFile = new File(filePath);
			if (oldFile.exists() && oldFile.length() > 0) {
				Logger.info(TAG, "本文件已存在");
				return filePath;
			}
		}
		Logger.info(TAG, "本文件不存在 加载...");

		InputStream input = null;
		OutputStream output = null;
		BufferedInputStream bufferedInput = null;
		File newFile = new File(filePath);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
			// Only the connect timeout is set, at 5000 ms; how long reads may wait is left to the
			// client's defaults.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet getMethod = new HttpGet(urlStr);
			getMethod.setParams(httpParameters);
			HttpResponse httpResponse = httpClient.execute(getMethod);
			// Any status other than 200 returns null before the target file is opened, so an
			// existing file is not overwritten in that case.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			HttpEntity entity = httpResponse.getEntity();
			input = entity.getContent();
			bufferedInput = new BufferedInputStream(input);
			output = new FileOutputStream(newFile);
			byte[] buffer = new byte[4 * 1024];
			int len = 0;
			while ((len = bufferedInput.read(buffer)) > 0) {
				output.write(buffer, 0, len);
				output.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A partly written file is deleted on an I/O error, so a later call with replaceSame
			// false will not mistake it for a finished download.
			if (newFile.exists()) {
				newFile.delete();
			}
			return null;
		} finally {

			try {
				if (output != null) {
					output.close();
				}
				if (bufferedInput != null) {
					bufferedInput.close();
				}
				if (input != null)
					input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return filePath;
	}

	public static long getAvailableExternalSize() {
			StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			// Both counts are longs, so the product does not overflow int; for example 1,000,000
			// free blocks of 4096 bytes give 4,096,000,000.
			return availCount * blockSize;
	}

	public static boolean isNonEmptyFile(String file) {
		File f = new File(file);
		return f.exists() && f.length() > 0;
	}

	/**
	 * Deletes entries of the folder that are older than the given number of days, and also every
	 * entry beyond the newest 500.
	 */
	public static void trimOldFiles(String path, int days) {
		final long DAY = 24 * 60 * 60 * 1000;
		final long agoDay = DAY * days;

		File currentDir = new File(path);
		File[] file = currentDir.listFiles();
		if (file != null) {

			final int dirCount = file.length;
			final long now = System.currentTimeMillis();
			// Sorting oldest first makes the index condition below drop the oldest surplus: with
			// 600 entries, indexes 0 to 99 satisfy i + 500 < 600 and are deleted whatever their
			// age.
			Arrays.sort(file, new FileTimeComparator());
			for (int i = 0; i < dirCount; i++) {
				// 跳过隐藏文件
				if (file[i].getName().equals(".nomedia")) {
					continue;
				}
				if (now - file[i].lastModified() > agoDay || i + 500 < dirCount) {
					file[i].delete();
				}
			}
		}
	}

	/**
	 * Orders files by last-modified time in ascending order, so the oldest comes first.
	 */
	private static class FileTimeComparator implements Comparator {

		@Override
		public int compare(Object raw1, Object raw2) {
			return compareByLastModified((File) raw1, (File) raw2);
		}

		public int compareByLastModified(File file1, File file2) {
			if (file1.lastModified() > file2.lastModified()) {
				return 1;
			} else if (file1.lastModified() == file2.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	public static void writeStreamToFile(String file, InputStream is) {
		try {
			File f = new File(file);
			if (!f.exists()) {
				Logger.info(TAG, "!exists " + file);
				// FileOutputStream would create the file anyway; the explicit creation only adds
				// the log line; the parent folder must already exist.
				f.createNewFile();
			}
			// The input stream is read to its end but left open, so the caller still owns and must
			// close it.
			OutputStream os = new FileOutputStream(f);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.flush();
			os.close();
			Logger.info(TAG, "save " + file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final String getFilePath(Context context, String file) {
		if (file == null || file.length() == 0) {
			return null;
		} else {
			// getFileStreamPath resolves the name inside the app's private files folder, whether
			// or not the file exists yet.
			return context.getFileStreamPath(file).getAbsolutePath();
		}
	}	

	public static final void saveBytes(Context context, byte[] data, String file) {
		// The external path is non-null only when the name is non-empty and external storage is
		// mounted, so the private folder is the fallback.
		final String bilinPath = getBilinFilesPath(file);

		if (bilinPath != null) {
			writeBytesToFile(data, bilinPath);
		} else {
			writeBytesToFile(data, getFilePath(context, file));
		}
	}

	public static final byte[] readFileBytes(String path) {
		if (path != null) {
			File fn = new File(path);
			if (fn.exists()) {
				FileInputStream in = null;
				try {
					in = new FileInputStream(fn);
					// available() is taken as the file length; the loop then reads until the
					// buffer is full or read returns 0 or -1, so a short read is retried.
					final int len = in.available();
					if (len > 0) {
						final byte[] ret = new byte[len];
						int rd = 0;
						int srd = 0;
						while ((rd = in.read(ret, srd, len - srd)) > 0) {
							srd += rd;
						}
						// Null comes back for a null path, a missing file, an empty file or an I/O
						// error.
						return ret;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return null;
	}

	private static String readStreamToString(InputStream is) {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		try {
			// On an I/O error the bytes read so far are still returned; the text is decoded with
			// the platform default charset.
			for (int r = 0; ((r = is.read(buff)) != -1);) {
				output.write(buff, 0, r);
			}
			is.close();
			output.close();
		} catch (IOException e) {
		}
		return output.toString();
	}

	/**
	 * 判断Asset文件夹内是否含有指定文件
	 * @param context
	 * @param fileName 指定文件名
	 * @return 存在true, 不存在false
	 */
	public static boolean isAssetExists(Context context, String fileName) {
		boolean bRet = false;
		try {
			// Only names at the asset root are listed, so a name containing a folder path never
			// matches.
			String[] fileNames = context.getAssets().list("");
			for(String str:fileNames){
				if(str.equals(fileName)){
					return true;
				}
			}
		} catch (IOException e) {
			  e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * 判断私有Files文件夹是否存在某个文件
	 * @param context
	 * @param name
	 * @return boolean
	 */
	public static boolean isFileInFilesDir(Context context,String name) {
		boolean b = false;
		String[] fns = context.getFilesDir().list();
		for(String fileName : fns){
			if(fileName.equals(name)){
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * 将Assets中的文件拷贝到指定目录
	 * @param context Context
	 * @param oldPath F:String  文件路径
	 * @param newPath T:String  文件的父目录
	 */
	public static boolean copyAsset(Context context, String oldPath, String newPath) { 
	    boolean b = false;
	    try { 
	        InputStream is = context.getAssets().open(oldPath);
	        // The asset's relative path is appended to the target folder, so an asset in a
	        // subfolder needs that subfolder to exist under newPath; copyAssetDir creates it
	        // before copying.
	        FileOutputStream fos = new FileOutputStream(newPath + File.separator + oldPath);
	        byte[] buffer = new byte[1024 * 10]; 
	        int byteCount=0; 
	        while ((byteCount = is.read(buffer)) > 0) {//循环从输入流读取 buffer字节 
	        	fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
	        } 
	        fos.close();//关闭流 
	        is.close(); 
	        b = true;
	    } catch (IOException e) { 
	        e.printStackTrace(); 
	    }
	    return b;
	}
	
	/** 读取文件内容
	 * @param fullFileName
	 * @return
	 */
	public static String readTextFile(String fullFileName) {
		String returnValue = "";

		// A missing file throws FileNotFoundException below and yields the empty string, the same
		// as a folder does.
		File readFile = new File(fullFileName);
		if (readFile.isDirectory()) {
			Logger.info("TestFile", "The File doesn't not exist.");
		} else {
			try {
				InputStream instream = new FileInputStream(readFile);
				if (instream != null) {
					InputStreamReader inputreader = new InputStreamReader(
							instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line = "";
					// 分行读取
					while ((line = buffreader.readLine()) != null) {
						// Every line, the last one included, gets a trailing newline, so a
						// two-line file comes back as "a\nb\n" whatever its original line endings.
						returnValue = returnValue + line + "\n";
					}
					instream.close();
				}
			} catch (FileNotFoundException e) {
				Logger.info("TestFile", "The File doesn't not exist.");
			} catch (IOException e) {
				Logger.info("TestFile", e.getMessage());
			}
		}
		return returnValue;
	}
	
	/** 清空文件内容
	 * @param fullFileName
	 */
	public static final void clearFileContent(String fullFileName) {
		File file = new File(fullFileName);
		if(file.exists() && file.isFile()){
			try {
				// Opening a FileWriter without append already truncates the file to zero length;
				// the empty write adds nothing to that.
				FileWriter fw = new FileWriter(file);
				fw.write("");
				fw.flush();
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从assets读入文件为字符串
	 * @param context
	 * @param assetName
	 * @return 实际读取的数据
	 */
	public static String readAssetAsString(Context context, String assetName) {
		String data = null;
	    final AssetManager am = context.getAssets();
	    InputStream is = null;
	    try {
	      is = am.open(assetName);
	      data = readStreamToString(is);
	    } catch (IOException e) {
	    } catch (OutOfMemoryError oom) {
	    } finally {
	    	if (is != null) {
		      try {
		        is.close();
		      } catch (IOException e) {
		      }
		    }
	    }
	    return data;
	}

	/**
	 * 复制assets目录到指定目录
	 * @param context
	 * @param assetName
	 * @param distDir
	 */
	public static void copyAssetDir(Context context, String assetName, String distDir) { 
	    try { 
	        File file = new File(distDir + File.separator + assetName);
	        // The matching folder is created under distDir first, so copyAsset can write this
	        // folder's files into it.
	        if (!file.exists() && !file.isDirectory()) {
	            file.mkdirs();
	        }
	        String[] fileNames = context.getAssets().list(assetName);//获取assets目录下的所有文件及目录名
	        for (String childName : fileNames) { 
	            String childFilePath = assetName + File.separator + childName; 
	            try {
	            	// Opening an asset succeeds for files and throws for folders, so the catch
	            	// branch recurses into subfolders; any other failure to open also takes that
	            	// path.
	            	context.getAssets().open(childFilePath).close();
	            	copyAsset(context, childFilePath, distDir);
	            } catch(Exception e) {
	            	copyAssetDir(context, childFilePath, distDir);
	            }
	        } 
	    } catch (IOException e) { 
	        e.printStackTrace(); 
	    } 
	}

	public static final void writeBytesToFile(byte[] data, String file) {
		// force true makes createFileIfMissing build missing parent folders and an empty file
		// before it is written.
		File fn = createFileIfMissing(file, true);
		if (fn != null && fn.exists()) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(fn);
				out.write(data);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private static final void makeDirs(String dir) {
		File f = new File(dir);
		if (!f.exists()) {
			// Ancestors are created first by recursion, so each mkdir call only has to make one
			// level.
			makeDirs(f.getParent());
			f.mkdir();
		}
	}

	/**
	 * Returns the File, creating it and its parents when absent and force is set; returns null
	 * when absent without force or when creation fails.
	 */
	private static final File createFileIfMissing(String name, boolean force) {
		File f = new File(name);
		if (!f.exists()) {
			if (!force) {
				return null;
			}
			makeDirs(f.getParent());
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return f;
	}

	public static final String getBilinFilesPath(String file) {
		if (file != null && file.length() != 0 && isExternalStorageMounted()) {
			// The external location is the bilin/files folder under the external storage root,
			// with the given name appended unchanged.
			return Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "bilin" + File.separator + "files" + File.separator + file;
		} else {
			return null;
		}
	}

	/**
	 * 获取文件流的大小
	 * 返回0表示尚未创建
	 */
	public static long getAvailableBytes(File file) throws Exception {

		long size = 0;

		if (file.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(file);
			// available() on a freshly opened file stream is used as the file size; a missing file
			// is created empty and 0 is returned.
			size = fis.available();
		} else {
			file.createNewFile();
			System.out.println("");
		}
		return size;
	}

	/**
	 * 返回目录下所有子文件夹的路径，目录不存在时创建该目录
	 */
	public static List<String> listSubDirectories(String pathName)
			throws Exception {
		List<String> dirSet = new ArrayList<String>();

		// 判断参数是否有效
		if (pathName == null || pathName.equals("")
				|| !pathName.contains("")) {
			return dirSet;
		}

		File file = new File(pathName);

		// 判断文件是否存在
		if (file.exists()) {
			File[] files = file.listFiles();
			for (File f : files) {
				if (f.isDirectory()) {
					dirSet.add(f.getPath());
				}
			}
		} else {
			// A missing folder is created, with its parents, and an empty list is returned.
			makeDirs(pathName);
		}
		return dirSet;
	}

	/**
	 * 取得文件夹大小
	 * @param f
	 * @return
	 * @throws Exception
	 */
	public static long getFolderSize(File f) throws Exception {
		long size = 0;
		File[] flist = f.listFiles();
		// Sizes are summed from regular files only, recursing into each subfolder; folders add no
		// size of their own.
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFolderSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	/**
	 * 转换文件大小,小于1024返回空字符串
	 * @param fileS
	 * @return
	 * 
	 */
	public static String formatSizeDouble(double fileS) {// 转换文件大小
		String fileSizeString = "";
		// Values under 1024 return an empty string; larger ones are divided by the matching power
		// of 1024 and rounded half-up to two places with no unit, so 1536 gives "1.50".
		if (fileS < 1024) {
			return fileSizeString;
		} else if (fileS < 1048576) {
			fileSizeString = new BigDecimal(Double.toString(fileS / 1024))
							.setScale(2, BigDecimal.ROUND_HALF_UP)
							.toPlainString() + "";
			return fileSizeString;
		} else if (fileS < 1073741824) {
			fileSizeString = new BigDecimal(Double.toString(fileS / 1048576))
							.setScale(2, BigDecimal.ROUND_HALF_UP)
							.toPlainString() + "";
			return fileSizeString;
		} else if (fileS < 1099511627776L) {
			fileSizeString = new BigDecimal(Double.toString(fileS / 1073741824))
							.setScale(2, BigDecimal.ROUND_HALF_UP)
							.toPlainString() + "";
			return fileSizeString;
		} else {
			fileSizeString = new BigDecimal(fileS / 1099511627776L)
							.setScale(2, BigDecimal.ROUND_HALF_UP)
							.toPlainString() + "";
			return fileSizeString;
		}
	}
	

	/**
	 * 转换文件大小
	 * @param fileS
	 * @return
	 */
	public static String formatSizeLong(long fileS) {
		 // The pattern always shows two decimals and no leading zero below 1, so 500 gives
		 // "500.00", 1536 gives "1.50" and 0 gives ".00"; no unit is appended.
		 DecimalFormat df = new DecimalFormat("#.00");
		 String fileSizeString = "";
		 if (fileS < 1024) {
		  fileSizeString = df.format((double) fileS) + "";
		 } else if (fileS < 1048576) {
		  fileSizeString = df.format((double) fileS / 1024) + "";
		 } else if (fileS < 1073741824) {
		  fileSizeString = df.format((double) fileS / 1048576) + "";
		 } else {
		  fileSizeString = df.format((double) fileS / 1073741824) + "";
		 }
		 return fileSizeString;
	}
	
	/**
	 * 递归查询文件夹中文件个数
	 * @param f
	 * @return
	 */
	public static long getFileCount(File f) {
		long size = 0;
		File[] flist = f.listFiles();
		// Starts with the number of direct entries, then for each subfolder adds its own count and
		// subtracts one for the folder itself, so only non-folder entries remain: 2 files plus a
		// subfolder holding 3 files gives 3 + 3 - 1 = 5.
		size = flist.length;
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileCount(flist[i]);
				size--;
			}
		}
		return size;
	}
	

}
