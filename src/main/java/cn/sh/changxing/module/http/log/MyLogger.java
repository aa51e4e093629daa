/*
 * Writes log lines to the Android log under the tag "HttpLib", or appends them to a text file on
 * external storage when the file switch is on. Loggers are cached per name in a static table, so
 * repeated getLogger calls with one name share an instance. Each level method checks the
 * on-switch, then asks getFunctionName for the caller's thread, file and line by walking the
 * current stack. When found, that location is prefixed to the message. Both switches are
 * constants, so as written output goes to the Android log only.
 */
package cn.sh.changxing.module.http.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Hashtable;

/**
 * 日志输出类<br/>
 * 配置日志是否输出<br/>
 * 配置日志保存到文件还是只输出到控制台
 */
public class MyLogger {

	// 配置日志是否输出
	private static final boolean logFlag = true;

	// 此标识表示日志是否写到文件中
	private static final boolean logWriteToFile = false;

	/**
	 * 配置日志的输出级别<br/>
	 * Log.VERBOSE Log.INFO Log.WARN Log.ERROR
	 */
	private static final int logLevel = Log.VERBOSE;

	// 日志输出的tag
	private static final String tag = "HttpLib";

	// 日志文件输出路径
	private static final String LOG_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			 + File.separator + "log.txt";

	/**
	 * Hashtable synchronizes each get and put; entries are never removed, so a name keeps its
	 * logger for the life of the process.
	 */
	private static Hashtable<String, MyLogger> sLoggerTable = new Hashtable<String, MyLogger>();

	/**
	 * Only e(String, Throwable) writes this name into the output.
	 */
	private String mClassName;

	/**
	 * 获取MyLogger<br/>
	 * @param name 类名称
	 * @return MyLogger对象
	 */
	public static MyLogger getLogger(String name) {
		MyLogger classLogger = sLoggerTable.get(name);
		if (classLogger == null) {
			classLogger = new MyLogger(name);
			sLoggerTable.put(name, classLogger);
		}
		return classLogger;
	}

	/**
	 * 构造<br/>
	 * @param name 类名称
	 */
	private MyLogger(String name) {
		mClassName = name;
	}

	/**
	 * 获取调用信息<br/>
	 * @return 调用消息
	 */
	private String getFunctionName() {
		// The trace begins with frames for getStackTrace and this class, which the loop skips to
		// reach the calling code.
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();

		if (sts == null) {
			return null;
		}

		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) {
				continue;
			}

			// Skips the frame of Thread.getStackTrace itself.
			if (st.getClassName().equals(Thread.class.getName())) {
				continue;
			}

			// Skips every frame of this logger, both the level method and this method, so the
			// first frame left is the code that called the logger.
			if (st.getClassName().equals(this.getClass().getName())) {
				continue;
			}

