package cn.sh.changxing.mobile.mijia.utils.image;

/**
 * 图片文件夹信息: the folder's name, its first image and how many images it holds.
 */
public class ImageBean {

	/*文件夹第一张图片的路径*/
	private String topImagePath;

	/*文件夹名称*/
	private String folderName;

	/*图片数量*/
	private int imageCounts;

	/**
	 * The scanner fills these. topImagePath is the folder's most recently modified image, and
	 * imageCounts is the number of paths found.
	 */
	public String getTopImagePath() {
		return topImagePath;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getImageCounts() {
		return imageCounts;
	}

	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}
}
