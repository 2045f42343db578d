/*
 * Renders an HTML string into a TextView and replaces each link with a clickable span that routes
 * the tap. URLs starting with "mailto" go to a system ACTION_VIEW intent, and every other URL
 * opens WebviewActivity with the URL in its "url" extra. setTextViewHTML parses the HTML, collects
 * the URLSpans and rewrites each one through makeLinkClickable.
 */
package com.brimenia.setregistry.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.brimenia.setregistry.WebviewActivity;

public class DialogHelper
{
    /**
     * The new ClickableSpan takes over the URLSpan's start, end and flags before the URLSpan is
     * removed, so the link keeps its exact text range and only the custom handler answers taps.
     */
    private static void makeLinkClickable(final Activity activity, SpannableStringBuilder strBuilder, final URLSpan span)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
                public void onClick(View view) {
                    if(span.getURL().startsWith("mailto")) {
                        Intent sendEmail = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()));

                        activity.startActivity(sendEmail);
                    }
                    else {
                        Intent intent = new Intent(activity, WebviewActivity.class);

                        intent.putExtra("url", span.getURL());
                        activity.startActivity(intent);
                    }
                }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    public static void setTextViewHTML(final Activity activity, TextView text, String html)
    {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        for (URLSpan span : urls)
        {
            makeLinkClickable(activity, strBuilder, span);
        }
        text.setText(strBuilder);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so no
        // link would react.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