			return "[ " + Thread.currentThread().getName() + ": "
					+ st.getFileName() + ":" + st.getLineNumber() + " ]";
		}

		// Reached only when every frame was skipped; callers then log the message without a
		// location.
		return null;
	}

	/**
	 * INFO级别的日志输出<br/>
	 * 
	 * @param str msg
	 */
	public void i(Object str) {
		if (!logFlag) {
			return;
		}

		String name = getFunctionName();
		// With a location the logged text becomes e.g. "[ main: Foo.java:42 ] - text".
		if (name != null) {
			// 写日志到文件
			if (logWriteToFile) {
				writeLogToFile(name + " - " + str);
			} else {
				Log.i(tag, name + " - " + str);
			}
		} else {
			// 写日志到文件
			if (logWriteToFile) {
				writeLogToFile(str);
			} else {
				// Without a location, the message object's own toString is logged.
				Log.i(tag, str.toString());
			}
		}
	}

	/**
	 * VERBOSE级别的日志输出<br/>
	 * @param str msg
	 */
	public void v(Object str) {
		if (!logFlag) {
			return;
		}

		String name = getFunctionName();
		if (name != null) {
			// 写日志到文件
			if (logWriteToFile) {
				writeLogToFile(name + " - " + str);
			} else {
				Log.v(tag, name + " - " + str);
			}
		} else {
			// 写日志到文件
			if (logWriteToFile) {
				writeLogToFile(str);
			} else {
				Log.v(tag, str.toString());
			}
		}
	}
	
	/**
	 * WARN级别的日志输出<br/>
	 * @param str msg
	 */
	public void w(Object str) {
		if (!logFlag) {
			return;
		}

		String name = getFunctionName();
		if (name != null) {
			// 写日志到文件
			if (logWriteToFile) {
				writeLogToFile(name + " - " + str);
			} else {
				Log.w(tag, name + " - " + str);
			}
		} else {
			// 写日志到文件
			if (logWriteToFile) {
				writeLogToFile(str);
			} else {
				Log.w(tag, str.toString());
			}
		}
	}

	/**
	 * ERROR级别的日志输出<br/>
	 * 
	 * @param str msg
	 */
	public void e(Object str) {
		if (!logFlag) {
			return;
		}

		String name = getFunctionName();
		if (name != null) {
			// 写日志到文件
			if (logWriteToFile) {
				writeLogToFile(name + " - " + str);
			} else {
				Log.e(tag, name + " - " + str);
			}
		} else {
			// 写日志到文件
			if (logWriteToFile) {
				writeLogToFile(str);
			} else {
				Log.e(tag, str.toString());
			}
		}
	}

	/**
	 * ERROR级别的日志输出<br/>
	 * 
	 * @param ex Exception
	 */
	public void e(Exception ex) {
		if (!logFlag) {
			return;
		}
		// Unlike the other methods, this overload skips the caller lookup and the file; Log.e adds
		// the exception's stack trace to the log entry.
		Log.e(tag, "error", ex);
	}

	/**
	 * ERROR级别的日志输出<br/>
	 * 
	 * @param message msg
	 * @param ex exception
	 */
	public void e(String message, Throwable ex) {
		if (!logFlag) {
			return;
		}

		// May be null, in which case string concatenation inserts the text "null".
		String line = getFunctionName();
		Log.e(tag,
				"{Thread:" + Thread.currentThread().getName() + "}" + "["
						+ mClassName + line + ":] " + message + "\n", ex);
		
		// 写日志到文件
		if (logWriteToFile) {
			// The file copy holds only location and message, without thread, class name or stack
			// trace.
			writeLogToFile(line + " - " + message);
		}
	}

	/**
	 * DEBUG级别的日志输出<br/>
	 * @param str msg
	 */
	public void d(Object str) {
		if (!logFlag) {
			return;
		}

		String name = getFunctionName();
		if (name != null) {
			// 写日志到文件
			if (logWriteToFile) {
				writeLogToFile(name + " - " + str);
			} else {
				Log.d(tag, name + " - " + str);
			}
		} else {
			// 写日志到文件
			if (logWriteToFile) {
				writeLogToFile(str);
			} else {
				Log.d(tag, str.toString());
			}
		}
	}

	/**
	 * 写日志到文件<br/>
	 * LOG_PATH中指定
	 * 
	 * @param message message
	 */
	private void writeLogToFile(Object message) {
		// The path is fixed at class load as "log.txt" in the external storage directory.
		File file = new File(LOG_PATH);

		// 文件不存在创建
		if (!file.exists()) {
			try {
				// Failures here are ignored; opening the stream below then fails and is caught.
				file.createNewFile();
			} catch (Exception ex) {
			}
		}

		FileOutputStream fileOutputStream = null;
		OutputStreamWriter outputStreamWriter = null;
		PrintWriter printWriter = null;
		// The stream opens in append mode, so earlier lines stay and each message is added in
		// UTF-8 with a CRLF line end.
		try {
			// 创建文件输出流
			fileOutputStream = new FileOutputStream(file, true);
			// 指定输出使用的编码
			outputStreamWriter = new OutputStreamWriter(fileOutputStream,
					"UTF-8");
			// 使用特定的流打印writer
			printWriter = new PrintWriter(outputStreamWriter);
			if (printWriter != null) {
				// 输入信息
				printWriter.print(message + "\r\n");
				// 输出内容
				printWriter.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭各种输出流
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}

				if (outputStreamWriter != null) {
					outputStreamWriter.close();
				}

				if (printWriter != null) {
					printWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
