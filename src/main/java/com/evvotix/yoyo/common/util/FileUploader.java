/*
 * Uploads local files or photos to the server's /Upload/UploadFile endpoint as one signed
 * multipart POST, alongside static helpers for text decoding, asset and log reading, size
 * formatting and file checks. uploadPhotos checks the network, then runs postFiles on a worker
 * thread. postFiles builds the body through buildEntity, which turns each path into a part through
 * prepareFileBody or prepareImageBody. The one-element status array is shared along that chain and
 * collects an error code: 1 empty file, 2 over 512K, 3 I/O or encoding error, 4 connect timeout, 5
 * server or parse failure. The result comes back through the Handler created on the calling
 * thread, which hands the UploadCallback a JSON object with errno and data.
 */
package com.evvotix.yoyo.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.util.bitmap.BitmapUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader {
	private static final String TAG = Class.class.getSimpleName();
	/**
	 * Shared generator for the random "sk" value signed in every upload request.
	 */
	private static Random random = new Random();
	/**
	 * Handler of the most recent uploadPhotos call; it is set to null once the result message has
	 * been sent.
	 */
	private Handler uploadHandler;

	/**
	 * 判断是不是UTF8编码;
	 * @param str 
	 * @return true表示是UTF8,否则不是,需要进行编码
	 */
	private static boolean isUtf8(String str) {
	        // Re-encoding as ISO-8859-1 turns each char of a string that was mis-decoded one byte
	        // per char back into its original byte, so the byte pattern can be tested.
	        byte[] data = null;
			try {
				data = str.getBytes("iso-8859-1");
			} catch (UnsupportedEncodingException e) {
				return true;
			}
	        return isValidUtf8(data, data.length);
	}
	
	/**
	 * Walks the bytes as signed values: 0..127 is a single ASCII byte; a lead byte from -64 to -3
	 * (0xC0..0xFD) needs 1 to 5 continuation bytes below -64 (0x80..0xBF); any other negative byte
	 * fails. Example: C3 A9 is -61, -87, so exp is 1, -87 passes, and i advances by 2.
	 */
	private static boolean isValidUtf8(byte[] data, int len) {
        int exp = 0;

        int i = 0;
        int num = 0;

        for (i = 0; i < data.length && num < len; ++num) {
            if (data[i] < 0) {
                int j;

                if (data[i] >= -64 && data[i] <= -3) {
                    if (data[i] >= -4)
                        exp = 5;
                    else if (data[i] >= -8)
                        exp = 4;
                    else if (data[i] >= -16)
                        exp = 3;
                    else if (data[i] >= -32)
                        exp = 2;
                    else {
                        exp = 1;
                    }
                } else {
                    return false;
                }

                // A multi-byte sequence cut off by the end of the array is rejected.
                if (i + 1 + exp > data.length)
                    return false;

                for (j = 0; j < exp; ++j) {
                    if (data[i + 1 + j] >= -64)
                        return false;
                }

                i += 1 + j;
            } else {
                ++i;
            }
        }

        return true;
    }

	/**
	 * 非UTF8编码的文本按GBK重新解码
	 */
	public static String decodeText(String name) {
		// Null input gives a placeholder name, not null.
		if (name == null)
			return "unknown file";

		boolean isUtf8 = isUtf8(name);

		byte[] data = null;
		try {
			data = name.getBytes("iso-8859-1");
			// When the raw bytes are not a valid UTF-8 pattern, they are read again as GBK;
			// otherwise the input string is returned unchanged.
			if (!isUtf8)
				name = new String(data, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return name;
	}
	
	
	/**
	 * Line breaks are dropped, so the lines are joined directly. On any error the text read so
	 * far, possibly "", is returned.
	 */
	public static String readAssetText(Context context, String fileName){
		String result="";
		BufferedReader bufReader = null;
		try{
			InputStreamReader inputReader = new InputStreamReader( context.getResources().getAssets().open(fileName) );
	        bufReader = new BufferedReader(inputReader);
	        String line="";
	        while((line = bufReader.readLine()) != null){
	        	result+=line;
	        }
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(bufReader != null)
					bufReader.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 判断文件在根目录是否存在
	 * 
	 * @param fileOrDir
	 *            文件名
	 */
	public static boolean existsInRootDir(String fileOrDir) {
		boolean isExist = false;
		String dirPath = AppConfig2.getStoragePath();
		try {
			File f = new File(dirPath);
			if (f.exists()) {// 判断目录是否存在
				if (f.isDirectory()) {// 判断是否是目录
					// The name is appended to the storage path with no separator added. The result
					// is true only when the storage directory exists and the entry is a regular
					// file.
					File file = new File(dirPath + fileOrDir);
					if (file.exists()) {// 判断文件是否存在
						if (file.isFile()) {
							// 文件存在返回true
							isExist = true;
						}
					}
				}
			}
		} catch (SecurityException ex) {
			Logger.error(TAG, ex.toString());
		}
		return isExist;
	}
	
	/**
	 * 读取文件内容
	 * @param isBoo 为true时只读取后半部分,并跳过最后一行
	 */
	public static String readLogFile(Context context,File file,boolean isBoo){
		StringBuilder buff = new StringBuilder();
		BufferedReader reader = null;  
		String lines = "";
		int count = 0;
		// The file is read twice, once here to count its lines and once below to collect them.
		int flagLine = countLines(context,file);//文件总行数
		try {
			reader = new BufferedReader(new FileReader(file));  
            while((lines = reader.readLine()) != null) {
            	count++;
            	if(isBoo){
            		if(count>=flagLine/2 && !(count == flagLine)){
            			buff.append(lines+"<br>");
            		}
        		}else{
        			buff.append(lines+"<br>");
        		}
            }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
            try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		Logger.verbose(TAG, "上传日志的内容:"+buff.toString());
		return buff.toString();
	}
	
	/**
	 * 计算文件行数
	 */
	private static int countLines(Context context,File file){
		BufferedReader reader  = null;
		String lines = "";
		int count  = 0;
		try {
			reader = new BufferedReader(new FileReader(file));  
            while((lines = reader.readLine()) != null) {
            	count++;
            }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
            try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		return count;
	}
	
	/**
	 * 格式化为B、K、M、G单位
	 */
	public static String formatSize(long length) {
		// Two decimals at the largest unit below which the value falls, e.g. 1536 gives "1.50K"
		// and 500 gives "500.00B".
		DecimalFormat df = new DecimalFormat("0.00");
		
		if (length < 1024) 
			return  df.format(((double) length)) + "B";
		else if (length < 1024 * 1024)
			return  df.format(((double) length / 1024)) + "K";
		else if (length < 1024 * 1024 * 1024)
			return  df.format(((double) length / (1024 * 1024))) + "M";
		else 
			return  df.format(((double) length / (1024 * 1024 * 1024)))+"G";
	}
	
	/**
	 * Called on the Handler's thread with {"errno":n,"data":[...]}; data holds the server's data
	 * string only on success.
	 */
	public interface UploadCallback {
		public void onResult(JSONObject result);
	}

	/**
	 * Uploads as images (asFile false), optionally cropped to a square.
	 */
	public void uploadPhotos(Context context, ArrayList<String> paths, boolean fixSquareSize,
			UploadCallback callback) {
		uploadPhotos(context, paths, false, fixSquareSize, callback);
	}

	/**
	 * Uploads the paths as raw files: 512K limit, amr or zip content type.
	 */
	public void uploadPhotos(Context context, ArrayList<String> pathList, UploadCallback callback) {
		uploadPhotos(context, pathList, true, false, callback);
	}

	/**
	 * paths must hold at least one entry, because paths.get(0) is read at once. The no-argument
	 * Handler binds to the calling thread's Looper, so this must be called from a thread that has
	 * one.
	 */
	public void uploadPhotos(final Context context, final ArrayList<String> paths, final boolean asFile,
			final boolean fixSquareSize, final UploadCallback callback) {
		boolean net = CommonUtils.isNetworkConnected(context);
		Logger.info(TAG, "uploadPhotos:" + paths.get(0));

		uploadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					try {
						if (callback != null)
							callback.onResult(new JSONObject(msg.obj.toString()));
					} catch (Exception e) {
						Logger.error(TAG, e.toString());
					}
					break;
				}
			}
		};

		// 无网络时直接回调离线错误
		if (!net) {
			// Offline gives errno 1 with an error string as data, delivered through the same
			// Handler path as a normal result.
			Message message = uploadHandler.obtainMessage(0, "{\"errno\":1,\"data\":\"Http.post:"
					+ context.getString(R.string.http_error_offline) + "\"}");
			uploadHandler.sendMessage(message);
			uploadHandler = null;
			return;
		}

		// The worker keeps its own reference, so it posts to this call's Handler even if a later
		// call reassigns the field.
		final Handler handler = uploadHandler;
		new Thread("YOYO.UploadThread") {
			@Override
			public void run() {
				String data = "";
				JSONArray result = null;
				int[] status = { 0 };
				try {
					data = postFiles(paths, asFile, fixSquareSize, status);
					// Any non-zero status yields an empty data array. Success with empty data also
					// gives an empty array.
					switch (status[0]) {
					case 0:
						result = new JSONArray();
						if (!TextUtils.isEmpty(data)) {
							result.put(data);
						}
						break;
					default:
						result = new JSONArray();
						break;
					}
				} catch (Exception e) {
					// Unexpected failures are reported as status 5.
					status[0] = 5;
					result = new JSONArray();
					Logger.logException(e);
				}
				if (handler != null) {
					Message message = handler.obtainMessage(0, "{\"errno\":" + status[0] + ",\"data\":"
							+ result.toString() + "}");
					handler.sendMessage(message);
					uploadHandler = null;
				}
			}
		}.start();
	}

	private String postFiles(ArrayList<String> paths, boolean asFile, boolean fixSquareSize, int[] status) {
		String result = "";
		String data = null;
		HttpClient httpClient = new DefaultHttpClient();
		// The timestamp query parameter makes each request URL distinct.
		HttpPost httpPost = new HttpPost(AppConfig2.baseUrl + "/Upload/UploadFile?r=" + (System.currentTimeMillis()));
		MultipartEntity entity = null;
		try {
			entity = buildEntity(paths, asFile, fixSquareSize, status);
			if (entity == null) {
				return data;
			}
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			Logger.logException(e);
			// Encoding failure while building the parts is reported as status 3, and the request
			// is not sent.
			status[0] = 3;
			return data;
		}
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// A non-200 reply leaves result empty, which below becomes status 5 unless an earlier
			// code is already set.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ConnectTimeoutException e) {
			Logger.logException(e);
			status[0] = 4;
			return data;
		} catch (IOException e) {
			Logger.logException(e);
			status[0] = 3;
			return data;
		} finally {
			// The client is created per call, so its connection manager is shut down whether the
			// request succeeded or failed.
			httpClient.getConnectionManager().shutdown();
		}

		try {
			if (result.length() > 0) {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.optInt("errno");
				// Server errno 0 resets status to 0 even if a part was skipped earlier. A server
				// error keeps any earlier non-zero code and otherwise sets 5.
				if (code == 0) {
					status[0] = 0;
					data = jsonObject.optString("data");
				} else if (status[0] == 0) {
					status[0] = 5;
				}
			} else if (status[0] == 0) {
				status[0] = 5;
			}
		} catch (JSONException e) {
			status[0] = 5;
			Logger.logException(e);
		} finally {
			// Temp copies made by prepareImageBody are removed by recomputing each path's temp
			// name; deleteFile ignores paths that do not exist.
			for (int i = 0; i < paths.size(); i++) {
				deleteFile(getTempPath(paths.get(i)));
			}
		}
		return data;
	}

	private MultipartEntity buildEntity(ArrayList<String> paths, boolean asFile, boolean fixSquareSize, int[] status)
			throws UnsupportedEncodingException {
		MultipartEntity result = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		result.addPart("os", new StringBody("android"));
		result.addPart("token", new StringBody(AppState.getSysToken()));

		StringBuilder sign = new StringBuilder();
		// sk is in 100000..999998; t is in seconds.
		int randNum = 100000 + random.nextInt(899999);
		long timestamp = System.currentTimeMillis() / 1000;
		// The signed string is the key/value pairs os, sk, t, token and v concatenated in that
		// order, followed by the sign key, then MD5-hashed. The part values added below must match
		// these.
		sign.append("osandroid");
		sign.append("sk" + randNum);
		sign.append("t" + timestamp);
		sign.append("token" + AppState.getSysToken());
		sign.append("v" + AppConfig2.getVersionName());
		sign.append(AppState.getSignKey());
		Logger.info(TAG, "sign:" + CommonUtils.md5(sign.toString()));

		result.addPart("t", new StringBody("" + timestamp));
		result.addPart("sk", new StringBody("" + randNum));
		result.addPart("sign", new StringBody(CommonUtils.md5(sign.toString())));
		result.addPart("chn", new StringBody(AppConfig2.getChannel()));
		result.addPart("v", new StringBody("" + AppConfig2.getVersionName()));

		int size = paths.size();
		// Several paths use indexed names file[0], file[1] and so on. A skipped path leaves a gap
		// in the indexes. A single path is sent as "file".
		if (size > 1) {
			for (int i = 0; i < size; i++) {
				FileBody bin = null;
				if (asFile) {
					bin = prepareFileBody(paths.get(i), status);
				} else {
					bin = prepareImageBody(paths.get(i), fixSquareSize, status);
				}
				if (bin != null) {
					result.addPart("file[" + i + "]", bin);
				}
			}
		} else {
			FileBody bin = null;
			if (asFile) {
				bin = prepareFileBody(paths.get(0), status);
			} else {
				bin = prepareImageBody(paths.get(0), fixSquareSize, status);
			}
			if (bin != null)
				result.addPart("file", bin);
		}
		return result;
	}

	private FileBody prepareFileBody(String path, int[] status) {
		FileBody result = null;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			// A zero length, which also covers a missing file, sets status 1 and sends no part.
			if (file.length() == 0) {
				status[0] = 1;
			} else {
				// Size is rounded down to whole KB, so 524800 bytes (512K) passes and 525312 bytes
				// (513K) sets status 2.
				long fileSize = file.length() / 1024;
				if (fileSize > 512) { // 最大512K
					status[0] = 2;
				} else {
					// Anything but .amr is labelled as zip.
					String contentType = getExtension(path).equals("amr") ? "audio/amr" : "application/zip";
					result = new FileBody(file, contentType);
				}
			}
		}
		return result;
	}

	private FileBody prepareImageBody(String path, boolean fixSquareSize, int[] status) {
		FileBody result = null;
		if (!TextUtils.isEmpty(path)) {
			String contentType = "image/jpeg";
			File oldF = null;
			File newF = null;
			try {
				oldF = new File(path);
				// An empty or missing file sets status 1 and sends no part.
				if (oldF.length() == 0) {
					status[0] = 1;
					return null;
				} else {
					long fileSize = oldF.length();
					Bitmap resourceBitmap = BitmapUtils.decodeFile(oldF);
					Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
					// The format follows the extension: jpg or jpeg gives JPEG, png gives PNG, and
					// any other extension gives JPEG with image/jpeg.
					if (getExtension(path).equals("jpg") || getExtension(path).equals("jpeg")) {
						format = Bitmap.CompressFormat.JPEG;
						contentType = "image/jpeg";
					} else if (getExtension(path).equals("png")) {
						format = Bitmap.CompressFormat.PNG;
						contentType = "image/png";
					}
					// 图片变形
					boolean changed = false;
					if (fixSquareSize && resourceBitmap.getWidth() != resourceBitmap.getHeight()) {
						// 如果长宽不相等,就进行裁剪
						resourceBitmap = BitmapUtils.cropSquare(resourceBitmap);
						if (resourceBitmap == null)
							return null;
						changed = true;
					}
					// Images at or over the maximum width are scaled to that width, keeping the
					// aspect ratio in integer math. With a 1080 limit, 2160x1440 becomes 1080x720.
					if (resourceBitmap.getWidth() >= AppConfig2.getMaxImageWidth()) {
						resourceBitmap = BitmapUtils.scale(resourceBitmap, AppConfig2.getMaxImageWidth(),
								AppConfig2.getMaxImageWidth() * resourceBitmap.getHeight() / resourceBitmap.getWidth());
						changed = true;
					}

					// 根据exif的旋转角度旋转
					int rotation = BitmapUtils.readExifRotation(path);
					if (rotation != 0) {
						resourceBitmap = BitmapUtils.rotateAndRecycle(resourceBitmap, rotation);
					}

					// Sources over 512K are re-encoded under that limit into the temp file;
					// smaller ones are written at quality 100 only if cropping or scaling altered
					// them. In every other case the original file is sent.
					if (fileSize / 1024 > 512) { // 如果文件大于512k，保存到临时文件
						String tmpPath = getTempPath(path);
						File tmpDir = new File(AppConfig2.getStoragePath() + "temp_tmp/");
						if (!tmpDir.exists())
							tmpDir.mkdirs();
						saveCompressed(format, resourceBitmap, tmpPath);
						newF = new File(tmpPath);
					} else if (changed) {
						String tmpPath = getTempPath(path);
						File tmpDir = new File(AppConfig2.getStoragePath() + "temp_tmp/");
						if (!tmpDir.exists())
							tmpDir.mkdirs();
						newF = new File(tmpPath);
						newF.createNewFile();
						FileOutputStream out = new FileOutputStream(tmpPath, false);
						resourceBitmap.compress(format, 100, out);
						out.close();
					}

					// The part refers to a file, not the bitmap, so the bitmap can be freed here.
					if (!resourceBitmap.isRecycled())
						resourceBitmap.recycle();
				}
			} catch (IOException e) {
				// On an I/O error, status 3 is set and the part still uses the temp file if it was
				// created, or the original otherwise.
				status[0] = 3;
			}
			result = new FileBody(newF != null ? newF : oldF, contentType);
		}
		return result;
	}

	/**
	 * A given source path always maps to the same temp name, which lets postFiles find and delete
	 * it.
	 */
	private String getTempPath(String path) {
		return AppConfig2.getStoragePath() + "temp_tmp/" + CommonUtils.md5(path) + "." + getExtension(path);
	}

	public static void deleteFile(String path) {
		try {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Lower-cased text after the last dot, e.g. "a/B.JPG" gives "jpg". With no dot, the whole path
	 * is returned lower-cased. Null or empty input is returned as is.
	 */
	public static String getExtension(String path) {
		return !TextUtils.isEmpty(path) ? path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase() : path;
	}

	private void saveCompressed(Bitmap.CompressFormat format, Bitmap bitmap, String tmpPath) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encoding starts at quality 100, then drops by 5 from 95 down to 0 while the output is
		// still over 512K. The last attempt is written even if it is still too large. Android
		// ignores quality for PNG, so PNG output does not shrink.
		bitmap.compress(format, 100, baos);
		int options = 95;
		while (baos.toByteArray().length / 1024 > 512 && options >= 0) { // 循环判断如果压缩后图片是否大于512kb,大于继续压缩
			baos.reset();
			bitmap.compress(format, options, baos);
			options -= 5;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tmpPath);
			baos.writeTo(out);
		} catch (IOException e) {
			Logger.logException(e);
			// The exception is rethrown so that prepareImageBody records status 3.
			throw e;
		} finally {
			try {
				if (out != null)
					out.close();
				baos.flush();
				baos.close();
			} catch (IOException e) {
				Logger.logException(e);
			}
		}
	}

	public static boolean isFileNonEmpty(String path) {
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			// More than one byte is required, so a 1-byte file returns false.
			if (file.exists() && file.length() > 1)
				return true;
		}
		return false;
	}
}
