// Stand-in for the HtmlSpanner library, which no registry serves: the platform's HTML parser does the work.
package net.nightwhistler.htmlspanner;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;

public class HtmlSpanner {

    public HtmlSpanner() {
    }

    public Spannable fromHtml(String html) {
        // Unlike HtmlSpanner, Android's parser ignores tables.
        return new SpannableString(Html.fromHtml(html));
    }
}
