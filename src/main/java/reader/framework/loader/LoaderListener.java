package reader.framework.loader;

/**
 * Callbacks for one load: preLoad starts it, then loadSuccess, loadFial or cancelLoad. The loader
 * reports unexpected exceptions through loadFial with code -300.
 */
public abstract class LoaderListener {
    /* 发起加载 */
    public abstract void preLoad();

    /* 记录本章节数据加载完毕 */
    public abstract void loadChapterComplete();

    /**
     * 加载成功
     * 
     * @param mode
     *            翻页模式
     * @param content
     * @param isStop
     *            加载是否已停止
     */
    public abstract void loadSuccess(int mode, String content, Boolean isStop);

    /**
     * 加载失败
     * 
     * @param mFailMsgCode
     *            错误码
     * @param mFailMsg
     *            错误信息
     */
    public abstract void loadFial(int mFailMsgCode, String mFailMsg);

    /** 取消加载 */
    public abstract void cancelLoad();

    public boolean isCanceled;

    public abstract void orderFail();// 购买失败

	public abstract void ordersuccess();// 购买成功

	public abstract void orderBook(String key);// 展示购买提示

}
