package cn.zendarel.miguhui.customization.util;

/**
 * A song found in the device's media store (CustomizatonUtil.querySongInfos), which HomeActivity saves.
 */
public class MediaInfo {
	private String name;
	private String performer;
	private String format;

	public void setName(String name) {
		this.name = name;
	}

	public void setPerformer(String performer) {
		this.performer = performer;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getName() {
		return name;
	}

	public String getPerformer() {
		return performer;
	}

	public String getFormat() {
		return format;
	}
}
