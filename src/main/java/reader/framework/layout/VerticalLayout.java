/*
 * Stacks a container's children from top to bottom. calSize measures each child within the
 * container's inner area, then stores the widest outer width and the sum of outer heights as the
 * container's calculated size. layout then walks the children in the same order and builds each y
 * from the top padding and the margins, so calSize must run first.
 */
package reader.framework.layout;

import reader.framework.compoment.Compoment;
import reader.framework.compoment.Container;
import reader.framework.compoment.ImageCompoment;
import reader.framework.compoment.TitleLabel;

/**
 * 
 * 垂直布局：子组件自上而下依次排列，图片与标题组件水平居中，其余组件靠左（左内边距）。
 *
 */
public class VerticalLayout extends AbstractLayout {
	
	public VerticalLayout(Container container) {
		super(container);
	}
	
	/**
	 * The fixed width and height set here are what calSize subtracts padding from to bound each
	 * child.
	 */
	public VerticalLayout(Container container, float width, float height) {
		super(container);
		mContainer.setWidth(width);
		mContainer.setHeight(height);
	}
	
	/**
	 * 计算容器与子组件的大小
	 * 这里只取子控件的最大宽度作为容器的宽度，0为容器的默认宽度；容器高度为各子控件高度之和
	 */
	public void calSize() {
		float containerWidth = 0;
		float containerHeight = 0;
		
		for (Compoment compoment : mContainer.getChildrens()) {
			
			// The bound comes from the container's width and height, so these must be set before
			// calSize runs.
			compoment.setMaxSize(mContainer.getWidth()
					- mContainer.getHorizonPadding(), mContainer.getHeight()
					- mContainer.getVerticalPadding());
			compoment.calSize(-1.0F, -1.0F);

			// 最终宽度 = width + horizontal margin
			float outerWidth = compoment.getHorizonMargin()
					+ compoment.getWidth();
			if (outerWidth > containerWidth) {
				containerWidth = outerWidth;
			}
			float verticalMargin = compoment.getVerticalMargin();
			float outerHeight = compoment.getHeight()
					+ verticalMargin;

			// Example: child heights 20 and 30 with vertical margins 4 and 6 give a container
			// height of 60.
			containerHeight = containerHeight + outerHeight;
		}
		
		// Only the calculated size is set, so getWidth and getHeight keep the bounds used for the
		// children.
		mContainer.setCalSizeWidth(containerWidth + 0);
		mContainer.setCalSizeHeight(containerHeight);
	}

	/**
	 * 计算好每个子组件的大小后，计算每个子组件的位置（相对父容器的坐标）。
	 * X(根据子组件类型，居中或取父容器的 padding left)
	 * Y = 上一个子组件的Y + 高度 + 下margin + 当前子组件的上margin
	 */
	public void layout() {
		float paddingLeft = mContainer.getPadding(0);
		float y = mContainer.getPadding(1);
		for (Compoment compoment : mContainer.getChildrens()) {

			y = y + compoment.getMargin(1);
			float x;
			if(compoment instanceof ImageCompoment || compoment instanceof TitleLabel) {
				// Centring uses the container's max width and ignores left padding; for example, a
				// max width of 300 and a child width of 100 give x = 100.
				x = (mContainer.getMaxWidth() - compoment.getWidth())/2;
			} else {
				x = paddingLeft;
			}
			compoment.setX(x);
			compoment.setY(y);

			float lastComponentHeight = compoment.getHeight();
			float lastComponentMarginBottom = compoment
					.getMargin(3);// 放在下一个子组件的y作用

			// Example: y = 10, height 40 and bottom margin 5 give 55, before the next child's top
			// margin is added.
			y = lastComponentHeight + lastComponentMarginBottom + y;
		}
	}
}
