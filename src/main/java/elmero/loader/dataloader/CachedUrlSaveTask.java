/*
 * Worker task that writes cached text to a file under the manager's cacheDir and registers it in
 * the DAO with its expiry. A new file is named with the current millisecond count plus ".html",
 * unless the DAO already holds a file name for the URL, which is then reused and overwritten. Any
 * failure is printed and dropped, leaving no cache record.
 */
package elmero.loader.dataloader;

import elmero.util.FileUtil;

/**
 * 将内容保存为缓存文件并登记缓存记录
 */
final class CachedUrlSaveTask implements Runnable {
    private CachedUrlManager manager;
    private final String url;
    private final String content;
    private final long livetime;

    CachedUrlSaveTask(CachedUrlManager manager, String url, String content, long livetime){

        this.manager = manager;
        this.url = url;
        this.content = content;
        this.livetime = livetime;
    }

    @Override
    public final void run() {
        try {
            String fn = String.valueOf(System.currentTimeMillis());
            fn += ".html";
            String[] urlinfo = manager.cacheDao.getCache(url);
            if (urlinfo != null && urlinfo[2] != null) {
                fn = urlinfo[2];
            }

            FileUtil.saveFile(manager.cacheDir, fn, content);
            // Registration comes after the write, so a record only points to a file once saving
            // has finished.
            manager.cacheDao.addCache(url, livetime * 1000 + System.currentTimeMillis(), fn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
