// Stand-in for the share SDK content: what a share carries.
package cn.bidaround.ytcore.data;

/** Share content. Only title, text and link are kept; nothing reads the other values, so their setters do nothing. */
public class ShareData {
	private String title;
	private String text;
	private String targetUrl;

	public void setAppShare(boolean appShare) {
	}

	public void setDescription(String description) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setImage(int type, String image) {
	}

	public void setPublishTime(String time) {
	}

	public void setTargetId(String id) {
	}

	public void setTargetUrl(String url) {
		this.targetUrl = url;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
