/*
 * Drives the share detail screen against a backend that is reset before each test. open builds
 * ShowDetailActivity with an id extra and blocks until the list is visible and the comment adapter
 * holds the expected count; the other helpers then reach into that page for the header, a fresh
 * comment row, the comment input and the likers text. liked reads the first backend share to see
 * whether the server side of a like toggle has landed. The tests cover showing a share and its
 * links, the optimistic like toggle, text replies, recording a voice comment and playing a voice
 * clip.
 */
package net.duohuo.magapp.showself;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import backend.Backend;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.login.LoginActivity;
import net.duohuo.magapp.activity.showself.ShowDetailActivity;
import net.duohuo.magapp.activity.showself.ShowListActivity;
import net.duohuo.magapp.activity.user.UserHomeActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.uikit.picpick.PhotoPagerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ShowDetailActivityTest {
	ShowDetailActivity page;
	/**
	 * The wrapped adapter of the list: it counts only comments, without the header view.
	 */
	ListAdapter comments;

	@Before
	public void setUp() {
		// The backend state is static, so it is reset to its seed before every test.
		Backend.reset();
	}

	void open(String id, int comments) {
		page = Robolectric.buildActivity(ShowDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
		ListView list = (ListView) page.findViewById(R.id.listview);
		// The ListView hands out a HeaderViewListAdapter; unwrapping it keeps header views out of
		// getCount.
		this.comments = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Waits.until(() -> list.getVisibility() == View.VISIBLE && this.comments.getCount() == comments);
	}

	View row(int position) {
		// A null convertView makes the adapter build a new row from its current data each time.
		return comments.getView(position, null, (ViewGroup) page.findViewById(R.id.listview));
	}

	View head() {
		return (View) page.findViewById(R.id.picshowbox).getParent();
	}

	EditText input() {
		// Header and rows also hold an R.id.content view, so the input is looked up only inside
		// the comment bar that holds postComment.
		return (EditText) ((View) page.findViewById(R.id.postComment).getParent()).findViewById(R.id.content);
	}

	String likers() {
		return Shows.text(head(), R.id.applauduser);
	}

	boolean liked(int userid) throws Exception {
		// Checks the share record's applaud array text for the user id.
		return Shows.rec(Backend.state().shares, 0).getJSONArray("applaud").toString().contains("" + userid);
	}

	@Test
	public void shareShowsAuthorTextPicturesLabelAndComments() throws Exception {
		open("1", 2);
		assertEquals("xiaohong", Shows.text(head(), R.id.name));
		Spanned des = (Spanned) ((TextView) head().findViewById(R.id.content)).getText();
		assertEquals(1, des.getSpans(0, des.length(), ImageSpan.class).length);
		// Likers are shown as a comma-joined list of names.
		assertEquals("xiaoming,laowang", likers());
		ViewGroup thumbs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.pic_layout_picboxs)).getChildAt(0);
		assertEquals(View.INVISIBLE, thumbs.getChildAt(2).getVisibility());
		thumbs.getChildAt(1).performClick();
		// currentpic carries the full URL of the thumbnail that was tapped.
		assertEquals("http://app.portal.example/media/pic2.png", Shows.started(page, PhotoPagerActivity.class).getStringExtra("currentpic"));
		page.findViewById(R.id.lable).performClick();
		assertEquals("1", Shows.started(page, ShowListActivity.class).getStringExtra("labelid"));
		page.findViewById(R.id.head).performClick();
		assertEquals("2", Shows.started(page, UserHomeActivity.class).getStringExtra("userid"));
		// The first comment is a voice comment, so its play button is shown and its text view is
		// gone.
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.voiceplay).getVisibility());
		assertEquals(View.GONE, row(0).findViewById(R.id.content).getVisibility());
		assertEquals("看起来好好吃", Shows.text(row(1), R.id.content));

		// When nobody is logged in, tapping like leaves zan showing and opens the login screen.
		page.findViewById(R.id.unzan).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.zan).getVisibility());
		Shows.started(page, LoginActivity.class);
	}

	@Test
	public void likeTogglesAtOnceThenOnServerAndCommentsReplyOrAreRefused() throws Exception {
		// xiaoming is user 1, the id that liked checks.
		Shows.login("xiaoming", "123456");
		open("1", 2);
		// The click takes xiaoming off the likers at once; the server record follows later, hence
		// the wait.
		page.findViewById(R.id.zan).performClick();
		assertEquals("laowang", likers());
		Waits.until(() -> !liked(1));
		page.findViewById(R.id.zan).performClick();
		// Liking again appends him to the end of the list.
		assertEquals("laowang,xiaoming", likers());
		Waits.until(() -> liked(1));

		page.findViewById(R.id.postComment).performClick();
		// An empty comment is refused with a toast and never sent.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		row(0).findViewById(R.id.reply).performClick();
		// Reply pre-fills the input with an @name: prefix.
		assertEquals("@laowang:", input().getText().toString());
		input().append("好听");
		page.findViewById(R.id.postComment).performClick();
		Waits.until(() -> comments.getCount() == 3);
		// A comment that posts successfully clears the input.
		assertEquals("", input().getText().toString());
		JSONObject reply = Shows.rec(Backend.state().comments, -1);
		assertEquals("@laowang:好听", reply.getString("content"));
		// A reply is stored with the id of the comment it answers.
		assertEquals(2, reply.getInt("commentid"));
		input().setText("没有回复谁");
		page.findViewById(R.id.postComment).performClick();
		Waits.until(() -> comments.getCount() == 4);
		// Text without a reply prefix is posted with commentid 0.
		assertEquals(0, Shows.rec(Backend.state().comments, -1).getInt("commentid"));
	}

	/** Holds the record button down while speaking, then lets go. */
	void say(View record) throws Exception {
		// The press starts recording and relabels the button; speak must run after it, because
		// only then does the recording file exist.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("松开 结束", ((TextView) record).getText().toString());
		Shows.speak();
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void voiceCommentIsRecordedUploadedAndPosted() throws Exception {
		Shows.login("laowang", "654321");
		open("1", 2);
		// The voice toggle swaps the text input for the record button.
		page.findViewById(R.id.voice).performClick();
		View record = page.findViewById(R.id.recordComment);
		assertEquals(View.VISIBLE, record.getVisibility());
		assertEquals(View.GONE, input().getVisibility());
		Shows.clipsLast(1500);
		say(record);
		// A 1500 ms clip is rejected as too short, and no comment is added.
		Waits.until(() -> "录音时间太短".equals(ShadowToast.getTextOfLatestToast()));
		Shows.clipsLast(4200);
		say(record);
		Waits.until(() -> comments.getCount() == 3);
		assertEquals("语音评论成功", ShadowToast.getTextOfLatestToast());
		JSONObject voice = Shows.rec(Backend.state().comments, -1).getJSONArray("att").getJSONObject(0);
		// A 4200 ms clip is stored with time 4, in whole seconds.
		assertEquals(4, voice.getInt("time"));
		assertTrue(voice.getString("url").startsWith("http://app.portal.example/upload/"));
	}

	@Test
	public void voiceClipDownloadsOncePlaysCountsDownAndStops() throws Exception {
		// The clip length is set before opening, so the play button reads 3s.
		Shows.clipsLast(3000);
		open("2", 1);
		View play = page.findViewById(R.id.voiceplay);
		ImageView icon = (ImageView) play.findViewById(R.id.play_icon);
		assertEquals("3s", Shows.text(play, R.id.play_text));
		play.performClick();
		// The first tap downloads the clip before it plays, so the animation starts only later.
		assertFalse(icon.getDrawable() instanceof AnimationDrawable);
		Waits.until(() -> icon.getDrawable() instanceof AnimationDrawable);
		Waits.pass(Duration.ofMillis(1200));
		// The label counts down while playing, and the animation stops once the three seconds are
		// over.
		Waits.until(() -> "1s".equals(Shows.text(play, R.id.play_text)));
		Waits.pass(Duration.ofSeconds(2));
		assertFalse(icon.getDrawable() instanceof AnimationDrawable);
		play.performClick();
		// The clip is already downloaded now, so a tap plays it at once and the next tap stops it.
		assertTrue(icon.getDrawable() instanceof AnimationDrawable);
		play.performClick();
		assertFalse(icon.getDrawable() instanceof AnimationDrawable);
		View single = page.findViewById(R.id.pic_layout_single_pic);
		assertEquals(View.VISIBLE, single.getVisibility());
		// A single picture gets a height of width * 96 / 64; a width of 64 gives 96.
		assertEquals(single.getLayoutParams().width * 96 / 64, single.getLayoutParams().height);
	}
}
