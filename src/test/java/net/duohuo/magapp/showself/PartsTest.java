/*
 * Robolectric tests for the small pieces the shares screens use: VF's formatting of times, money
 * and click counts and its choice of image options, face tokens turned into image spans, the
 * FaceLayout panel bound to an EditText, and PicShowBox's thumbnail grid. One plain Activity hosts
 * every view the tests build. The helpers cell and slots turn a flat index into a row and column
 * lookup, so the tests can assert on single grid cells.
 */
package net.duohuo.magapp.showself;

import static org.junit.Assert.*;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.VF;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.util.TextFaceUtil;
import net.duohuo.magapp.view.FaceLayout;
import net.duohuo.uikit.view.PicShowBox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The parts the shares screens rest on: value formats, faces, the picture box. */
@RunWith(AppTestRunner.class)
public class PartsTest {
	/**
	 * JUnit makes a new test instance for each test method, so every test gets its own freshly
	 * set-up host activity.
	 */
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void vfFormatsTimesMoneyAndClicksAndPicksImageOptions() {
		VF vf = new VF();
		long now = System.currentTimeMillis() / 1000;
		assertEquals("刚刚", vf.fix(now - 30, VF.neartime));
		// 305 seconds ago shows as 5 minutes ago; the same call with 30 seconds shows the just-now
		// text instead.
		assertEquals("5分钟前", vf.fix(now - 305, VF.neartime));
		// The time may also arrive as a numeric string; 3 hours and 5 seconds ago still reads as 3
		// hours ago.
		assertEquals("3小时前", vf.fix(String.valueOf(now - 3 * 3600 - 5), VF.neartime));
		// From two days back, neartime switches to a plain yyyy-MM-dd date.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date((now - 2 * 86400) * 1000)), vf.fix(now - 2 * 86400, VF.neartime));
		assertEquals(new SimpleDateFormat("yy/MM/dd HH:mm").format(new Date(now * 1000)), vf.fix(now, VF.time_yymmddhh));
		// A zero time formats to the empty string, not to a 1970 date.
		assertEquals("", vf.fix(0, VF.time_yymm));
		// A string that is not a number is passed through unchanged.
		assertEquals("昨天", vf.fix("昨天", VF.neartime));
		assertEquals("¥5", vf.fix(5, VF.text_money));
		assertEquals("12人气", vf.fix(12, VF.text_click));
		assertEquals("999", vf.fix(999, VF.text_click_k));
		// 999 stays as it is, while 1250 is shown with one decimal place as 1.2k.
		assertEquals("1.2k", vf.fix("1250", VF.text_click_k));
		// assertSame checks that the shared option instance is returned, not a copy; a null option
		// falls back to the default.
		assertSame(VF.optionwrite, vf.imageOptions(PicShowBox.pic_option_box_big));
		assertSame(VF.optionsDefault, vf.imageOptions(null));
	}

	static View cell(ViewGroup facePage, int n) {
		// Face pages lay their cells out in rows of seven: n / 7 picks the row and n % 7 the
		// column, so cell 20 is row 2, column 6.
		return ((ViewGroup) facePage.getChildAt(n / 7)).getChildAt(n % 7);
	}

	@Test
	public void faceTokensShowAsImagesAndThePanelInsertsAndDeletesThem() {
		Spanned text = TextFaceUtil.spanText("好{:爱你:}{:没有:}");
		ImageSpan[] faces = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, faces.length);
		// Only the first token becomes an image; its span ends at 7, which is one char for the
		// leading text plus six for the token.
		assertEquals(7, text.getSpanEnd(faces[0]));
		FaceLayout panel = new FaceLayout(activity, null);
		EditText input = new EditText(activity);
		panel.bindContentView(input);
		input.setText("ab");
		input.setSelection(1);
		ViewGroup page = (ViewGroup) panel.createFaceBox(0);
		cell(page, 0).performClick();
		assertEquals("a{:爱你:}b", input.getText().toString());
		// Inserted at cursor 1, the six-char token moves the cursor to 1 + 6 = 7.
		assertEquals(7, input.getSelectionEnd());
		assertEquals(1, input.getText().getSpans(0, 9, ImageSpan.class).length);
		// Cell 20 deletes: the first click drops the trailing b, and the second removes the whole
		// six-char token in one step.
		cell(page, 20).performClick();
		assertEquals("a{:爱你:}", input.getText().toString());
		cell(page, 20).performClick();
		assertEquals("a", input.getText().toString());
		// Page 4 is the last page: slot 13 carries no face tag and slot 14 is hidden.
		ViewGroup last = (ViewGroup) panel.createFaceBox(4);
		assertEquals(null, cell(last, 13).getTag());
		assertEquals(View.GONE, cell(last, 14).getVisibility());
		panel.show();
		// A touch on the bound input hides the shown face panel.
		input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(panel.isShow());
	}

	/** The nine thumbnail slots of the box holding n pictures: V visible, I invisible, G gone. */
	static String slots(PicShowBox box, int n) throws Exception {
		JSONArray pics = new JSONArray();
		for (int i = 0; i < n; i++) {
			pics.put(new JSONObject().put("url", "/" + i + ".png").put("tburl", "/t" + i + ".png"));
		}
		box.setPics(pics);
		String shown = "";
		ViewGroup rows = (ViewGroup) box.findViewById(R.id.pic_layout_picboxs);
		for (int i = 0; i < 9; i++) {
			shown += "VIG".charAt(((ViewGroup) rows.getChildAt(i / 3)).getChildAt(i % 3).getVisibility() / 4);
		}
		return shown;
	}

	@Test
	public void picShowBoxFillsItsThumbnailGridByItsRules() throws Exception {
		PicShowBox box = new PicShowBox(activity, null);
		// initPicWidth runs before any setPics so that the thumbnails have a width to size from.
		box.initPicWidth(320);
		// Four pictures fill a 2x2 block, leaving each row's third slot invisible and the third
		// row gone; five fill row by row.
		assertEquals("VVIVVIGGG", slots(box, 4));
		assertEquals("VVVVVIGGG", slots(box, 5));
		assertEquals("VVVVVVVII", slots(box, 7));
		// With zero pictures the whole box is hidden, not just its slots.
		slots(box, 0);
		assertEquals(View.GONE, box.getVisibility());
	}
}
