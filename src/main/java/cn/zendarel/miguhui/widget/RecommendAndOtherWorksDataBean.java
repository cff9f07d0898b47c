package cn.zendarel.miguhui.widget;

/**
 * getRecommends reads dataLoadUrl, so set it before loading.
 */
public class RecommendAndOtherWorksDataBean {  

	/**数据加载类型*/
	public String dataLaodType;
	
	/**数据加载地址*/
	public String dataLoadUrl;

	public String providedId;     //providedId	分批目录编码，用户多级分批查询，可选
	
	/**获取内容信息*/
	public String contentId;      //contentId     目录项内容编码
	
}
