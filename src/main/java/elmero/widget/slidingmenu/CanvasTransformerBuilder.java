/*
 * Builds a SlidingMenu.CanvasTransformer by chaining zoom, rotate, translate and supplied
 * transformers, each step wrapping the transformer built so far. Each call changes the builder, so
 * every returned transformer contains all earlier steps, which are applied in call order before
 * the new one.
 */
package elmero.widget.slidingmenu;

import android.graphics.Canvas;
import android.view.animation.Interpolator;

public class CanvasTransformerBuilder {
	/**
	 * Passes percentOpen through unchanged, giving linear interpolation for the overloads that
	 * take no interpolator.
	 */
	private static Interpolator identityInterpolator = new Interpolator(){
		@Override
		public final float getInterpolation(float input) {
			return input;
		}
	};
	
	/**
	 * Head of the chain; it stays null until the first step, when initTransformer gives it a no-op
	 * base.
	 */
	private SlidingMenu.CanvasTransformer transformer;
	
	private void initTransformer() {
		if (transformer == null) {
			transformer = new SlidingMenu.CanvasTransformer(){
				@Override
				public final void transformCanvas(Canvas canvas, float percentOpen) {
				}
			};
		}
	}

	public SlidingMenu.CanvasTransformer zoom(final int fromX, final int toX, final int fromY, final int toY, final int px, final int py){
		return zoom(fromX, toX, fromY, toY, px, py, identityInterpolator);
	}
	
	public SlidingMenu.CanvasTransformer zoom(final int fromX, final int toX, final int fromY, final int toY, 
			final int px, final int py, final Interpolator interpolator){
		initTransformer();
		// keep the previous transformer so the chain does not call itself
		final SlidingMenu.CanvasTransformer previous = transformer;
		transformer = new SlidingMenu.CanvasTransformer(){
			@Override
			public final void transformCanvas(Canvas canvas, float percentOpen) {
				previous.transformCanvas(canvas, percentOpen);
				float scale = interpolator.getInterpolation(percentOpen);
				// The scale goes from toX at percentOpen 0 to fromX at 1; with fromX 2, toX 1 and
				// a linear input of 0.5, the scale is 1.5.
				float scaleX = (fromX - toX) * scale + toX;
				float scaleY = (fromY - toY) * scale + toY;
				canvas.scale(scaleX, scaleY, px, py);
			}
		};
		
		return transformer;
	}
	
	public SlidingMenu.CanvasTransformer rotate(final int fromDegrees, final int toDegrees, final int px, final int py){
		return rotate(fromDegrees, toDegrees, px, py, identityInterpolator);
	}
	
	public SlidingMenu.CanvasTransformer rotate(final int fromDegrees, final int toDegrees, final int px, final int py, 
			final Interpolator interpolator) {
		initTransformer();
		final SlidingMenu.CanvasTransformer previous = transformer;
		transformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public final void transformCanvas(Canvas canvas, float percentOpen) {
				previous.transformCanvas(canvas, percentOpen);
				// The angle goes from toDegrees at 0 to fromDegrees at 1; with fromDegrees 0 and
				// toDegrees 90 at 0.25, it is (0-90)*0.25+90 = 67.5 degrees about (px, py).
				float scale = (fromDegrees - toDegrees)
						* interpolator.getInterpolation(percentOpen)
						+ toDegrees;
				canvas.rotate(scale, px, py);
			}
		};

		return transformer;
	}
	
	public SlidingMenu.CanvasTransformer translate(final int fromX, final int toX, final int fromY, final int toY){
		return translate(fromX, toX, fromY, toY, identityInterpolator);
	}
	
	public SlidingMenu.CanvasTransformer translate(final int fromX, final int toX, final int fromY, final int toY,
			final Interpolator interpolator){
		initTransformer();
		final SlidingMenu.CanvasTransformer previous = transformer;
		transformer = new SlidingMenu.CanvasTransformer(){
			@Override
			public final void transformCanvas(Canvas canvas, float percentOpen) {
				previous.transformCanvas(canvas, percentOpen);
				float scale = interpolator.getInterpolation(percentOpen);
				// The pixel offsets use the same from/to interpolation as zoom; with fromX 100,
				// toX 0 and an input of 0.5, the canvas moves by 50.
				float scaleX = (fromX - toX) * scale + toX;
				float scaleY = (fromY - toY) * scale + toY;
				canvas.translate(scaleX, scaleY);
			}
		};
		
		return transformer;
	}
	
	public SlidingMenu.CanvasTransformer concatTransformer(final SlidingMenu.CanvasTransformer other) {
		initTransformer();
		final SlidingMenu.CanvasTransformer previous = transformer;
		transformer = new SlidingMenu.CanvasTransformer() {

			@Override
			public final void transformCanvas(Canvas canvas, float percentOpen) {
				previous.transformCanvas(canvas, percentOpen);
				// The supplied transformer runs last, on the canvas the chain has already changed.
				other.transformCanvas(canvas, percentOpen);
			}
			
		};
		return transformer;
	}
}
