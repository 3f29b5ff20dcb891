/*
 * Builds the launcher screen in code: a header over a padded column of five full-width buttons,
 * each starting its screen's activity when tapped. Only Play Drums gets the gold look.
 */
package dev.pages.slgrace_real_drum.twa;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

/** The launcher: one button for each screen. */
public class HomeActivity extends BaseActivity {

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL); root.setBackgroundColor(Ui.NAVY_DEEP);
        root.addView(Ui.header(this, "Slgrace Real Drums", "Your kit, your church, your stage"));
        LinearLayout col = new LinearLayout(this);
        col.setOrientation(LinearLayout.VERTICAL);
        col.setPadding(Ui.dp(this, 16), Ui.dp(this, 16), Ui.dp(this, 16), Ui.dp(this, 16));
        col.addView(open("Play Drums", PlayActivity.class, true));
        col.addView(open("Play-Along", PlayAlongActivity.class, false));
        col.addView(open("Recordings", RecordingsActivity.class, false));
        col.addView(open("Mixer", MixerActivity.class, false));
        col.addView(open("Premium", PremiumActivity.class, false));
        root.addView(col);
        setContentView(root);
    }

    /**
     * Makes one launcher button, where main picks the gold style over navy. The fixed 56 dp height
     * and 10 dp bottom margin space the buttons evenly down the column.
     */
    private Button open(String text, Class<?> screen, boolean main) {
        Button b = main ? Ui.goldButton(this, text) : Ui.navyButton(this, text);
        // Each tap starts a new instance of the captured screen class over this one.
        b.setOnClickListener(v -> startActivity(new Intent(this, screen)));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Ui.dp(this, 56));
        lp.bottomMargin = Ui.dp(this, 10);
        b.setLayoutParams(lp);
        return b;
    }
}
