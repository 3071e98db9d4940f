/*
 * Renders inline emoticons in text. The class's static setup loads one drawable per name in
 * facenames, scales it to 22dp, and indexes both the resource id and the bitmap by name. getFace
 * then replaces each "{:name:}" token with an ImageSpan of that bitmap. This loading happens when
 * the class is first used, so the IocContainer application context must already be set.
 */
package net.duohuo.magapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.util.DhUtil;
import net.duohuo.dhroid.util.ImageUtil;
import net.duohuo.magapp.aidangjia.R;

public class TextFaceUtil {

	public static long lastSpanClickTime = 0;
	// 表情符号和imageID的映射
	public static final HashMap<String, Integer> facesKeyString = new LinkedHashMap<String, Integer>();
	/**
	 * Maps a name to its bitmap scaled to 22dp square, which getFace draws.
	 */
	public static final HashMap<String, Bitmap> facesBitmapString = new LinkedHashMap<String, Bitmap>();
	public static final List<String> keystrs = new ArrayList<String>();

	public static final String[] facenames = new String[] { "爱你", "奸笑", "鼓掌", "沮丧", "拜拜", "悲伤", "调皮", "鄙视", "闭嘴",
			"恶心", "馋嘴", "抱抱", "吃惊", "打哈欠", "打脸", "惊讶", "打头", "憨笑", "害羞", "汗", "口罩", "微笑", "糗", "哼", "色", "挤眼",
			"可爱", "可怜", "得意", "困", "懒得理你", "大哭", "暴怒", "怒骂", "钱", "亲亲", "傻眼", "生病", "失望", "糗大了", "睡着了", "思考", "太开心",
			"偷笑", "吐", "抠鼻孔", "委屈", "笑哭", "大笑", "嘘", "阴险", "疑问", "右哼哼", "左哼哼", "晕", "抓狂", "男孩儿", "女孩儿", "围观",
			"奥特曼", "狗狗", "喵", "神兽", "兔子", "熊猫", "猪头", "不要", "赞", "哈哈", "来啊", "OK", "弱", "握手", "耶", "赞", "作揖", "防毒面具", "肥皂",
			"旅行", "炸弹", "玫瑰", "礼品", "蛋糕", "给力", "囧", "萌", "神马", "V5", "双喜", "毛线", "飞机", "蜡烛", "干杯" };

	static {
		Class cs = R.drawable.class;
		Context context = IocContainer.getShare().getApplicationContext();
		// Drawable names come from the 1-based index zero-padded to three digits: index 0 gives
		// face_001, and index 9 gives face_010. They are found by reflection on R.drawable, and a
		// name with no matching field is printed and skipped.
		for (int i = 0; i < facenames.length; i++) {
			String pre = "face_";
			if (i + 1 < 10) {
				pre += "00";
			} else {
				pre += "0";
			}
			try {
				Integer value = cs.getDeclaredField(pre + (i + 1)).getInt(null);
				if (value != null) {
					facesKeyString.put(facenames[i], value);
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), value);
					bitmap = ImageUtil.zoomBitmap(bitmap, DhUtil.dip2px(context, 22), DhUtil.dip2px(context, 22));
					facesBitmapString.put(facenames[i], bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final static int colorlink = IocContainer.getShare().getApplication().getResources()
			.getColor(R.color.link);
	public final static int nameLink = IocContainer.getShare().getApplication().getResources()
			.getColor(R.color.link);
	final public static Bitmap discusstop = ImageUtil.zoomBitmap(
			BitmapFactory.decodeResource(Ioc.getApplicationContext().getResources(), R.drawable.discuzz_list_tag_top),
			DhUtil.dip2px(Ioc.getApplicationContext(), 22), DhUtil.dip2px(Ioc.getApplicationContext(), 22));

	public static int getFaceAt(int position) {
		// Positions past the end return 0 in place of a resource id.
		if (position >= facenames.length) {
			return 0;
		}
		return facesKeyString.get(facenames[position]);
	}

	public static String getFaceName(int position) {
		return facenames[position];
	}

	/**
	 * ss must hold the same characters as text, since match offsets in text are used as span
	 * positions in ss.
	 */
	public static void getFace(SpannableString ss, CharSequence text) {
		Context context = IocContainer.getShare().getApplicationContext();
		// Matches "{:name:}" where name has no colon or square brackets. In "hi{:微笑:}", group(1)
		// is "微笑" and the span covers offsets 2 to 8. Unknown names stay as plain text.
		Pattern pattern = Pattern.compile("\\{:([^:\\[\\]]+):\\}");
		Matcher mather = pattern.matcher(text);
		while (mather.find()) {
			// 获取到匹配的字符串
			String key = mather.group(1);
			Bitmap face = facesBitmapString.get(key);
			if (face != null) {
				ImageSpan imageSpan = new ImageSpan(context, face, ImageSpan.ALIGN_BASELINE);
				ss.setSpan(imageSpan, mather.start(), mather.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	public static void addTextFace(TextView textV, CharSequence text) {
		// Empty or null text leaves the TextView's current content unchanged.
		if (!TextUtils.isEmpty(text)) {
			SpannableString ss = new SpannableString(text);
			getFace(ss, text);
			textV.setText(ss);
		}
	}

	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 becomes 32, and chars strictly between 65280 and 65375 shift down by 65248, so
			// 65281 becomes 33.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	public static void addTextFaceLink(TextView textV, String text) {
		if (!TextUtils.isEmpty(text)) {
			// Converts before building the SpannableString, so the match offsets refer to the
			// converted text.
			text = ToDBC(text);
			SpannableString ss = new SpannableString(text);
			getFace(ss, text);
			textV.setText(ss);
		}
	}

	public static SpannableString spanText(CharSequence text) {
		SpannableString ss = new SpannableString(text);
		getFace(ss, text);
		return ss;
	}

	public static SpannableString spanDiscussTop(CharSequence text) {
		// The three placeholder characters "top" at 0..3 are covered by the pinned-tag image, so
		// the text follows the icon.
		SpannableString ss = new SpannableString("top" + text);
		ImageSpan imageSpan = new ImageSpan(Ioc.getApplicationContext(), discusstop, ImageSpan.ALIGN_BASELINE);
		ss.setSpan(imageSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

}
