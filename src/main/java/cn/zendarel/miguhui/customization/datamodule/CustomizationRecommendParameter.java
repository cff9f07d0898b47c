/*
 * Holds the program id, content id and type of a recommendation request.
 */
package cn.zendarel.miguhui.customization.datamodule;

/**
 * @function: 专栏推荐的输入实体. 
 */
public class CustomizationRecommendParameter {
	
	public String programid;
    public String contentid;
    public String type;
}
