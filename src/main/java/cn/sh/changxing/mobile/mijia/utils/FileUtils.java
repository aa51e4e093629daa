/*
 * Static helpers that read, write, download, decode and size image and data files, keep simple
 * settings in one shared preferences file, cache JSON on disk and format chat timestamps.
 * Downloads go through getBitmapFromServer, which buffers the response with copy and decodes it;
 * writeNetToFileImage then stores the result as PNG. Local decodes all go through decodeUri,
 * usually twice: a bounds-only pass fills outWidth/outHeight, then a second pass decodes using an
 * inSampleSize derived from them. The threaded writeBitmapToFile overloads return at once and
 * signal completion by notifying a caller-supplied lock, so the caller must already be waiting on
 * it.
 */
package cn.sh.changxing.mobile.mijia.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.module.http.log.MyLogger;

import com.alibaba.fastjson.JSONArray;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class FileUtils {

    /**
     * Shared by most methods; createFolder and createFile obtain their own logger by name instead.
     */
    private static MyLogger logger = MyLogger.getLogger(FileUtils.class
            .getSimpleName());

    /**
     * 存储到配置文件中的名称
     */
    private static final String PREFER_NAME = "cx_mobile_prefer";

    /**
     * True for null, for the literal text "null" in any case, or for a string that is blank after
     * trim; for example "  " and "NULL" both count as empty.
     */
    public static boolean isTextEmpty(String value) {
        return null == value || "null".equalsIgnoreCase(value)
                || value.trim().length() == 0;
    }
    
    /**
     * A missing path is created with mkdirs, including every missing parent. An existing path that
     * is a plain file, or any existing path when delOnExit is set, is only scheduled for deletion
     * when the VM exits; mkdirs returns false and changes nothing while the path still exists.
     */
    public static void createFolder(String path, boolean delOnExit) {
    	if(isTextEmpty(path)) {
            MyLogger
            .getLogger(
                    FileUtils.class.getSimpleName()).e(
                    "----createFolder path empty-------------");
    	}
        File temFile = new File(path);

        if (!temFile.exists()) {
            temFile.mkdirs();
        } else if (delOnExit || temFile.isFile()) {
        	temFile.deleteOnExit();
        	temFile.mkdirs();
        }
    }
    
    /**
     * Creates missing parent directories first, because createNewFile fails when the parent is
     * absent. IOExceptions are printed, not thrown. For an existing file with delOnExit set, it is
     * only scheduled for deletion at VM exit; createNewFile then returns false and the current
     * content stays.
     */
    public static void createFile(String path, boolean delOnExit) {
    	if(isTextEmpty(path)) {
            MyLogger
            .getLogger(
                    FileUtils.class.getSimpleName()).e(
                    "----create dir fail path empty-------------");
    	}
        File temFile = new File(path);

        if (!temFile.exists()) {
            File parent = temFile.getParentFile();
            if(!parent.exists())
            	parent.mkdirs();
            try {
				temFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        } else if (delOnExit) {
        	temFile.deleteOnExit();
        	try {
				temFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }

	/*
	 * 把图片URL转换成本地文件名
	 */
	public static String changePicUrl(String urlstr) {
		String pUrl = urlstr.substring(0, urlstr.lastIndexOf("."));
		String tokens = urlstr.substring(urlstr.lastIndexOf("."));
		String temp = pUrl.replace("http://", "").replace("/", "")
				.replace(".", "").replace(":", "")
				+ tokens;
		return temp;
	}
	
	/**
	 * Nothing is written and no file is created when the download returns null. On any exception
	 * the calling thread sleeps one second before logging, so callers on the UI thread block for
	 * that time.
	 */
	public static void writeNetToFileImage(final String uri, final File file) {
		logger.d("writeNetToFileImage URI:" + uri);
		logger.d("writeNetToFileImage File:" + file.getAbsolutePath());
		FileOutputStream temOutputStream = null;
		BufferedOutputStream temBuffOutStream = null;
		try {
			Bitmap bit = getBitmapFromServer(uri);
			if (bit != null) {
				temOutputStream = new FileOutputStream(file);
				temBuffOutStream = new BufferedOutputStream(temOutputStream);
				// The PNG format ignores the quality argument, so the output is lossless. The
				// buffer is flushed only when compress reports success.
				if (bit.compress(Bitmap.CompressFormat.PNG, 1, temBuffOutStream)) {
					temBuffOutStream.flush();
				}
				// The downloaded bitmap is local to this method, so its pixel memory can be freed
				// as soon as it has been encoded.
				bit.recycle();
			}
		} catch (Exception e) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			logger.e(e);
		} finally {
			if (temOutputStream != null) {
				try {
					temOutputStream.close();
				} catch (IOException e) {
				}
			}
			if (temBuffOutStream != null) {
				try {
					temBuffOutStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 直接将bitmap保存到本地文件中
	 * 
	 * */
	public static void writeBitmapToFile(final Bitmap bit, final String path) {
		// Deletes and recreates the file before writing. As a result, a null bitmap or a failed
		// encode leaves an empty file at the path. The caller's bitmap is recycled after encoding,
		// so the caller must not draw or reuse it afterwards.
		logger.d("writeBitmapToFile path:" + path);
		File file = new File(path);
		
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		FileOutputStream temOutputStream = null;
		BufferedOutputStream temBuffOutStream = null;
		try {
			if (bit != null) {
				temOutputStream = new FileOutputStream(file);
				temBuffOutStream = new BufferedOutputStream(temOutputStream);
				if (bit.compress(Bitmap.CompressFormat.PNG, 1, temBuffOutStream)) {
					temBuffOutStream.flush();
				}
				bit.recycle();
			}
		} catch (Exception e) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			logger.e(e);
		} finally {
			if (temOutputStream != null) {
				try {
					temOutputStream.close();
				} catch (IOException e) {
				}
			}
			if (temBuffOutStream != null) {
				try {
					temBuffOutStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 可以明确判断图片生成的时机并且该方法会自动判断文件是否存在
	 * */
	public static void writeBitmapToFile(final Bitmap bit, final String path,
			final Object lock) {
		// Runs the same delete, create and encode steps as the two-argument overload, but on a new
		// thread, and returns immediately. The bitmap is recycled on that worker thread.
		// Completion is signalled only by notify on lock. A notify is not remembered, so the
		// caller must already be in lock.wait() when the write ends, or it will miss the signal.
		logger.d("writeBitmapToFile path:" + path);
		new Thread() {
			@Override
			public void run() {
				File file = new File(path);
				if (file.exists()) {
					boolean res = file.delete();
					if(res)
						logger.d("删除本地图片成功----path：" + path);
					else
						logger.d("删除本地图片失败----path：" + path);
				}
				try {
					file.createNewFile();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				FileOutputStream temOutputStream = null;
				BufferedOutputStream temBuffOutStream = null;
				try {
					if (bit != null) {
						temOutputStream = new FileOutputStream(file);
						temBuffOutStream = new BufferedOutputStream(
								temOutputStream);
						if (bit.compress(Bitmap.CompressFormat.PNG, 1, temBuffOutStream)) {
							temBuffOutStream.flush();
						}
						bit.recycle();
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				} finally {
					if (temOutputStream != null) {
						try {
							temOutputStream.close();
						} catch (IOException e) {
						}
					}
					if (temBuffOutStream != null) {
						try {
							temBuffOutStream.close();
						} catch (IOException e) {
						}
					}
					// Placed in finally so the waiting thread is woken after failures as well as
					// after a successful write.
					synchronized (lock) {
						lock.notify();
					}
				}
			}
		}.start();
	}
	
	/**
	 * 可以明确判断图片生成的时机并且该方法会自动判断文件是否存在
	 * */
	public static void writeBitmapToFile(final byte[] data, final String path,
			final Object lock) {
		// Writes the byte array to the file unchanged, without decoding it as an image, on a
		// background thread. Like the Bitmap overload, it notifies lock once it has finished,
		// whether or not the write succeeded.
		logger.d("writeBitmapToFile path:" + path);
		new Thread() {
			@Override
			public void run() {
				File file = new File(path);
				if (file.exists()) {
					boolean res = file.delete();
					if(res)
						logger.d("删除本地图片成功----path：" + path);
					else
						logger.d("删除本地图片失败----path：" + path);
				}
				FileOutputStream temOutputStream = null;
				try {
					file.createNewFile();
					temOutputStream = new FileOutputStream(file);
					temOutputStream.write(data);
					temOutputStream.flush();
					temOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				} finally {
					if (temOutputStream != null) {
						try {
							temOutputStream.close();
						} catch (IOException e) {
						}
					}
					synchronized (lock) {
						lock.notify();
					}
				}
			}
		}.start();
	}
	

	/**
	 * @Title: getBitmapFromServer
	 * @Description: 根据URL获取图片
	 * 
	 * @param imgUrl
	 * @return
	 */
	public static Bitmap getBitmapFromServer(String imgUrl) {
		
		HttpParams mParams = new BasicHttpParams();
		// NetUtil.checkNetworkType codes 5 and 4 each route the request through a fixed proxy host
		// on port 80. Any other code connects directly.
		if(NetUtil.checkNetworkType() == 5) {
			HttpHost proxy = new HttpHost("10.0.0.200", 80); 
			mParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);  
		}
		if(NetUtil.checkNetworkType() == 4) {
			HttpHost proxy = new HttpHost("10.0.0.172", 80); 
			mParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);  
		}
		// A new client is built on every call, so no connections are reused between downloads.
		// Only the connection timeout is configured below.
		HttpClient httpClient = new DefaultHttpClient(mParams);
		// 设置连接超时10s
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		// 获取服务器响应
		HttpGet getRequest = new HttpGet(imgUrl);

		Bitmap bitmap = null;
		try {
			HttpResponse response = httpClient.execute(getRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			logger.d("dev--- statusCode ---: " + statusCode);
			// Any status other than 200 returns null before the body is read. The finally block
			// below still aborts the request.
			if (statusCode != HttpStatus.SC_OK) {
				return null;
			}
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				OutputStream outputStream = null;
				try {
					// 先将图片存入流中，再转换成流
					inputStream = entity.getContent();
					// The whole response body is buffered in memory before decoding.
					// decodeByteArray returns null when the bytes are not a decodable image, and
					// that null is returned unchanged.
					ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
					outputStream = new BufferedOutputStream(dataStream,
							4 * 1024);
					copy(inputStream, outputStream);
					// 将图片再从流中取出
					outputStream.flush();
					byte[] data = dataStream.toByteArray();
					// 根据byte数组得到bitmap对象
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
					// Consuming the entity releases the underlying connection even if decoding
					// failed.
					entity.consumeContent();
				}
			}
		} catch (IOException e) {
			// Each of the three catch branches aborts the request, logs a message that differs by
			// exception type and leaves bitmap null. No exception reaches the caller.
			getRequest.abort();
			logger.d("I/O error" + "while retrieving bitmap from " + imgUrl);
			bitmap = null;
		} catch (IllegalStateException e) {
			getRequest.abort();
			logger.d("Incorrect URL:" + imgUrl);
			bitmap = null;
		} catch (Exception e) {
			getRequest.abort();
			logger.d("Error while" + "retrieving bitmap from " + imgUrl);
			bitmap = null;
		} finally {
			// httpClient is assigned from a constructor and is never null, so the request is
			// aborted on every exit path, including a successful one after the entity has been
			// consumed.
			if (httpClient != null) {
				getRequest.abort();
			}
		}

		return bitmap;
	}

	/**
	 * Copies in 4 KB chunks until read returns -1. It neither flushes nor closes either stream;
	 * the caller owns both, as in getBitmapFromServer and copyFile.
	 */
	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] b = new byte[4 * 1024];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * The target is created or truncated by FileOutputStream, and its parent directory must
	 * already exist. Failures are printed and swallowed, so a partly written target can remain
	 * after an error.
	 */
	public static void copyFile(File from, File to) {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			// Both streams are closed once the copy ends or fails.
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			copy(in, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Skips null and ignores IOException on close, so it can be called from finally blocks for
	 * streams that may never have opened.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * A positive bufSize sets the buffer size; zero or less uses the BufferedInputStream default.
	 * With options.inJustDecodeBounds set, decodeStream returns null but fills outWidth and
	 * outHeight. FileNotFoundException from openInputStream propagates to the caller, and the
	 * opened stream is always closed.
	 */
	private static Bitmap decodeUri(ContentResolver resolver, Uri uri,
			int bufSize, BitmapFactory.Options options)
			throws FileNotFoundException {
		InputStream in = resolver.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(bufSize > 0
					? new BufferedInputStream(in, bufSize)
					: new BufferedInputStream(in), null, options);
		} finally {
			closeQuietly(in);
		}
	}

	public static boolean checkSDCard() {
		// Only MEDIA_MOUNTED counts as available; a card mounted read-only reports a different
		// state and gives false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}

	/**
	 * 获取磁盘的剩余空间
	 * 
	 * @param path
	 *            磁盘路径
	 * @return 剩余空间，单位为byte
	 */
	@SuppressWarnings("deprecation")
	public static final long getFreeSpace(String path) {
		// Result in bytes is available blocks times block size. Both int getters are widened to
		// long before multiplying, so 1,000,000 blocks of 4096 bytes gives 4,096,000,000 without
		// overflow. A null path or a StatFs failure gives 0.
		long freeSpace = 0;
		try {
			if (path != null) {
				StatFs stat = new StatFs(path);
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				freeSpace = availableBlocks * blockSize;
			}
		} catch (Exception e) {

		}
		return freeSpace;
	}

	/**
	 * @Description: 根据文件长度和文件总长度得到百分比
	 */
	public static int getPercent(long value, long total) {
		// A total of 0 returns 0 instead of dividing by zero. 100 * value is computed in long
		// before the division, which truncates: value 1 of total 3 gives 33. Negative results are
		// clamped to 0, but there is no upper clamp, so a value above the total gives more than
		// 100.
		if (total == 0) {
			return 0;
		} else {
			int percent = (int) (100 * value / total);
			return percent <= 0 ? 0 : percent;
		}
	}

	public static boolean isFileExists(String path) {
		// Uses isTextEmpty, so the literal string "null" is treated as no file rather than as a
		// file name.
		if (isTextEmpty(path))
			return false;
		else {
			File file = new File(path);
			return file.exists();
		}

	}

	
    /**
     * 根据路径删除指定的目录或文件
     *@param filePath  要删除的目录或文件
     *@return 删除成功返回 true，否则返回 false。
     */
    public static boolean deleFile(String filePath) {
    	// Deletes recursively and returns true only if the path and everything under it were
    	// removed. A path that does not exist returns false. Once one child fails, res stays false
    	// and the short-circuit && skips deleting the remaining children; the directory itself is
    	// then kept. An empty directory skips the loop and is deleted directly.
    	logger.d("----------删除文件路径:" + filePath);
        boolean res = true;
        File file = new File(filePath);
        if (file.exists()) {
            if (file.isFile()) {
                if (file.delete()) {
                    logger.d("-----删除文件成功-----:" + filePath);
                    return true;
                } else {
                	logger.d("-----删除文件失败-----:" + filePath);
                	return false;
                }
            } else if (file.isDirectory()) {
                // 否则如果它是一个目录
                File[] files = file.listFiles();// 声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
                    if (res && deleFile(files[i].getPath())) {// 把每个文件用这个方法进行迭代
                    	res = true;
                    } else {
                    	res = false;
                    }
                }
                if (res && file.delete()) {// 删除完里面所有文件
                    return true;
                } else {// 删除失败
                	return false;
                }
            }
        }
        return false;
    }

    
    /**
     * Formats total first and progress second: total 2048 and progress 512 give "2.00K/512.00B".
     */
    public static String getFileSizeByK(long process, long total) {  
        StringBuffer sb = new StringBuffer();  
        sb.append(formetFileSize(total));  
        sb.append("/");  
        sb.append(formetFileSize(process));  
        return sb.toString();  
    }  
      
    /** 
     * 转换文件大小 
     * @param fileS 
     * @return 
     */  
    public static String formetFileSize(long fileS) {  
    	// Negative sizes are treated as 0. Units step at 1024, 1 MiB and 1 GiB. The "#.00" pattern
    	// always prints two decimals and drops a leading zero, so 0 becomes ".00B" and 1536
    	// becomes "1.50K".
    	String fileSizeString = "";  
    	if(fileS < 0) {
    		fileS = 0;
    	}
    	DecimalFormat df = new DecimalFormat("#.00");  
	    if (fileS < 1024L) {  
	        fileSizeString = df.format((double) fileS) + "B";  
	    } else if (fileS < 1048576L) {  
	        fileSizeString = df.format((double) fileS / 1024) + "K";  
	    } else if (fileS < 1073741824L) {  
	        fileSizeString = df.format((double) fileS / 1048576) + "M";  
	    } else {  
	        fileSizeString = df.format((double) fileS / 1073741824) + "G";  
	    }  
	    return fileSizeString;  
    } 
    
    /** 
     * 向配置文件中存储数据--int
     * @param key 
     * @param value
     */  
    public static void savaIntToPrefer(String key, int value){
    	// All preference helpers use the single file named by PREFER_NAME in private mode (0).
    	// commit writes synchronously on the calling thread, and its boolean result is ignored.
    	CXApplication.getInstance().getSharedPreferences(PREFER_NAME, 0).
			edit().
				putInt(key, value).
					commit();
    }
    
    /** 
     * 向配置文件中取出数据--int
     * @param key 
     */  
    public static int getIntFromPrefer(String key){
    	// Returns 0 when the key has never been stored.
    	return CXApplication.getInstance().getSharedPreferences(PREFER_NAME, 0).
			getInt(key, 0);
    	
    }
    
    /** 
     * 向配置文件中存储数据--boolean
     * @param key 
     * @param value
     */  
    public static void savaBooleanToPrefer(String key, boolean value){
    	// Stored in the same preference file as the int and string values, under the given key.
    	CXApplication.getInstance().getSharedPreferences(PREFER_NAME, 0).
			edit().
				putBoolean(key, value).
					commit();
    }
    
    /** 
     * 向配置文件中取出数据--boolean
     * @param key 
     * @param defaultValue
     */  
    public static boolean getBooleanFromPrefer(String key, boolean defaultValue){
    	// Returns defaultValue when the key is absent from the preference file.
    	return CXApplication.getInstance().getSharedPreferences(PREFER_NAME, 0).
			getBoolean(key, defaultValue);
    }
    
    /** 
     * 向配置文件中存储数据--String
     */  
    public static void savaStringToPrefer(String key, String value){
    	// Written with a synchronous commit, like the other save helpers.
    	CXApplication.getInstance().getSharedPreferences(PREFER_NAME, 0).
			edit().
				putString(key, value).
					commit();
    }
    
    /** 
     * 向配置文件中取出数据--String
     */  
    public static String getStringFromPrefer(String key, String defaultString){
    	// Returns defaultString when the key has not been stored.
    	return CXApplication.getInstance().getSharedPreferences(PREFER_NAME, 0).
			getString(key, defaultString);
    }

	/**
	 * 把content字符串写入到filePath对应的文件中
	 * 
	 * @param content
	 * @param filePath
	 */
	public static void saveFile(String content, String filePath) {
		FileOutputStream fos = null;
		OutputStreamWriter writer = null;
		try {
			File file = new File(filePath);
			// Content is written only when the file is newly created. An existing file is left
			// untouched, and the new file can be read and written by its owner only.
			if (!file.exists()) {
				if (file.createNewFile()) {
					boolean res = true;
					//文件权限修改
					res = file.setReadable(true, true); 
					if(res) {
						res = file.setWritable(true, true);
					}
					if(res) {
						res = file.setExecutable(false, false);
					}
					if(res) {
						MyLogger.getLogger("MUSICPLAYER").d("------------文件权限设置成功");
					}
					
					fos = new FileOutputStream(file);
					// Encodes the text as UTF-8. The parent directory must already exist, or
					// createNewFile throws and nothing is written.
					writer = new OutputStreamWriter(fos, "UTF-8");
					writer.write(content);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The writer is closed first so its encoder buffer is flushed into fos. Closing fos
			// afterwards has no further effect.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    
    /**
	 * 图片压缩处理，返回压缩好的bitmap
	 */
	public static Bitmap readBitMap(Context mContext, File file) {
		// Decodes the full image with no subsampling, in RGB_565 (two bytes per pixel, no alpha).
		// Returns null when the file is missing or cannot be decoded.
		Bitmap bitmap = null;
		Uri mUri = Uri.fromFile(file);
		BitmapFactory.Options options = new BitmapFactory.Options();
		ContentResolver resolver = mContext.getContentResolver();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;// 根据对图片的成像效果的要求而定

		try {
			bitmap = decodeUri(resolver, mUri, 16 * 1024, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
    
    /**
	 * 图片压缩处理，返回压缩好的bitmap
	 */
	public static Bitmap readBitMap(File file, int width, int height) {
		// The bounds pass runs when either dimension is positive, but a scale is only computed
		// when both are positive and the image exceeds both. For example, 4000x3000 with a
		// 1000x1000 target gives ratios 4 and 3, so scale is 3. BitmapFactory rounds inSampleSize
		// down to a power of two, so 3 decodes at half size.
		Context context = CXApplication.getInstance();
		Bitmap bitmap = null;
		float scale = 1f;
		Uri mUri = Uri.fromFile(file);
		BitmapFactory.Options options = new BitmapFactory.Options();
		ContentResolver resolver = context.getContentResolver();
		if(width > 0 || height >0) {
			// 获取图片的原始大小，读取图片基本信息，但是不加载到内存中
			options.inJustDecodeBounds = true;
			try {
				decodeUri(resolver, mUri, 16 * 1024, options);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			float w = options.outWidth;
			float h = options.outHeight;
			if (width > 0 && height > 0) {
				float wScale = w / width;
				float hScacle = h / height;
				if (wScale > 1 && hScacle > 1) {
					scale = Math.min(wScale, hScacle);
				}
			}
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = Math.round(scale);
		options.inPreferredConfig = Bitmap.Config.RGB_565;// 根据对图片的成像效果的要求而定
		
		//对大图片做特殊处理
		long fileSize = file.length();
		if(fileSize > 1024 * 1024) {//大于1M
			logger.d("-------------判断为大图片-------------:" + fileSize);
			// fileSize / (1024 * 1024) is long division, truncated before the float conversion, so
			// a 2.5 MB file gives 2. A 5 MB file with scale 1 raises inSampleSize to 5, which the
			// decoder uses as 4.
			float fScale = fileSize / (1024 * 1024);
			if(scale < fScale) {
				options.inSampleSize = Math.round(fScale);
			}
		}
		
		logger.d("-------------图片压缩比例为：-------------:" + options.inSampleSize);

		try {
			bitmap = decodeUri(resolver, mUri, 0, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * 根据图片存储路径创建图片，该方法会固定图片的宽度，高度会缩放相应比例
	 */
	public static Bitmap readBitMapFixWidth(Context mContext, File file, int width) {
		// Scale is the true width divided by the requested width, rounded. A 3000-pixel image with
		// width 1080 gives 2.78, so inSampleSize is 3; the decoder uses 2, so the result is 1500
		// wide rather than exactly the requested width. Ratios below 0.5 round to 0, which the
		// decoder treats as 1. A width of 0 or less keeps scale at 1.
		Bitmap bitmap = null;
		float scale = 1f;
		Uri mUri = Uri.fromFile(file);
		BitmapFactory.Options options = new BitmapFactory.Options();
		ContentResolver resolver = mContext.getContentResolver();
		// 获取图片的原始大小，读取图片基本信息，但是不加载到内存中
		options.inJustDecodeBounds = true;
		try {
			decodeUri(resolver, mUri, 16 * 1024, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		int w = options.outWidth;
		int h = options.outHeight;
		logger.d("-----图片宽度：" + width);
		logger.d("-----实际宽度：" + w + "----实际高度：" + h);
		if (width > 0) {
			scale = (float)w / width;
		}

		logger.d("-----度缩放比例：" + scale);
		options.inJustDecodeBounds = false;
		options.inSampleSize = Math.round(scale);

		try {
			bitmap = decodeUri(resolver, mUri, 16 * 1024, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * 获取根据宽度缩放后文件显示的view高度
	 */
	public static int getViewHeightForFixWidth(Context mContext, File file, int width) {
		// Reads only the bounds and never decodes pixels. The height keeps the aspect ratio using
		// integer arithmetic: width 1080 for a 4000x3000 image gives 1080 * 3000 / 4000 = 810. An
		// undecodable file leaves w at 0 or less, so 0 is returned.
		int height = 0;
		Uri mUri = Uri.fromFile(file);
		BitmapFactory.Options options = new BitmapFactory.Options();
		ContentResolver resolver = mContext.getContentResolver();
		// 获取图片的原始大小，读取图片基本信息，但是不加载到内存中
		options.inJustDecodeBounds = true;
		try {
			decodeUri(resolver, mUri, 16 * 1024, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		int w = options.outWidth;
		int h = options.outHeight;
		
		logger.d("-----控件宽度：" + width);
		logger.d("-----图片宽：" + w + "----图片高度：" + h);
		
		if(w > 0) {
			height = (width * h)/w;
		}
		logger.d("-----view的高度应该时：" + height);

		return height;
	}
	
	/**
	 * 生成固定宽度的分享图片
	 */
	public static String generateSharePicWithFixedWidth(Context mContext, File file, int width) {
		if(file != null) {
			logger.d("------分享前处理图片，原始图片：" + file.getAbsolutePath());
			String fileName = file.getName();
			// The file name must contain a '.', or substring throws. The output name is the
			// current time in milliseconds plus the original extension, inside the share directory
			// from EnvInfo.
			String postfix = fileName.substring(fileName.lastIndexOf("."));
			String path = EnvInfo.getInstance().getmSharePath() + File.separator + System.currentTimeMillis() + postfix;
			logger.d("----处理后图片路径：" + path);
			
			File handledFile = new File(path);
			if(handledFile.exists()) {
				handledFile.delete();
			}
			File parentFile = handledFile.getParentFile();
			if (!parentFile.exists()) {
				FileUtils.createFolder(parentFile.getAbsolutePath(), false);
			}
			
			// The path is returned even when decoding fails and nothing is written, so callers
			// must check that the file exists before using it.
			Bitmap data = readBitMapFixWidth(mContext, file, width);
			if(data != null) {
				OutputStream temOutputStream = null;
				try {
					temOutputStream = new FileOutputStream(handledFile);
					BufferedOutputStream temBuffOutStream = new BufferedOutputStream(temOutputStream);
					if (data.compress(Bitmap.CompressFormat.PNG, 1, temBuffOutStream)) {
						temBuffOutStream.flush();
					}
					data.recycle();
					temBuffOutStream.close();
					temOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return path;
		}else
			return null;
	}
	
	/**
	 * 生成拍照图片处理图片,处理后图标放在相机目录下的Compressed子目录
	 */
	public static String generateCameraPhotoPicWithFixedWidth(Context mContext, File file, int width) {
		if(file != null) {
			logger.d("------拍照前处理图片，原始图片：" + file.getAbsolutePath());
			String fileName = file.getName();
			String postfix = fileName.substring(fileName.lastIndexOf("."));
			// The output keeps the original file name under a "Compressed" subdirectory of the
			// camera path, so processing the same photo again replaces the earlier result.
			String path = EnvInfo.getInstance().getmCameraPath() + File.separator + "Compressed" + File.separator + fileName;
			logger.d("----处理后图片路径：" + path);
			
			File handledFile = new File(path);
			if(handledFile.exists()) {
				handledFile.delete();
			}
			File parentFile = handledFile.getParentFile();
			if (!parentFile.exists()) {
				FileUtils.createFolder(parentFile.getAbsolutePath(), false);
			}
			
			// As in the share variant, the path is returned whether or not a bitmap was decoded
			// and written.
			Bitmap data = readBitMapFixWidth(mContext, file, width);
			if(data != null) {
				OutputStream temOutputStream = null;
				try {
					temOutputStream = new FileOutputStream(handledFile);
					BufferedOutputStream temBuffOutStream = new BufferedOutputStream(temOutputStream);
					if (data.compress(Bitmap.CompressFormat.PNG, 1, temBuffOutStream)) {
						temBuffOutStream.flush();
					}
					data.recycle();
					temBuffOutStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeQuietly(temOutputStream);
				}
			}
			
			return path;
		}else
			return null;
	}
	
	/** 
	 * 将Byte转换B成M
	 *  */
    public static String byteToM(long b){
    	// Negative input returns "0". Otherwise the value is in MiB with two decimals, so 1572864
    	// gives "1.50".
    	String hs = "0";
    	if(b < 0){
    		return hs;
    	}
        DecimalFormat df = new DecimalFormat("0.00");
        hs = df.format((float) b/(1024*1024));
        return hs;
    }
	
	
	/**
	 * Each unit is chosen only when the value is strictly greater than 1. Exactly 1024 bytes gives
	 * k = 1.0, which fails the test, so it prints "1024.00 Bytes", while 1536 prints "1.50 KB".
	 */
	public static String formatFileSize(long fileSize){
		double b = fileSize;
		double k = fileSize/1024.0;
		double m = ((fileSize/1024.0)/1024.0);
		double g = (((fileSize/1024.0)/1024.0)/1024.0);
		double t = ((((fileSize/1024.0)/1024.0)/1024.0)/1024.0);
		
		DecimalFormat dec = new DecimalFormat("0.00");
		String hrSize;
		
		if ( t>1 ){
			hrSize = dec.format(t).concat(" TB");
			return hrSize;
		} else if ( g>1 ){
			hrSize = dec.format(g).concat(" GB");
		} else if ( m>1 ){
			hrSize = dec.format(m).concat(" MB");
		} else if ( k>1 ){
			hrSize = dec.format(k).concat(" KB");
		} else{
			hrSize = dec.format(b).concat(" Bytes");
		}
		
		return hrSize;
	}
	
	/**
	 * 通知多媒体文件添加
	 */
	public static void notifiFileAdded(String filePath) {
		// Asks the media scanner to index the single path. A null MIME type lets the scanner infer
		// the type from the file, and no completion callback is registered.
		MediaScannerConnection.scanFile(CXApplication.getInstance(), new String[] { filePath }, null, null);
	}
	
	/**
	 * 获取文件的MD5签名
	 */
	public static String getFileMD5(File file) {
		// Returns null for a missing path or a directory, and also when reading fails. The file is
		// hashed in 1 KB chunks.
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		byte[] b = digest.digest();
		StringBuffer buf = new StringBuffer("");
		int offset = 0;
		int i;
		// Builds lowercase hex with two digits per byte: adding 256 turns a negative byte such as
		// -1 into 255 ("ff"), and values under 16 get a leading zero, so 10 becomes "0a". The
		// result is always 32 characters.
		for (offset = 0; offset < b.length; offset++) {
			i = b[offset];
			if (i < 0)
				i += 256;
			if (i < 16)
				buf.append("0");
			buf.append(Integer.toHexString(i));
		}
		return buf.toString();
	}

	/**
	 * 将数据缓存到本地
	 * param @param path 存储路径
	 * param @param value 要存储的对象
	 * param @param isCreate 为true时忽略缓存有效期，重新写入
	 * return boolean 缓存有效或写入成功返回true
	 */
	public static boolean cacheJsonDataToLocal(String path, Object value, boolean isCreate) {
		// A null value returns false before the file is touched. The value is serialised with
		// fastjson before any freshness check is made.
		if(value == null) {
			return false;
		}
		String jsonString = JSONArray.toJSONString(value);

		File file = new File(path);
		if(file.exists()) {
			long createTime = file.lastModified();
			long now = System.currentTimeMillis();
			// Freshness is based on lastModified. 24 * 3600 * 1000 * 7 = 604,800,000 ms fits in an
			// int. When the file is younger than that and isCreate is false, the method returns
			// true without writing the new value.
			if(now - createTime <= 24 * 3600 * 1000 * 7 && !isCreate) {//缓存7天
				return true;
			}
			boolean deleRes = file.delete();
			if(deleRes) {
				logger.d("---------------删除原文件成功---------");
			}
		}

		try {
			// The old file has already been deleted, so createNewFile normally returns true. The
			// JSON is written as UTF-8, and any IOException makes the method return false.
			boolean cRes = file.createNewFile();
			logger.d("--------------创建文件结果----------------" + cRes);
			OutputStream out = new FileOutputStream(file);
			out.write(jsonString.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
		} 
			
		return false;
	}

	/**
	 * 从file中读取出json字符串
	 * param @param path json文件存储路径
	 * return String 文件不存在或读取失败时返回null
	 */
	public static String getJsonFromlocal(String path) {
		// Reads the whole file one character at a time through a UTF-8 reader. Age is not checked
		// here; only cacheJsonDataToLocal applies the seven-day rule. Returns null when the file
		// is missing or a read fails.
		BufferedReader br = null;
		try {
			File file = new File(path);
			if (!file.exists()) {
				return null;
			}
			StringBuffer sb = new StringBuffer();
			int buffer;
			String jsonString;
			br = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "UTF-8"));
			while ((buffer = br.read()) != -1) {
				sb.append((char)buffer);
			}
			jsonString = sb.toString();
			return jsonString;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * 格式化消息中的日期
	 * param @param time 要格式化的时间，格式yyyyMMddHHmmss
	 * return String 格式化后的时间，解析失败返回空串
	 */
	public static String formatTimeFromChat(String time) {
		
		logger.d("格式化前的时间为：" + time);
		
		// Parsed in the default time zone. Input that does not match yyyyMMddHHmmss returns "" at
		// once.
		SimpleDateFormat form = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		Date d = null;
		try {
			d = form.parse(time);
		} catch (ParseException e) {
			logger.d("--------fomat date eror-------------");
			return "";
		}
		Calendar smsCalendar = Calendar.getInstance();
		if(d != null) {
			smsCalendar.setTime(d);
		}else {
			d = new Date(System.currentTimeMillis());
		}
		int smsYear = smsCalendar.get(Calendar.YEAR);
		int smsMonth = smsCalendar.get(Calendar.MONTH);
		int smsDate = smsCalendar.get(Calendar.DATE);
		int smsMinute = smsCalendar.get(Calendar.MINUTE);
		
		Calendar curCalendar = Calendar.getInstance();
		
		StringBuffer sb = new StringBuffer();
		String timeStr = "";
		if(curCalendar.get(Calendar.YEAR) == smsYear) {//同一年
			if(curCalendar.get(Calendar.MONTH) == smsMonth) {//同一月
				if(curCalendar.get(Calendar.DATE) - smsDate == 0) { //同一天
					// Minutes are compared only within the same hour. At 10:07 a message from
					// 10:04 gives a gap of 3 and the text "3分钟前". A gap under 1, including a
					// future time, gives 刚刚, and gaps over 5 show HH:mm.
					if(curCalendar.get(Calendar.HOUR_OF_DAY) == smsCalendar.get(Calendar.HOUR_OF_DAY)) {//同一小时
						int gapMinute = curCalendar.get(Calendar.MINUTE) - smsMinute;
						if(gapMinute < 1) {//1分钟内为 刚刚
							sb.append("刚刚");
							timeStr = sb.toString();
						}else if(gapMinute <= 5) {//5分钟内为  5分钟前  
							sb.setLength(0);
							sb.append(gapMinute);
							sb.append("分钟前");
							timeStr = sb.toString();
						}else {//1小时内为 HH:mm
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
							timeStr = sdf.format(d);
						}					
					}else {//不同小时为 HH:mm
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
						timeStr = sdf.format(d);
					}
					logger.d("----->1----" + timeStr);
				}else if(curCalendar.get(Calendar.DATE) - smsDate == 1){//昨天		
					sb.setLength(0);
					sb.append("昨天");
					timeStr = sb.toString();
					logger.d("----->2----" + timeStr);
				}else{//1、2、3...
					sb.setLength(0);
					SimpleDateFormat sdf = new SimpleDateFormat("M.d", Locale.CHINA);
					sb.append(sdf.format(d));
					timeStr = sb.toString();
					logger.d("----->4----" + timeStr);
				}
			}else {
				// When the month differs, stepping the current calendar back one day catches a
				// message from the last day of the previous month and shows 昨天. Any other date
				// shows M.d.
				curCalendar.add(Calendar.DATE, -1);
				if(curCalendar.get(Calendar.MONTH) == smsMonth && curCalendar.get(Calendar.DATE) == smsDate){//昨天	
					sb.setLength(0);
					sb.append("昨天");
					timeStr = sb.toString();
					logger.d("----->5----" + timeStr);
				}else {
					curCalendar.add(Calendar.DATE, -1);
					sb.setLength(0);
					SimpleDateFormat sdf = new SimpleDateFormat("M.d", Locale.CHINA);
					sb.append(sdf.format(d));
					timeStr = sb.toString();
					logger.d("----->7----" + timeStr);
				}				
			}			
		}else {
			// Across a year boundary, the same one-day step checks year and date. A matching month
			// is 昨天, otherwise the pattern "yy.M.d." with a trailing dot is used. Dates that do
			// not match use "yy.M.d".
			curCalendar.add(Calendar.DATE, -1);
			if(curCalendar.get(Calendar.YEAR) == smsYear && curCalendar.get(Calendar.DATE) == smsDate){
				if(curCalendar.get(Calendar.MONTH) == smsMonth) {//昨天	
					sb.setLength(0);
					sb.append("昨天");
					timeStr = sb.toString();
					logger.d("----->8----" + timeStr);
				}else {
					sb.setLength(0);
					SimpleDateFormat sdf = new SimpleDateFormat("yy.M.d.", Locale.CHINA);
					sb.append(sdf.format(d));
					timeStr = sb.toString();
					logger.d("----->9----" + timeStr);
				}
			}else {
				curCalendar.add(Calendar.DATE, -1);
				if(curCalendar.get(Calendar.YEAR) == smsYear && curCalendar.get(Calendar.DATE) == smsDate){
					sb.setLength(0);
					SimpleDateFormat sdf = new SimpleDateFormat("yy.M.d", Locale.CHINA);
					sb.append(sdf.format(d));
					timeStr = sb.toString();
					logger.d("----->11----" + timeStr);
				}else {
					sb.setLength(0);
					SimpleDateFormat sdf = new SimpleDateFormat("yy.M.d", Locale.CHINA);
					sb.append(sdf.format(d));
					timeStr = sb.toString();
					logger.d("----->12----" + timeStr);
				}
			}				
		}
		logger.d("格式化后的时间为：" + timeStr);

		return timeStr;
	}
	
	
	/**
	 * 格式化消息中的日期
	 * param @param time 要格式化的时间，格式yyyyMMddHHmmss
	 * return String 格式化后的时间
	 */
	public static String formatTimeFromMessage(String time) {
		// Unlike formatTimeFromChat, a parse failure is only logged; d stays null and falls back
		// to the current time, which formats as today's HH:mm.
		SimpleDateFormat form = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		Date d = null;
		try {
			d = form.parse(time);
		} catch (ParseException e) {
			logger.d("-----时间格式化错误---------------------");
		}
		Calendar smsCalendar = Calendar.getInstance();
		if(d != null) {
			smsCalendar.setTime(d);
		}else {
			d = new Date(System.currentTimeMillis());
		}
		int smsYear = smsCalendar.get(Calendar.YEAR);
		int smsMonth = smsCalendar.get(Calendar.MONTH);
		int smsDate = smsCalendar.get(Calendar.DATE);
		
		Calendar curCalendar = Calendar.getInstance();
		
		StringBuffer sb = new StringBuffer();
		String timeStr = "";
		if(curCalendar.get(Calendar.YEAR) == smsYear) {//同一年
			if(curCalendar.get(Calendar.MONTH) == smsMonth) {//同一月
				// Same-day messages show HH:mm. A day difference of 1 shows 昨天 followed directly
				// by HH:mm. Other days in the same month use "M月d日" followed by "HH:mm" with no
				// space between them.
				if(curCalendar.get(Calendar.DATE) - smsDate == 0) { //同一天
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
					timeStr = sdf.format(d);
					logger.d("----->1----" + timeStr);
				}else if(curCalendar.get(Calendar.DATE) - smsDate == 1){//昨天		
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
					sb.setLength(0);
					sb.append("昨天");
					sb.append(sdf.format(d));
					timeStr = sb.toString();
					logger.d("----->2----" + timeStr);
				}else{//1、2、3...
					sb.setLength(0);
					SimpleDateFormat sdf = new SimpleDateFormat("M月d日", Locale.CHINA);
					sb.append(sdf.format(d));
					SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.CHINA);
					sb.append(sdf2.format(d));
					timeStr = sb.toString();
					logger.d("----->4----" + timeStr);
				}
			}else {
				// For a different month in the same year, the one-day step back detects yesterday
				// across a month boundary. Other dates add " HH:mm" with a leading space.
				curCalendar.add(Calendar.DATE, -1);
				if(curCalendar.get(Calendar.MONTH) == smsMonth && curCalendar.get(Calendar.DATE) == smsDate){//昨天	
					sb.setLength(0);
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
					sb.append("昨天");
					sb.append(sdf.format(d));
					timeStr = sb.toString();
					logger.d("----->5----" + timeStr);
				}else {
					curCalendar.add(Calendar.DATE, -1);
					sb.setLength(0);
					SimpleDateFormat sdf = new SimpleDateFormat("M月d日", Locale.CHINA);
					sb.append(sdf.format(d));
					SimpleDateFormat sdf2 = new SimpleDateFormat(" HH:mm", Locale.CHINA);
					sb.append(sdf2.format(d));
					timeStr = sb.toString();
					logger.d("----->7----" + timeStr);
				}				
			}			
		}else {
			// Across a year boundary, a match one day back shows 昨天HH:mm when the month also
			// matches, otherwise "yy年M月d日 HH:mm". Every other date in a different year uses the
			// same year-qualified pattern.
			curCalendar.add(Calendar.DATE, -1);
			if(curCalendar.get(Calendar.YEAR) == smsYear && curCalendar.get(Calendar.DATE) == smsDate){
				if(curCalendar.get(Calendar.MONTH) == smsMonth) {//昨天	
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
					sb.setLength(0);
					sb.append("昨天");
					sb.append(sdf.format(d));
					timeStr = sb.toString();
					logger.d("----->8----" + timeStr);
				}else {
					sb.setLength(0);
					SimpleDateFormat sdf = new SimpleDateFormat("yy年M月d日", Locale.CHINA);
					sb.append(sdf.format(d));
					SimpleDateFormat sdf2 = new SimpleDateFormat(" HH:mm", Locale.CHINA);
					sb.append(sdf2.format(d));
					timeStr = sb.toString();
					logger.d("----->9----" + timeStr);
				}
			}else {
				sb.setLength(0);
				SimpleDateFormat sdf = new SimpleDateFormat("yy年M月d日", Locale.CHINA);
				sb.append(sdf.format(d));
				SimpleDateFormat sdf2 = new SimpleDateFormat(" HH:mm", Locale.CHINA);
				sb.append(sdf2.format(d));
				timeStr = sb.toString();
				logger.d("----->12----" + timeStr);
			}				
		}
		return timeStr;
	}
	
	/**
	 * 获取当前时间,格式yyyyMMddHHmmss
	 * return String 当前时间
	 */
	public static String getCurrentTime() {
		// Produces the same yyyyMMddHHmmss form, in the default time zone, that the two time
		// formatters parse.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		return str;
	}
	
    public static Boolean checkPhoneNumberContent(String content) {
    	// Matches the whole string: exactly 11 digits, starting with 1 and followed by a digit
    	// from 3 to 9. content must not be null, since matcher is called on it directly.
    	Pattern pattern = Pattern
				.compile("^1[3-9]\\d{9}$");
    	Matcher matcher = pattern.matcher(content);
		if(!matcher.matches()) {
			return false;
		}
		return true;
    }
}
