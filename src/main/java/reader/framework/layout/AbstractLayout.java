/*
 * Holds the container given at construction for subclasses; in VerticalLayout, layout reads the
 * child sizes that calSize sets, so calSize should run first.
 */
package reader.framework.layout;

import reader.framework.compoment.Container;

/**
 * 布局，设置容器 大小以及其子组件的位置坐标
 * @see Container
 *
 */
public abstract class AbstractLayout {
	
	protected Container mContainer;
	
	public AbstractLayout(Container container) {
		mContainer = container;
	}
	
	
	/**
	 * 
	 * 计算容器与子组件的大小
	 */
	public abstract void calSize();
	
	/**
	 * 布局子组件的位置
	 */
	public abstract void layout();
}
