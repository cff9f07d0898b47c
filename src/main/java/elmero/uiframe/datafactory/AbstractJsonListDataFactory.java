/*
 * Base class for list factories whose items are parsed from a streamed JSON response rather than
 * built in memory. The readItems overloads chain down to the single-argument abstract form, except
 * that the totalRows variants end in a default that returns null. The in-memory hooks inherited
 * from AbstractMemListDataFactory return null here. When a subclass allows cache replacement,
 * successful responses that carry no cache time are given an eight-hour Cache-Control header.
 */
package elmero.uiframe.datafactory;

import android.app.Activity;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.FlowPageInfo;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.Utils;

/**
 * 从JSON数据数组中提取数据，并构造成AbstractListItemData条目
 */
public abstract class AbstractJsonListDataFactory extends AbstractMemListDataFactory {
    
    public AbstractJsonListDataFactory(Activity activity, Collection data) {
        super(activity, data);
    }

    public AbstractJsonListDataFactory(Activity activity) {
        super(activity, null);
    }
    
    /**
     * 解析返回json格式数据构造AbstractListItemData集合
     */
    public abstract List <AbstractListItemData> readItems(JsonObjectReader json) throws UniformErrorException, IOException, Exception;         
    /**
     * The cache flag is ignored, and the call goes straight to the abstract readItems(json).
     */
    public List <AbstractListItemData> readItems(JsonObjectReader json, boolean dataIsFromCache) throws UniformErrorException, IOException, Exception {
        return readItems(json);
    }
    public List <AbstractListItemData> readItems(JsonObjectReader json, boolean dataIsFromCache, int totalRows) throws UniformErrorException, IOException, Exception {
       // The cache flag is dropped and the totalRows overload is called. That overload returns
       // null unless a subclass overrides it.
       return readItems(json, totalRows);
    }
    public List <AbstractListItemData> readItems(JsonObjectReader json, int totalRows) throws UniformErrorException, IOException, Exception {
        return null;
    }
    
    public boolean canReplaceCache() {
        // False by default, so onHttpResponse leaves responses untouched.
        return false;
    }
    
    /**
   	 * 如果接口返回成功数据，但列表项为0时，返回页面跳转规则
   	 */
   	public JumpRule getNextJumpRuleIfNoData() {
        // Null means there is no jump rule.
        return null;
    }
    
    /**
     * Json格式的数据不需要的方法
     */
    @Override
    public List<AbstractListItemData> readItems() {
        // These overrides return null because JSON factories get their items from
        // readItems(JsonObjectReader) instead.
        return null;
    }
    @Override
    public PageInfo getPageInfo() {
        return null;
    }
    @Override
    public FlowPageInfo getFlowPageInfo() {
        return null;
    }
    /**
     * 可替换缓存时，为没有缓存时间的成功响应设置8小时缓存
     */
    @Override
    public void onHttpResponse(HttpResponse response, boolean fromCache) {
      // Headers are changed only when all of these hold: the response is non-null, canReplaceCache
      // is true, the status is 200, and Utils.getCacheTime gives 0 or less. For example, a 200
      // response with no cache time has any Cache-Control headers removed and gets
      // "max-age=28800".
      if (response != null && canReplaceCache()) {
          StatusLine sl = response.getStatusLine();
          if (sl != null && sl.getStatusCode() == HttpStatus.SC_OK) {
              long cacheTime = Utils.getCacheTime(response);
              if (cacheTime <= 0) {
                  response.removeHeaders("Cache-Control");
                  // 8 * 60 * 60 = 28800 seconds. The long literal keeps the arithmetic in long.
                  response.addHeader("Cache-Control", "max-age=" + (8L * 60 * 60));
              }
          }
      }
    }
    
    @Override
    public ListDownToBottomHintItem createBottomHint() {
        // The bottom hint is built with the calling activity each time this is called.
        return new ListDownToBottomHintItem(mCallerActivity);
    }
}
