/*
 * Tests the documents side of the app through its screens: the list in MainActivity, each
 * document's details, sharing, and the places screen with its per-card actions. Helpers open
 * MusDetails for an id, follow the places button into the next started activity, and click inside
 * a card. After each click they idle the main looper so posted work finishes before the checks.
 */
package com.bravenex.apps.mustanadaty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    @Before
    public void setUp() throws Exception {
        Host.device();
    }

    private MusDetails details(String id) {
        // Host.launch runs setup and then idles, so data the screen loads on start is shown when
        // the test reads it.
        return Host.launch(MusDetails.class, new Intent(RuntimeEnvironment.getApplication(), MusDetails.class).putExtra("id", id));
    }

    private static TextView text(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /** The places of a document, opened from its places button. */
    private RecyclerView places(String id) {
        details(id).findViewById(R.id.show).performClick();
        // The click only records a request to start an activity; Host.next starts it from that
        // Intent, since Robolectric does not start it on its own.
        return (RecyclerView) Host.next().findViewById(R.id.places);
    }

    private static void click(RecyclerView places, int card, int id) {
        // card is a child index of the RecyclerView, which matches the adapter position while the
        // list has not been scrolled.
        places.getChildAt(card).findViewById(id).performClick();
        Host.idle();
    }

    private static RecyclerView list(MainActivity main) {
        // Finds the fragment by type, since the pager adds its pages under generated tags. Returns
        // null if the pager has not made it.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment instanceof MusFragment)
                return (RecyclerView) fragment.getView();
        return null;
    }

    @Test
    public void listShowsEveryDocumentWithItsGlyphAndOpensItsDetails() {
        MainActivity main = Host.start();
        RecyclerView list = list(main);
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(Host.texts(list).containsAll(java.util.Arrays.asList("جواز السفر", "شهادة خلو السوابق")));
        TextView glyph = (TextView) list.getChildAt(1).findViewById(R.id.tag_text);
        assertEquals(main.getString(R.string.fa_id_card), glyph.getText().toString());

        list.getChildAt(1).performClick();
        assertEquals("البطاقة القومية", text(Host.next(), R.id.det_title).getText().toString());
    }

    @Test
    public void documentsWithoutAKnownGlyphStillList() throws Exception {
        MusDataSource db = new MusDataSource(RuntimeEnvironment.getApplication());
        // Rows 3 and 4 are rewritten with no known glyph value, the string "null" and "fa_none".
        // The check is only that both names still show in the list.
        db.update_mus("3", "شهادة الميلاد", "null", "null", "x", "null", "0", "null", "null", "null", "null");
        db.update_mus("4", "رخصة القيادة", "null", "fa_none", "x", "null", "0", "null", "null", "null", "null");
        assertTrue(Host.texts(list(Host.start())).containsAll(java.util.Arrays.asList("شهادة الميلاد", "رخصة القيادة")));
    }

    @Test
    public void detailsShowTheDocument() {
        MusDetails doc = details("1");
        assertEquals("جواز السفر", text(doc, R.id.det_title).getText().toString());
        assertEquals(doc.getString(R.string.last_update, "10-مارس-2015"), text(doc, R.id.updateStatus).getText().toString());
        assertTrue(text(doc, R.id.description).getText().toString().startsWith("وثيقة سفر"));
        // Requirements are numbered and notes start with a dash, one per line. Each line ends in a
        // newline, so the expected text ends with one too.
        assertEquals("1. البطاقة القومية أو الرقم الوطني\n2. صورتان شخصيتان بخلفية بيضاء\n3. إيصال دفع الرسوم\n",
                text(doc, R.id.reqs).getText().toString());
        assertEquals("- يجب حضور مقدم الطلب شخصياً لأخذ البصمة\n- صلاحية الجواز خمس سنوات\n", text(doc, R.id.notes).getText().toString());
        assertEquals("ثلاثة أيام عمل", text(doc, R.id.period).getText().toString());
        assertEquals("250 " + doc.getString(R.string.sdg), text(doc, R.id.price).getText().toString());
        assertEquals(View.VISIBLE, doc.findViewById(R.id.show).getVisibility());
    }

    @Test
    public void dataParserSplitsOnHashesAndSkipsEmptyParts() {
        // The empty parts from the doubled and trailing hashes are dropped, so "a#b c##d#" gives
        // three parts and "" gives none. Spaces inside a part are kept.
        assertArrayEquals(new String[]{"a", "b c", "d"}, DataParser.parse("a#b c##d#"));
        assertEquals(0, DataParser.parse("").length);
    }

    @Test
    public void freeNoPeriodNoNotesAndNoPlaces() {
        // Document 2 is free. Its price shows the free string in red, the update line shows the
        // default text, and the period and notes views are hidden.
        MusDetails free = details("2");
        assertEquals(free.getString(R.string.free), text(free, R.id.price).getText().toString());
        assertEquals(Color.RED, text(free, R.id.price).getCurrentTextColor());
        assertEquals(free.getString(R.string.last_update_default), text(free, R.id.updateStatus).getText().toString());
        assertEquals(View.GONE, free.findViewById(R.id.period).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.notes).getVisibility());

        // For document 3 the price shows the na string, and both the period title and the places
        // button are hidden.
        MusDetails na = details("3");
        assertEquals(na.getString(R.string.na), text(na, R.id.price).getText().toString());
        assertEquals(View.GONE, na.findViewById(R.id.period_title).getVisibility());
        assertEquals(View.GONE, na.findViewById(R.id.show).getVisibility());
    }

    @Test
    public void unknownDocumentShowsAnErrorAndCloses() {
        MusDetails missing = details("99");
        // An id with no row finishes the screen and toasts the general error with an empty detail.
        assertTrue(missing.isFinishing());
        assertEquals(missing.getString(R.string.generalerror, ""), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheDocumentThroughAChooser() {
        MusDetails doc = details("1");
        shadowOf(doc).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("جواز السفر", sent.getStringExtra(Intent.EXTRA_TITLE));
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("جواز السفر\n"));
        assertTrue(text.contains("صورتان شخصيتان بخلفية بيضاء") && text.contains("250"));
    }

    @Test
    public void placesShowTheirActionsLocationAndNotes() {
        RecyclerView places = places("1");
        // Document 1 has two places. The screen's title shows the document's name, and the cards
        // show the place names.
        assertEquals(2, places.getAdapter().getItemCount());
        assertTrue(Host.texts(places.getRootView()).contains("جواز السفر"));
        assertTrue(Host.texts(places).contains("الإدارة العامة للجوازات - الخرطوم"));

        // "more" reveals the card's actions. "showloc" starts a geo Intent with the place's
        // coordinates, its name as the label, and zoom 16. "moreinfo" shows the place's notes in a
        // dialog.
        click(places, 0, R.id.more);
        assertEquals(View.VISIBLE, places.getChildAt(0).findViewById(R.id.actionslyt).getVisibility());
        click(places, 0, R.id.showloc);
        Uri geo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertEquals("geo:15.5880,32.5340?q=15.5880,32.5340(الإدارة العامة للجوازات - الخرطوم)&z=16", Uri.decode(geo.toString()));
        click(places, 0, R.id.moreinfo);
        assertTrue(Host.dialogs().contains("يفضل الحضور قبل الثامنة صباحاً"));
    }

    @Test
    public void placesWithoutNotesLocationOrAMapApp() {
        RecyclerView places = places("1");
        click(places, 1, R.id.moreinfo);
        assertTrue(Host.texts(places.getRootView()).contains(places.getContext().getString(R.string.nomoreinfo)));

        // checkActivities(true) makes starting an Intent that no activity handles throw. The app
        // answers with the no-map-app dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(places, 0, R.id.showloc);
        assertTrue(Host.dialogs().contains(places.getContext().getString(R.string.nomapapp)));

        Crouton.cancelAllCroutons(); // croutons queue: the next shows once this one is gone
        // Document 4's place has no coordinates and no times: the times view is hidden and showloc
        // gives the no-location message.
        RecyclerView noLocation = places("4");
        assertEquals(View.GONE, noLocation.getChildAt(0).findViewById(R.id.times).getVisibility());
        click(noLocation, 0, R.id.showloc);
        assertTrue(Host.texts(noLocation.getRootView()).contains(places.getContext().getString(R.string.nolocation)));
    }

    @Test
    public void recycledPlaceRowShowsItsNewPlacesTimes() {
        RecyclerView places = places("5");
        // Row 1's place has no times, so its times view is gone. Rebinding the same holder to
        // position 0 must show it again, because a recycled view keeps the visibility it last had.
        RecyclerView.ViewHolder row = places.findViewHolderForAdapterPosition(1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.times).getVisibility());
        places.getAdapter().bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.times).getVisibility());
    }
}
