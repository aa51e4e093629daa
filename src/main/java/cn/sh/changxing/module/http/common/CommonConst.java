package cn.sh.changxing.module.http.common;

/**
 * 公共常量存放接口
 */
public interface CommonConst {
	
    /**
     * 文件路径分割符
     */
    public final static String FILE_PATH_SEPARATOR = System.getProperty("file.separator");

    /**
     * UTF字符集
     */
	public final static String CHARSET_UTF8 = "UTF-8";

    /**
     * GB2312字符集
     */
    public final static String CHARSET_GB2312 = "GB2312";

    /**
     * iso8859_1字符集
     */
    public final static String CHARSET_ISO8859_1 = "iso8859_1";
}
