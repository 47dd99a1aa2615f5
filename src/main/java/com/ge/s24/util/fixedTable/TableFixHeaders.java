package com.ge.s24.util.fixedTable;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.ge.s24.util.fixedTable.adapters.TableAdapter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Table that scrolls in both directions and keeps its header row (row -1) and header column
 * (column -1) in place. Sizes come from the adapter's getWidth/getHeight, where -1 stands for the
 * header. Only the visible cells get a view; views leaving the screen are kept per
 * getItemViewType and handed back to the adapter as convertView.
 */
public class TableFixHeaders extends ViewGroup {

	private static final int KIND_CELL = 0;
	private static final int KIND_ROW_HEADER = 1;
	private static final int KIND_COLUMN_HEADER = 2;
	private static final int KIND_CORNER = 3;

	/** A shown view with its view type and its part of the table. */
	private static class Shown {
		final View view;
		final int type;
		final int kind;

		Shown(View view, int type, int kind) {
			this.view = view;
			this.type = type;
			this.kind = kind;
		}
	}

	private TableAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}
	};

	private final List<Shown> shown = new ArrayList<Shown>();
	private final SparseArray<Deque<View>> recycled = new SparseArray<Deque<View>>();

	private int scrollX;
	private int scrollY;
	private int maxScrollX;
	private int maxScrollY;
	private int headerWidth;
	private int headerHeight;

	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minimumVelocity;
	private final int maximumVelocity;
	private float lastX;
	private float lastY;
	private boolean dragging;

	public TableFixHeaders(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setAdapter(TableAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		recycleShown();
		recycled.clear();
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (adapter != null) {
			width = adapter.getWidth(-1);
			for (int column = 0; column < adapter.getColumnCount(); column++) {
				width += adapter.getWidth(column);
			}
			height = adapter.getHeight(-1);
			for (int row = 0; row < adapter.getRowCount(); row++) {
				height += adapter.getHeight(row);
			}
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		fillViews();
	}

	/**
	 * Lays out the views of the visible part of the table for the current scroll position. Cells
	 * come first, then the header column, the header row and the corner, so the headers are drawn
	 * over cells that scroll beneath them.
	 */
	private void fillViews() {
		recycleShown();
		if (adapter == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		int rowCount = adapter.getRowCount();
		int columnCount = adapter.getColumnCount();
		headerWidth = adapter.getWidth(-1);
		headerHeight = adapter.getHeight(-1);

		int totalWidth = headerWidth;
		for (int column = 0; column < columnCount; column++) {
			totalWidth += adapter.getWidth(column);
		}
		int totalHeight = headerHeight;
		for (int row = 0; row < rowCount; row++) {
			totalHeight += adapter.getHeight(row);
		}
		maxScrollX = Math.max(0, totalWidth - width);
		maxScrollY = Math.max(0, totalHeight - height);
		scrollX = Math.max(0, Math.min(scrollX, maxScrollX));
		scrollY = Math.max(0, Math.min(scrollY, maxScrollY));

		// visible columns with their left edges
		List<int[]> columns = new ArrayList<int[]>();
		int x = headerWidth - scrollX;
		for (int column = 0; column < columnCount && x < width; column++) {
			int columnWidth = adapter.getWidth(column);
			if (x + columnWidth > headerWidth) {
				columns.add(new int[] { column, x, columnWidth });
			}
			x += columnWidth;
		}
		// visible rows with their top edges
		List<int[]> rows = new ArrayList<int[]>();
		int y = headerHeight - scrollY;
		for (int row = 0; row < rowCount && y < height; row++) {
			int rowHeight = adapter.getHeight(row);
			if (y + rowHeight > headerHeight) {
				rows.add(new int[] { row, y, rowHeight });
			}
			y += rowHeight;
		}

		for (int[] row : rows) {
			for (int[] column : columns) {
				addCell(row[0], column[0], column[1], row[1], column[2], row[2], KIND_CELL);
			}
		}
		for (int[] row : rows) {
			addCell(row[0], -1, 0, row[1], headerWidth, row[2], KIND_ROW_HEADER);
		}
		for (int[] column : columns) {
			addCell(-1, column[0], column[1], 0, column[2], headerHeight, KIND_COLUMN_HEADER);
		}
		addCell(-1, -1, 0, 0, headerWidth, headerHeight, KIND_CORNER);
	}

	private void addCell(int row, int column, int left, int top, int width, int height, int kind) {
		int type = adapter.getItemViewType(row, column);
		View convertView = null;
		if (type != TableAdapter.IGNORE_ITEM_VIEW_TYPE) {
			Deque<View> views = recycled.get(type);
			if (views != null) {
				convertView = views.poll();
			}
		}
		View view = adapter.getView(row, column, convertView, this);
		addViewInLayout(view, -1, new LayoutParams(width, height), true);
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		view.layout(left, top, left + width, top + height);
		shown.add(new Shown(view, type, kind));
	}

	/**
	 * Takes all shown views off the table and keeps them for reuse.
	 */
	private void recycleShown() {
		removeAllViewsInLayout();
		for (Shown s : shown) {
			if (s.type != TableAdapter.IGNORE_ITEM_VIEW_TYPE) {
				Deque<View> views = recycled.get(s.type);
				if (views == null) {
					views = new ArrayDeque<View>();
					recycled.put(s.type, views);
				}
				views.add(s.view);
			}
		}
		shown.clear();
	}

	/**
	 * Keeps cells out of the header area and header cells out of the corner.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		int kind = KIND_CORNER;
		for (Shown s : shown) {
			if (s.view == child) {
				kind = s.kind;
				break;
			}
		}
		int left = kind == KIND_CELL || kind == KIND_COLUMN_HEADER ? headerWidth : 0;
		int top = kind == KIND_CELL || kind == KIND_ROW_HEADER ? headerHeight : 0;
		canvas.save();
		canvas.clipRect(left, top, getWidth(), getHeight());
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		return result;
	}

	private void scrollTable(int x, int y) {
		int newX = Math.max(0, Math.min(x, maxScrollX));
		int newY = Math.max(0, Math.min(y, maxScrollY));
		if (newX != scrollX || newY != scrollY) {
			scrollX = newX;
			scrollY = newY;
			fillViews();
			invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			// a touch during a fling stops it and is not a click on a cell
			dragging = !scroller.isFinished();
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - lastX) > touchSlop || Math.abs(event.getY() - lastY) > touchSlop) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float x = event.getX();
			float y = event.getY();
			scrollTable(scrollX + (int) (lastX - x), scrollY + (int) (lastY - y));
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
			int velocityX = (int) velocityTracker.getXVelocity();
			int velocityY = (int) velocityTracker.getYVelocity();
			if (Math.abs(velocityX) > minimumVelocity || Math.abs(velocityY) > minimumVelocity) {
				scroller.fling(scrollX, scrollY, -velocityX, -velocityY, 0, maxScrollX, 0, maxScrollY);
				postInvalidateOnAnimation();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTable(scroller.getCurrX(), scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}
}
