/*
 * Builds every widget look in code from a fixed palette: navy and gold rounded buttons with
 * separate pressed and disabled looks, cards, headings, body text and a header-over-scroll page.
 * Sizes pass through dp so they scale with screen density. scrollPage sets the activity's content
 * and returns the column that callers fill with cards.
 */
package dev.pages.slgrace_real_drum.twa;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** The app's look, drawn in code: colours, buttons, cards and text. */
public final class Ui {

    private Ui() {}

    /**
     * The deep navy and soft gold are public so screens can match backgrounds and text to these
     * widgets.
     */
    public static final int NAVY_DEEP = 0xFF0B1631;
    public static final int GOLD_SOFT = 0xFFF2D58A;
    private static final int NAVY = 0xFF22386B, NAVY_PRESSED = 0xFF3A5A9E;
    private static final int GOLD = 0xFFD9A935, GOLD_PRESSED = 0xFFF5CF63;
    private static final int DISABLED = 0xFF3B4150, DISABLED_TEXT = 0xFF9BA2B2;
    private static final int CARD = 0xFF15254A, CARD_EDGE = 0xFF2E4678;

    public static int dp(Context c, int v) {
        // Rounds dp to whole pixels by the screen density: at density 2.75, 16 dp is 44 px, and 10
        // dp is 27.5, rounded to 28.
        return Math.round(v * c.getResources().getDisplayMetrics().density);
    }

    public static Button navyButton(Context c, String text) { return button(c, text, NAVY, NAVY_PRESSED, 0xFFFFFFFF); }
    public static Button goldButton(Context c, String text) { return button(c, text, GOLD, GOLD_PRESSED, NAVY_DEEP); }

    /** A rounded button whose normal, pressed and disabled looks differ. */
    private static Button button(Context c, String text, int fill, int pressed, int textColor) {
        Button b = new Button(c);
        b.setText(text);
        b.setAllCaps(false);
        b.setTextSize(14);
        StateListDrawable bg = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches. So disabled is checked before
        // pressed, and the empty set, which matches anything, must stay last as the default.
        bg.addState(new int[]{-android.R.attr.state_enabled}, shape(c, DISABLED, 0));
        bg.addState(new int[]{android.R.attr.state_pressed}, shape(c, pressed, 0));
        bg.addState(new int[]{}, shape(c, fill, 0));
        b.setBackground(bg);
        // The colour list follows the same first-match rule: disabled text first, then the given
        // colour for every other state.
        b.setTextColor(new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{DISABLED_TEXT, textColor}));
        b.setPadding(dp(c, 10), dp(c, 6), dp(c, 10), dp(c, 6));
        return b;
    }

    private static Drawable shape(Context c, int fill, int edge) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(fill);
        g.setCornerRadius(dp(c, 10));
        // An edge of 0 means no stroke, so a fully transparent edge colour cannot be asked for.
        if (edge != 0) g.setStroke(dp(c, 1), edge);
        return g;
    }

    /** Layout params for a weighted child of a horizontal row. */
    public static LinearLayout.LayoutParams rowParams(Context c, float weight) {
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
        lp.setMargins(dp(c, 3), dp(c, 3), dp(c, 3), dp(c, 3));
        return lp;
    }

    public static LinearLayout header(Context c, String title, String subtitle) {
        LinearLayout h = new LinearLayout(c);
        h.setOrientation(LinearLayout.VERTICAL);
        h.setBackgroundColor(NAVY);
        h.setPadding(dp(c, 16), dp(c, 14), dp(c, 16), dp(c, 12));
        TextView t = new TextView(c);
        t.setText(title); t.setTextColor(GOLD_SOFT); t.setTextSize(24);
        // Titles and card headings share bold serif in soft gold, while body text stays in the
        // default face.
        t.setTypeface(Typeface.create("serif", Typeface.BOLD));
        h.addView(t);
        h.addView(body(c, subtitle, 0xFFDCE3F2));
        return h;
    }

    /**
     * Sets the screen to the header over a scrolling, padded column and returns that column. A
     * height of 0 with weight 1 gives the scroll view all the vertical space the header leaves, so
     * the cards scroll under a fixed header.
     */
    public static LinearLayout scrollPage(Activity a, String title, String subtitle) {
        LinearLayout root = new LinearLayout(a);
        root.setOrientation(LinearLayout.VERTICAL); root.setBackgroundColor(NAVY_DEEP);
        root.addView(header(a, title, subtitle));
        ScrollView sv = new ScrollView(a);
        LinearLayout col = new LinearLayout(a);
        col.setOrientation(LinearLayout.VERTICAL);
        col.setPadding(dp(a, 16), dp(a, 14), dp(a, 16), dp(a, 16));
        sv.addView(col);
        root.addView(sv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        // This replaces whatever content the activity had, so calling it twice from one screen
        // leaves only the second page.
        a.setContentView(root);
        return col;
    }

    /** Body text in the given colour; -1 is white. */
    public static TextView body(Context c, String text, int color) {
        TextView t = new TextView(c);
        // A colour of -1 is 0xFFFFFFFF in ARGB, which is opaque white.
        t.setText(text); t.setTextColor(color); t.setTextSize(14);
        t.setLineSpacing(0, 1.15f);
        return t;
    }

    /** A padded vertical column on a card background, spaced from the next card. */
    public static LinearLayout card(Context c) {
        LinearLayout k = new LinearLayout(c);
        k.setOrientation(LinearLayout.VERTICAL);
        // Cards are the only shape here with an edge stroke; buttons pass 0 for none.
        k.setBackground(shape(c, CARD, CARD_EDGE));
        k.setPadding(dp(c, 14), dp(c, 12), dp(c, 14), dp(c, 12));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dp(c, 12);
        // The margin is set on the card's own params, so a parent that adds it without params
        // still leaves the 12 dp gap below.
        k.setLayoutParams(lp);
        return k;
    }

    /** A card's heading. */
    public static TextView label(Context c, String text) {
        TextView t = new TextView(c);
        t.setText(text); t.setTextColor(GOLD_SOFT); t.setTextSize(17);
        t.setTypeface(Typeface.create("serif", Typeface.BOLD));
        t.setGravity(Gravity.START);
        t.setPadding(0, 0, 0, dp(c, 6));
        return t;
    }
}
