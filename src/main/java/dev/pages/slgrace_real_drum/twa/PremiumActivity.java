/*
 * Builds the premium screen in code: a header sits over a scrolling, padded column, and the stored
 * premium flag decides which cards fill that column. When prefs reports premium, one confirmation
 * card is added and onCreate returns early. Otherwise three cards are added: the free features,
 * what premium adds, and a notice that holds a disabled button. The content view is set before any
 * card is added, so cards go into a layout that is already attached.
 */
package dev.pages.slgrace_real_drum.twa;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Premium gateway. Nothing here connects a payment yet; the screen shows what
 * is free, what premium opens, and a disabled button until payment is ready.
 */
public class PremiumActivity extends BaseActivity {

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        LinearLayout col = Ui.scrollPage(this, "Premium", "The full drum room");

        // prefs comes from BaseActivity; a true result skips every card below, so a premium user
        // never sees the disabled button.
        if (prefs.premium()) {
            LinearLayout c = Ui.card(this);
            c.addView(Ui.label(this, "Premium is open"));
            c.addView(Ui.body(this, "Every kit and every shelf is open on this phone. "
                + "Thank you for standing with Slgrace.", -1));
            col.addView(c);
            return;
        }

        LinearLayout free = Ui.card(this);
        free.addView(Ui.label(this, "Free, always"));
        free.addView(Ui.body(this, "The full playable kit, five kits (Standard, Studio, "
            + "Gospel, Worship, Rock), the whole Practice Academy, the rhythm library, "
            + "the sequencer, recording and play-along. No account is needed and your "
            + "recordings stay private on your phone.", -1));
        col.addView(free);

        LinearLayout prem = Ui.card(this);
        prem.addView(Ui.label(this, "Premium opens"));
        prem.addView(Ui.body(this, "The remaining ten kits: Live Performance, Jazz, Funk, "
            + "Pop, Vintage, Heavy Rock, Metal, Brush, Hybrid Electro and Soft Practice - "
            + "plus unlimited saved custom kits and sequencer patterns.", -1));
        col.addView(prem);

        LinearLayout soon = Ui.card(this);
        soon.addView(Ui.label(this, "Opening soon"));
        soon.addView(Ui.body(this, "Premium payment is being prepared the proper way: you "
            + "will pay by Paystack inside this app, the payment will be verified, and the "
            + "doors will stay open for you afterwards. Until that door is ready, nothing "
            + "here asks for money - beware of anyone who asks in this app's name.", Ui.GOLD_SOFT));
        Button wait = Ui.navyButton(this, "Premium opens soon");
        // The button is disabled when created, is never enabled again and has no click listener,
        // so it only shows status.
        wait.setEnabled(false);
        soon.addView(wait);
        col.addView(soon);
    }
}
