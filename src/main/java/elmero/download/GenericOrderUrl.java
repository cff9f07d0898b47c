/*
 * Wraps a URL string as an AbstractOrderUrl whose equality and hash come from that string. A null
 * or empty URL equals nothing, not even itself.
 */
package elmero.download;

import android.text.TextUtils;

public class GenericOrderUrl extends AbstractOrderUrl {

	private String url;

	public GenericOrderUrl(String url) {
		this.url = url;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof GenericOrderUrl && o!=null) {
			GenericOrderUrl other = (GenericOrderUrl) o;
			if (!TextUtils.isEmpty(url)) {
				return url.equals(other.url);
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return url!=null ? url.hashCode(): super.hashCode();
	}
}
