/*
 * Indents the first line of a summary by spacing pixels through a LeadingMarginSpan on its first
 * character, leaving wrapped lines and later paragraphs flush.
 */
package com.torvozo.utils;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.LeadingMarginSpan;

public class SpannableStringUtils {

    public static CharSequence setSpanForSummary(String summary, int spacing) {
        String newline = System.getProperty("line.separator", "\\n");

        // split takes the separator as a regular expression and drops trailing empty pieces.
        String [] paragraphs = summary.split(newline);
        CharSequence summaryText;
        if (paragraphs.length > 1) {
            SpannableStringBuilder builder = new SpannableStringBuilder(paragraphs[0]);
            summaryText = builder;

            // A paragraph span on character 0 applies to the whole first paragraph; the paragraphs
            // appended afterwards fall outside it.
            builder.setSpan(new LeadingMarginSpan.Standard(spacing, 0), 0, 1, 0);

            for(int i = 1; i < paragraphs.length; i++) {
                builder.append(newline);
                builder.append(paragraphs[i]);
            }
        }
        else {
            SpannableString remaining = new SpannableString(summary);
            summaryText = remaining;
            remaining.setSpan(new LeadingMarginSpan.Standard(spacing, 0), 0, 1, 0);
        }
        return summaryText;
    }
}
