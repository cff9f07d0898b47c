package elmero.loader.dataloader;

import elmero.loader.db.CachedUrlItem;

/**
 * The url cache: each url maps to a file and an expiry time. livetime is in seconds.
 */
public interface ICachedUrlManager {
    void updateCache(String url, long livetime, String content);

    void updateCache(String url, String fileName, long livetime);

    /** The live entry of url, or null when missing, expired, or its file is gone or empty. */
    CachedUrlItem findUrl(String url);

    /** The live entry of url without looking at its file. */
    CachedUrlItem findUrlNotCheckExist(String url);

    void resetAll();

    void clearExpiredCache();

    void delCache(String url);

    void delExpiredCache(String prefixOfUrl);
}
