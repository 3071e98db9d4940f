/*
 * Runs one short Robolectric check per custom view, each built in a bare Activity created in
 * setUp. drawn() lays a view out as a square and draws it to a bitmap canvas, whose ShadowCanvas
 * records the circles, arcs and paths drawn. told collects listener callbacks in the order they
 * arrive, so each test can compare the whole sequence with one assertion.
 */
package net.duohuo.uikit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.view.CircleRunView;
import net.duohuo.uikit.view.DhCheckBox;
import net.duohuo.uikit.view.FixedGridLayout;
import net.duohuo.uikit.view.LinListView;
import net.duohuo.uikit.view.MaskImageView;
import net.duohuo.uikit.view.SKnowScrollerView;
import net.duohuo.uikit.view.ScrollGridView;
import net.duohuo.uikit.view.ScrollListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;

/** One short test of what each library control's code does. */
@RunWith(AppTestRunner.class)
public class WidgetsTest {
	Activity activity;
	final List<Object> told = new ArrayList<Object>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Calls layout before drawing, so the view draws at the given size instead of at zero bounds.
	 */
	static ShadowCanvas drawn(View v, int size) {
		v.layout(0, 0, size, size);
		Canvas canvas = new Canvas(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888));
		v.draw(canvas);
		return shadowOf(canvas);
	}

	@Test
	public void circleRunViewDrawsFourRingsThatMoveWhileRunning() {
		CircleRunView rings = new CircleRunView(activity, null);
		ShadowCanvas still = drawn(rings, 500);
		assertEquals(4, still.getCirclePaintHistoryCount());
		// Before start(), the 500px view draws four circles, and the third has radius 60.
		assertEquals(60f, still.getDrawnCircle(2).radius, 0);
		rings.start();
		// After start(), the first ring is expected to grow past radius 115 as frames go by.
		Waits.until(() -> drawn(rings, 500).getDrawnCircle(0).radius > 115);
		rings.stop();
	}

	@Test
	public void dhCheckBoxTogglesAndTellsRealChangesOnly() {
		// Only the checkOn drawable is set. The box starts unchecked, while one built with no
		// attributes starts checked.
		DhCheckBox box = new DhCheckBox(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.checkOn, "@drawable/dot_page_light_f").build());
		assertFalse(box.isChecked());
		assertTrue(new DhCheckBox(activity).isChecked());
		box.setOnCheckChangeListener((v, checked) -> told.add(checked));
		box.performClick();
		assertEquals(R.drawable.dot_page_light_f, shadowOf(box.getDrawable()).getCreatedFromResId());
		// The click already made the box checked and reported true, so setChecked(true) changes
		// nothing and reports nothing. setCheckedOnly(false) unchecks silently, and the second
		// click reports true again, giving [true, true].
		box.setChecked(true);
		box.setCheckedOnly(false);
		box.performClick();
		assertEquals(Arrays.asList(true, true), told);
	}

	@Test
	public void fixedGridLayoutPlacesCellsInRowsWithGaps() {
		FixedGridLayout grid = new FixedGridLayout(activity);
		grid.setCellWidth(100);
		grid.setCellHeight(80);
		grid.setLineHeight(10);
		grid.setColumnSpace(5);
		for (int i = 0; i < 7; i++) {
			grid.addView(new View(activity));
		}
		// Worked example: three 100px cells with two 5px gaps take 310 ≤ 320, so 3 per row. Seven
		// children need 3 rows, 3*80 + 2*10 = 260 high. Child 4 sits in row 1, column 1: left 105,
		// top 90.
		grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		assertEquals(3 * 80 + 2 * 10, grid.getMeasuredHeight());
		grid.layout(0, 0, 320, 260);
		assertEquals(105, grid.getChildAt(4).getLeft());
		assertEquals(90, grid.getChildAt(4).getTop());
		assertEquals(180, grid.getChildAt(6).getTop());
		// children added after a layout, and a width whose third column would not fit with its gap
		for (int i = 0; i < 3; i++) {
			grid.addView(new View(activity));
		}
		grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		// Ten children at 3 per row need 4 rows. At 300 wide, 310 no longer fits, so there are 2
		// per row and 5 rows. Child 2 then starts row 1 at left 0, top 90.
		assertEquals(4 * 80 + 3 * 10, grid.getMeasuredHeight());
		grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		assertEquals(5 * 80 + 4 * 10, grid.getMeasuredHeight());
		grid.layout(0, 0, 300, 440);
		assertEquals(0, grid.getChildAt(2).getLeft());
		assertEquals(90, grid.getChildAt(2).getTop());
	}

	static void touch(View v, int action, float y) {
		// x is fixed at 5. The event goes straight to onTouchEvent without dispatch or
		// interception.
		v.onTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
	}

	static void lay(View v) {
		// Fixed 100x200 size, so the list knows which rows are visible and whether it is at an
		// edge.
		v.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 100, 200);
	}

	@Test
	public void scrollListsTakeTouchesWhenEmptyAndReportEachEdgeReleaseOnce() {
		ScrollGridView grid = new ScrollGridView(activity, null);
		grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1));
		// A down touch on an empty adapter; the test only requires that it is handled without
		// throwing.
		touch(grid, MotionEvent.ACTION_DOWN, 10);
		ScrollListView list = new ScrollListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1));
		touch(list, MotionEvent.ACTION_DOWN, 10);

		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 30; i++) {
			rows.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		lay(list);
		list.setOnUpdateViewListener(new ScrollListView.OnUpdateViewListener() {
			public void onUpdateTop(float movey) {
			}

			public void onUpdaetBottom(float movey) {
			}

			public boolean onTopUp(float movey) {
				// Records the call, then returns false.
				return told.add("top") && false;
			}

			public boolean onBottomUp(float movey) {
				return told.add("bottom") && false;
			}
		});
		// a pull at the top, one at the bottom, then a tap in the middle
		for (int row : new int[] { 0, 29, 10 }) {
			list.setSelection(row);
			// Laid out again after setSelection, so the chosen row is really at the top before the
			// touch.
			lay(list);
			// Row 0 is dragged down 50px (a pull at the top) and row 29 up 50px (at the bottom).
			// Row 10 ends where it started. Only the first two should reach the listener, once
			// each.
			float to = row == 0 ? 150 : row == 29 ? 50 : 100;
			touch(list, MotionEvent.ACTION_DOWN, 100);
			touch(list, MotionEvent.ACTION_MOVE, to);
			touch(list, MotionEvent.ACTION_UP, to);
		}
		assertEquals(Arrays.asList("top", "bottom"), told);
	}

	@Test
	public void linListViewBuildsEveryRowAgainOnChangeAndReportsTaps() {
		ArrayAdapter<String> rows = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>(Arrays.asList("a", "b")));
		LinListView list = new LinListView(activity);
		list.setAdapter(rows);
		assertEquals(2, list.getChildCount());
		// Adding to the adapter rebuilds the rows at once, so child 2 holds "c" with no new layout
		// pass.
		rows.add("c");
		assertEquals("c", ((TextView) list.getChildAt(2)).getText().toString());
		list.setOnItemClickListener((parent, v, position, id) -> told.add(position));
		// A click on the row view reaches the item listener with the row's position, 2.
		list.getChildAt(2).performClick();
		assertEquals(Arrays.asList(2), told);
	}

	@Test
	public void maskImageViewStrokesACircleOrRoundedBorder() {
		MaskImageView circle = new MaskImageView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.maskStyle, "1")
				.addAttribute(R.attr.borderWidth, "2px").addAttribute(R.attr.borderColor, "#ff0000").build());
		ShadowCanvas canvas = drawn(circle, 40);
		// With maskStyle 1 and a 2px red border, the border is one arc over the full 40x40 bounds.
		assertEquals(new RectF(0, 0, 40, 40), canvas.getDrawnArc(0).oval);
		assertEquals(Color.RED, canvas.getDrawnArc(0).paint.getColor());
		assertEquals(2f, canvas.getDrawnArc(0).paint.getStrokeWidth(), 0);
		MaskImageView corner = new MaskImageView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.borderWidth, "2px").build());
		// Without maskStyle a border gives one path, and a view with no attributes strokes
		// nothing.
		assertEquals(1, drawn(corner, 40).getPathPaintHistoryCount());
		assertEquals(0, drawn(new MaskImageView(activity, null), 40).getPathPaintHistoryCount());
	}

	@Test
	public void sKnowScrollerViewReportsScrollsThenTheStop() {
		SKnowScrollerView scroller = new SKnowScrollerView(activity);
		View tall = new View(activity);
		tall.setMinimumHeight(1000);
		scroller.addView(tall);
		scroller.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		scroller.layout(0, 0, 100, 100);
		scroller.setOnScrollListtener(new SKnowScrollerView.OnScrollListtener() {
			public void onScrollStop(int x, int y) {
				told.add("stop " + y);
			}

			public void onScroll(int l, int t, int oldl, int oldt) {
				told.add(t);
			}
		});
		scroller.scrollTo(0, 50);
		// scrollTo reports onScroll with t 50 at once. The release then starts the checks for a
		// stop.
		scroller.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(Arrays.asList(50), told);
		// the first check after the release sees the scroll still moving
		Waits.pass(Duration.ofMillis(6));
		assertEquals(Arrays.asList(50), told);
		// By 16ms after the release, one stop is reported at y 50.
		Waits.pass(Duration.ofMillis(10));
		assertEquals(Arrays.asList(50, "stop 50"), told);
	}
}
