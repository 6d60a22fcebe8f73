/*
 * Builds the styled text of one chat-room line from a sender, an optional target, an integer type
 * and a content object. buildText picks a layout by type, appends colored, bold, image or
 * clickable spans to one SpannableStringBuilder and returns it; a type it does not handle yields
 * empty text. Tapping a name span posts a ShowUserNotify event on the default EventBus, and a
 * subscriber to that event decides what to show. The caller's ClickableSpan is attached to the
 * content or gift name in types 1, 9 and 13.
 */
package com.ralnedor.circle.bean;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.circle.room.manager.AudienceManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.GoodsManager;
import com.ralnedor.circle.widget.VerticalImageSpan;
import com.ralnedor.foundation.utils.Dimension;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public final class ChatMessage {

	/**
	 * textColor and plainColor hold the same white, so a branch gets the same look whichever of
	 * the two it uses.
	 */
	private final static int nameColor = Color.parseColor("#FFD54F"); // 姓名颜色
	private final static int textColor = Color.parseColor("#FFFFFF");	// 文本颜色
	private final static int plainColor = Color.parseColor("#FFFFFF");	// 文本颜色
	private final static int highlightColor = Color.parseColor("#FF5A5F");// 高亮颜色

	private final static int textSizeLarge = Dimension.dpToPx(16);
	private final static int textSizeSmall = Dimension.dpToPx(12);


	private UserInfo sender;
	private UserInfo target;
	/**
	 * Public and mutable; buildText branches on it at each call, so changing it after construction
	 * changes the layout it renders.
	 */
	public int type;

	/**
	 * Read as text in types 1, 2, 3 and 9 and cast to GoodsInfo in type 13; the other types ignore
	 * it.
	 */
	private Object content;

	/**
	 * Optional; buildText puts it over the whole text in type 1 when non-null, over the whole
	 * content in type 9, and over the gift name in type 13 when a drawable exists.
	 */
	private ClickableSpan clickSpan;

	public ChatMessage(UserInfo sender, UserInfo target, int type, Object content,
					   ClickableSpan clickSpan) {
		this.sender = sender;
		this.target = target;
		this.type = type;
		this.content = content;
		this.clickSpan = clickSpan;
	}

	/**
	 * Returns a new builder on each call. Every type but 1 reads sender.nick.nickname, so those
	 * types need a non-null sender with a nick, and types 4, 5 and 6 also read target.nick without
	 * a null check.
	 */
	public CharSequence buildText() {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		if (sender != null) {
			sender = resolveUser(sender);
		}
		if (target != null) {
			target = resolveUser(target);
		}
		// Type 1 shows only the content in white, clickable over its full length when clickSpan is
		// set; a null content gives empty text.
		if(type == 1) {
			if(content != null){
				SpannableString sp = new SpannableString(String.valueOf(content));
				int length = sp.length();
				sp.setSpan(new ForegroundColorSpan(textColor), 0, length,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				if(clickSpan != null) {
					sp.setSpan(clickSpan,0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				sb.append(sp);
			}
		} else if(type == 2 || type == 3) {
			// Types 2 and 3 build "sender[ to target] : text", with " (whisper) " in place of " :
			// " for type 3; sender A, target B, type 3 and content hi give "A to B (whisper) hi".
			SpannableString welcome = new SpannableString(sender.nick.nickname);	// 姓名
			welcome.setSpan(new NameClickSpan(sender, nameColor), 0, welcome.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(welcome);

			// The " to target" part is skipped when the target is null or its nickname is empty.
			if (target != null && !TextUtils.isEmpty(target.nick.nickname)) {
				SpannableString sp = new SpannableString(" to ");
				sp.setSpan(new ForegroundColorSpan(plainColor), 0, sp.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.append(sp);

				SpannableString split2 = new SpannableString(target.nick.nickname);
				split2.setSpan(new NameClickSpan(target, nameColor), 0, split2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.append(split2);
			}
			// type 3 时不显示冒号
			SpannableString splitt = new SpannableString(" : ");
			if(type == 3){
				splitt = new SpannableString(" (whisper) ");
			}
			splitt.setSpan(new ForegroundColorSpan(plainColor), 0, splitt.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(splitt);

			// Content that is not a CharSequence, or is empty, is skipped, so the line ends with
			// the separator.
			if(content instanceof CharSequence &&!(TextUtils.isEmpty((CharSequence) content))){
				SpannableString con = new SpannableString((CharSequence) content);
				con.setSpan(new ForegroundColorSpan(plainColor), 0,
						con.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.append(con);
			}
		} else if (type == 4) {
			// Types 4, 5 and 6 share one layout: a bold white sender name that is not clickable, a
			// verb phrase, a bold target name that is clickable in textColor rather than
			// nameColor, and a closing phrase.
			SpannableString iname = new SpannableString(sender.nick.nickname);	// 姓名
			int ilen = iname.length();
			iname.setSpan(new ForegroundColorSpan(textColor), 0, ilen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			iname.setSpan(new StyleSpan(Typeface.BOLD), 0, ilen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(iname);

			SpannableString split = new SpannableString(" kicked ");
			split.setSpan(new ForegroundColorSpan(textColor), 0, split.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(split);

			SpannableString tname = new SpannableString(target.nick.nickname);
			int tlen = target.nick.nickname.length();
			tname.setSpan(new StyleSpan(Typeface.BOLD), 0, tlen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tname.setSpan(new NameClickSpan(target, textColor), 0, tlen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(tname);

			SpannableString split2 = new SpannableString(" out of the room");
			split2.setSpan(new ForegroundColorSpan(textColor), 0, split2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(split2);
		} else if(type == 5){
			SpannableString iname = new SpannableString(sender.nick.nickname);	// 姓名
			int ilen = iname.length();
			iname.setSpan(new ForegroundColorSpan(textColor), 0, ilen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			iname.setSpan(new StyleSpan(Typeface.BOLD), 0, ilen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(iname);

			SpannableString split = new SpannableString(" muted ");
			split.setSpan(new ForegroundColorSpan(textColor), 0, split.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(split);

			SpannableString tname = new SpannableString(target.nick.nickname);
			int tlen = target.nick.nickname.length();
			tname.setSpan(new StyleSpan(Typeface.BOLD), 0, tlen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tname.setSpan(new NameClickSpan(target, textColor), 0, tlen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(tname);

			SpannableString split2 = new SpannableString(" in this room");
			split2.setSpan(new ForegroundColorSpan(textColor), 0, split2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(split2);
		} else if(type == 6) {
			SpannableString iname = new SpannableString(sender.nick.nickname);	// 姓名
			int ilen = iname.length();
			iname.setSpan(new ForegroundColorSpan(textColor), 0, ilen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			iname.setSpan(new StyleSpan(Typeface.BOLD), 0, ilen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(iname);

			SpannableString split = new SpannableString(" unmuted ");
			split.setSpan(new ForegroundColorSpan(textColor), 0, split.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(split);

			SpannableString tname = new SpannableString(target.nick.nickname);
			int tlen = target.nick.nickname.length();
			tname.setSpan(new StyleSpan(Typeface.BOLD), 0, tlen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tname.setSpan(new NameClickSpan(target, textColor), 0, tlen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(tname);

			SpannableString split2 = new SpannableString(" in this room");
			split2.setSpan(new ForegroundColorSpan(textColor), 0, split2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(split2);
		}else if(type == 11){
			// Type 11 shows a clickable sender name in nameColor, followed by the entry phrase.
			SpannableString name = new SpannableString(sender.nick.nickname);
			name.setSpan(new NameClickSpan(sender, nameColor), 0, sender.nick.nickname.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(name);
			SpannableString split1 = new SpannableString(" entered the room");
			split1.setSpan(new ForegroundColorSpan(plainColor), 0, split1.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(split1);
		}else if(type == 12){
			// Type 12 colors the name like type 11 but attaches no click span, so tapping it does
			// nothing.
			SpannableString name = new SpannableString(sender.nick.nickname);
			name.setSpan(new ForegroundColorSpan(nameColor), 0, sender.nick.nickname.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(name);
			SpannableString split = new SpannableString(", welcome to the room");
			split.setSpan(new ForegroundColorSpan(plainColor), 0, split.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(split);
		}else if (type == 7) {
			// Types 7 and 8 show a bold, clickable sender name, then a mic phrase in
			// highlightColor.
			SpannableString iname = new SpannableString(sender.nick.nickname);	// 姓名
			int ilen = iname.length();
			iname.setSpan(new StyleSpan(Typeface.BOLD), 0, ilen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			iname.setSpan(new NameClickSpan(sender, nameColor), 0, sender.nick.nickname.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(iname);

			SpannableString split = new SpannableString(" is on the mic now");
			split.setSpan(new ForegroundColorSpan(highlightColor), 0, split.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(split);
		}else if (type == 8) {
			SpannableString iname = new SpannableString(sender.nick.nickname);	// 姓名
			int ilen = iname.length();
			iname.setSpan(new StyleSpan(Typeface.BOLD), 0, ilen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			iname.setSpan(new NameClickSpan(sender, nameColor), 0, sender.nick.nickname.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(iname);

			SpannableString split = new SpannableString(" left the mic");
			int len = split.length();
			split.setSpan(new ForegroundColorSpan(highlightColor), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(split);
		}else if (type == 13){
			// Content must be a non-null GoodsInfo; anything else fails at the cast or at
			// goods.count.
			GoodsInfo goods = (GoodsInfo) content;
			SpannableString iname = new SpannableString(sender.nick.nickname);	// 姓名
			iname.setSpan(new NameClickSpan(sender, nameColor), 0, sender.nick.nickname.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(iname);

			// Only count fills the pattern, so a count of 3 gives " sent 3 "; the name is shown
			// only through the image span below.
			SpannableString split = new SpannableString(String.format(Locale.getDefault(),  " sent %d ", goods.count, goods.name));
			int len = split.length();
			split.setSpan(new ForegroundColorSpan(plainColor), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(split);
			// Without a drawable, nothing follows the count text.
			Drawable drawable = GoodsManager.getInstance().getGoodsDrawable(goods);
			if (drawable != null) {
				SpannableString goodname = new SpannableString(goods.name);
				len = goodname.length();
				if(clickSpan != null) {
					goodname.setSpan(clickSpan,0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// The image span covers the same full range of the name as clickSpan, so the gift
				// stays tappable.
				goodname.setSpan(new VerticalImageSpan(drawable),
						0, len,	Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.append(goodname);
			}
		}else if (type == 9) {
			// Type 9 appends the content's string form straight after the clickable sender name
			// with no separator; a null content becomes "null".
			SpannableString split2 = new SpannableString(sender.nick.nickname);
			split2.setSpan(new NameClickSpan(sender, nameColor), 0, sender.nick.nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(split2);
			SpannableString sp = new SpannableString(String.valueOf(content));
			sp.setSpan(clickSpan, 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(sp);
		}
		return sb;
	}

	/**
	 * 点击昵称时显示该用户信息
	 */
	public static class NameClickSpan extends ClickableSpan {

		private UserInfo user;
		private int color;
		public NameClickSpan(UserInfo user, int color) {
			this.user = user;
			this.color = color;
		}

		/**
		 * Replaces ClickableSpan's default link styling: the text takes the stored color and gets
		 * no underline.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(color);
			ds.setUnderlineText(false); // set to false to remove underline
		}

		@Override
		public void onClick(View widget) {
			// The tap is only broadcast here; whichever EventBus subscriber handles ShowUserNotify
			// decides what appears.
			AudienceManager.ShowUserNotify showUserNotify = new AudienceManager.ShowUserNotify(user);
			EventBus.getDefault().post(showUserNotify);
		}
	}

	/**
	 * Returns the very object it receives, so buildText's reassignments leave sender and target as
	 * they were; a null argument throws when userId is read.
	 */
	public static UserInfo resolveUser(UserInfo user) {
		if (Session.getInstance().getUser().getUid() == user.userId) {

		}
		return user;
	}
}
