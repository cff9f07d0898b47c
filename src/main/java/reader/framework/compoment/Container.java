/*
 * Groups child components in insertion order and hands sizing and positioning to an optional
 * AbstractLayout. Drawing, release and the touch lookups walk the children in that order and
 * recurse into nested containers, and the first child whose doClick hit test passes wins.
 */
package reader.framework.compoment;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.Vector;

import reader.framework.layout.AbstractLayout;

/**
 * 控件容器
 * 
 */
public class Container extends Compoment {
	private Vector<Compoment> children = new Vector<Compoment>();
	private AbstractLayout layoutManager;

	public void setLayout(AbstractLayout layout) {
		this.layoutManager = layout;
	}

	public void addCompoment(Compoment child, int index) {
		// setParent runs before insertion so that the child's absolute position already resolves
		// through this container; index must lie between 0 and size, or Vector throws.
		child.setParent(this);
		children.insertElementAt(child, index);
	}

	public void addCompoment(Compoment child) {
		child.setParent(this);
		addCompoment(child, children.size());
	}

	public int indexAtChildrens(Compoment compoment) {
		return children.indexOf(compoment);
	}

	public Vector<Compoment> getChildrens() {
		return children;
	}

	public int getChildrenCount() {
		return children == null ? 0 : children.size();
	}

	public Compoment getChildrenByIndex(int index) {
		return children.elementAt(index);
	}

	public void doDraw(Canvas canvas) {
		super.doDraw(canvas);
		canvas.save();
		// 裁剪到容器区域
		canvas.clipRect(new RectF(getAbsolutePositionX(),
				getAbsolutePositionY(), getAbsolutePositionX() + mWidth,
				getAbsolutePositionY() + mHeight));
		// Children are painted in list order, so later children cover earlier ones, and none of
		// them draws outside this container's bounds.
		for (Compoment child : children) {
			child.doDraw(canvas);
		}
		canvas.restore();
	}

	public void calSize(float fixedWidth, float fixedHeight) {
		super.calSize(fixedWidth, fixedHeight);
		if (layoutManager != null) {
			layoutManager.calSize();
			// After the layout measures, a nonzero width or height is replaced by the calculated
			// size, while a zero dimension stays zero.
			if (this.mWidth == 0) {
			} else {
				setWidth(mCalSizeWidth);
			}
			if (this.mHeight == 0) {
			} else {
				setHeight(mCalSizeHeight);
			}
		}
	}

	/**
	 * 布局
	 */

	public void layout() {
		if (layoutManager != null) {
			layoutManager.layout();
		}
	}

	public void release() {
		for (Compoment child : children) {
			child.release();
		}
		children.clear();
	}

	public int[] getTouchPointIndex(PointF point) {
		float x = point.x;
		float y = point.y;
		for (Compoment child : children) {
			if (child.doClick(x, y)) {

				// Treats the hit child as a LineLabel and returns its index together with the
				// position inside it; null means no child was hit.
				return new int[] { children.indexOf(child),
						((LineLabel) child).getTouchPointIndex(x, y) };
			}
		}
		return null;
	}

	public Compoment getTouchCompoment(PointF point) {
		for (Compoment child : children) {
			if (child.doClick(point.x, point.y)) {
				if (child instanceof Container) {
					// Descends into nested containers, each of which returns itself when none of
					// its children is hit.
					child = ((Container) child).getTouchCompoment(point);
				}
				return child;
			}
		}
		return this;
	}
	
	public boolean doLongClickEvent(MotionEvent event){
		for (Compoment child : children) {
			if (child.doClick(event.getX(), event.getY())) {
				if (child instanceof Container) {
					// A nested container that is hit decides the result alone, even when it
					// returns false, so later siblings are not tried.
					return ((Container) child).doLongClickEvent(event);
				}
				if (child.doLongClickEvent(event)) {
					return true;
				}
			}
		}
		return false;
	}
}
