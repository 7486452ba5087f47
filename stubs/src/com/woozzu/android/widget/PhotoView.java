// Stand-in for the PhotoView library's PhotoView: an ImageView showing its image fitted and centred,
// which zooms in (double) on a double tap and back out on the next, drags while zoomed, and reports
// single taps on the photo to its OnPhotoTapListener. Not the real library.
package com.woozzu.android.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	private final Matrix zoom = new Matrix();
	private final GestureDetector detector;
	private PhotoViewAttacher.OnPhotoTapListener tapListener;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (zoom.isIdentity())
					zoom.setScale(2, 2, e.getX(), e.getY());
				else
					zoom.reset();
				update();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (zoom.isIdentity())
					return false;
				zoom.postTranslate(-dx, -dy);
				update();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Drawable d = getDrawable();
				if (tapListener == null || d == null)
					return false;
				RectF r = new RectF(d.getBounds());
				getImageMatrix().mapRect(r);
				if (r.contains(e.getX(), e.getY()))
					tapListener.onPhotoTap(PhotoView.this, (e.getX() - r.left) / r.width(), (e.getY() - r.top) / r.height());
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		tapListener = listener;
	}

	public void clearZoom() {
		zoom.reset();
		update();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		update();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		update();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		update();
		return changed;
	}

	/** Image matrix: the image fitted into the view, then the zoom. */
	private void update() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		Matrix m = new Matrix();
		m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		m.postConcat(zoom);
		setImageMatrix(m);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While zoomed the photo keeps the drag from the pager around it.
		getParent().requestDisallowInterceptTouchEvent(!zoom.isIdentity());
		return detector.onTouchEvent(event);
	}
}
