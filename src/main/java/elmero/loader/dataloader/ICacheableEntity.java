package elmero.loader.dataloader;

/**
 * A request entity whose response may be cached: DataLoader keys the cache by url + "#" + key.
 */
public interface ICacheableEntity {
    /** An empty key means the response is not cached. */
    String getCacheKey();
}
