/*
 * A TextView that turns words written as name^id into clickable green names with no underline.
 * Clicking a name opens ProfileActivity for a plain numeric id, or OtherMemberActivity when the id
 * contains '|'. setText(String) parses the words and enables LinkMovementMethod so the spans
 * receive taps.
 */
package com.gartarix.zikr.util;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.gartarix.zikr.R;
import com.gartarix.zikr.home.ProfileActivity;
import com.gartarix.zikr.notification.OtherMemberActivity;

public class InterativeTextView extends TextView {

	Context context;

	public InterativeTextView(Context context) {
		super(context);
		this.context = context;
	}

	public InterativeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public InterativeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setText(String Text) {
		// An empty string leaves the text that was shown before.
		if (Text.length() != 0) {
			this.setText(getSpannableText(Text), BufferType.SPANNABLE);
			this.setMovementMethod(LinkMovementMethod.getInstance());
			this.setFocusable(false);
		}
	}

	class ModelText {
		public String ID, userName;

	}

	// Words of the form "name^id" become clickable user names
	private SpannableStringBuilder getSpannableText(String text) {
		// Each single whitespace character splits a word, and every word is appended with one
		// trailing space. For example, "hi  bob^7" splits into "hi", "" and "bob^7" and is shown
		// as "hi  bob " with a clickable "bob". Newlines become spaces.
		String[] strArray = text.split("\\s");
		SpannableStringBuilder builder = new SpannableStringBuilder();
		for (String s : strArray) {
			// A word with nothing after its last caret has no id and stays plain text.
			if (s.contains("^") && !s.endsWith("^")) {
				ModelText modelText = new ModelText();
				// For example, "sara^12" gives the name "sara" and the id "12"; only the part
				// before the first caret is shown.
				String[] tepStr = s.split("\\^");
				modelText.ID = tepStr[1];
				modelText.userName = tepStr[0];
				SpannableString sp = new SpannableString(tepStr[0]);
				sp.setSpan(new ClickSpan(modelText), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.append(sp);
				builder.append(" ");
			} else {
				builder.append(s + " ");
			}
		}
		return builder;
	}

	class ClickSpan extends ClickableSpan {
		ModelText modelText;

		ClickSpan(ModelText modelText) {
			this.modelText = modelText;
		}

		public void onClick(View widget) {
			// For example, "12" is parsed to the int profileId 12, while "3|8" is passed on
			// unparsed as other_ids.
			if (!modelText.ID.contains("|")) {
				Intent i = new Intent(getContext(), ProfileActivity.class);
				i.putExtra("profileId", Integer.valueOf(modelText.ID.trim()));
				getContext().startActivity(i);
			} else {
				Intent i = new Intent(getContext(), OtherMemberActivity.class);
				i.putExtra("other_ids", modelText.ID.trim());
				getContext().startActivity(i);
			}
		}

		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// The span keeps the paint's other settings but replaces the link colour with
			// R.color.reviewGreen.
			ds.setUnderlineText(false); // remove underline
			ds.setColor(getResources().getColor(R.color.reviewGreen));

		}
	}
}
