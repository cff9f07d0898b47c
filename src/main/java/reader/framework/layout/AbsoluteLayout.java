/*
 * Sizes each child of the container against the container's inner area, its size minus padding,
 * and lets the child compute its own size; the children's positions are left as they are.
 */
package reader.framework.layout;

import reader.framework.compoment.Compoment;
import reader.framework.compoment.Container;

public class AbsoluteLayout extends AbstractLayout {

	
	public AbsoluteLayout(Container container) {
		super(container);
	}

	@Override
	public void calSize()  {
		for(Compoment compoment : mContainer.getChildrens()) {
			compoment.setMaxSize(mContainer.getWidth() - mContainer.getHorizonPadding(), mContainer.getHeight() - mContainer.getVerticalPadding());
			compoment.calSize(-1.0F, -1.0F);
			float compomentX = compoment.getX() + compoment.getWidth();
			float compomentY = compoment.getY() + compoment.getHeight();
		}
	}

	@Override
	public void layout() {
	}

	
}
