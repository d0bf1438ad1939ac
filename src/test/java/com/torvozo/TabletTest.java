/*
 * Checks the top-stories pager on a tablet-sized screen: each pager test signs in, starts
 * TopStoriesActivity and waits until the TopicPagerAdapter's fragments are filled with TabletTile
 * views, which tiles gathers by walking the view tree. Page turns go through swipe, which feeds a
 * finger drag to ReadingTest.drag and then keeps drawing the screen until a given condition holds.
 * Activities started along the way are read back in order through nextStarted. The last two tests
 * check the adapter's split of documents into pages and the summary's leading-margin span without
 * any swiping.
 */
package com.torvozo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.torvozo.activity.ReaderActivity;
import com.torvozo.activity.TopStoriesActivity;
import com.torvozo.activity.TopicPagerAdapter;
import com.torvozo.api.Document;
import com.torvozo.api.LoginResponse;
import com.torvozo.api.Topic;
import com.torvozo.domain.QuicklistService;
import com.torvozo.utils.SpannableStringUtils;
import com.torvozo.views.TabletTile;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Smallest width 600dp at 800 by 1280 portrait picks the tablet resources; swipe's canvas is drawn
 * at these same 800 by 1280 pixels.
 */
@Config(qualifiers = "sw600dp-w800dp-h1280dp-port")
public class TabletTest extends AppTestCase {

    /**
     * Depth first and in child order, so index 0 is the first tile in layout order; once a
     * TabletTile is found its own children are not searched.
     */
    private static List<TabletTile> tiles(View page) {
        List<TabletTile> tiles = new ArrayList<TabletTile>();
        if (page instanceof TabletTile) {
            tiles.add((TabletTile) page);
        } else if (page instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) page).getChildCount(); i++) {
                tiles.addAll(tiles(((ViewGroup) page).getChildAt(i)));
            }
        }
        return tiles;
    }

    private static String summary(TabletTile tile) {
        // Falls back to the view with id tablet_tile_left_summary when the tile has no summary
        // view; if that is missing too, the next line throws NullPointerException.
        TextView summary = tile.getSummaryView() != null ? tile.getSummaryView() : (TextView) tile.findViewById(R.id.tablet_tile_left_summary);
        return summary.getText().toString();
    }

    /** Drags a finger across the screen, then draws it until the condition holds as the pager settles. */
    private static void swipe(Activity activity, Callable<Boolean> settled, float... xs) throws Exception {
        // xs are the finger's x positions in order, so a falling series such as 700 to 100 moves
        // right to left and turns forward, and a rising one turns back.
        ReadingTest.drag(activity, xs);
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 1280, Bitmap.Config.ARGB_8888));
        // Drawing the root on every poll lets the pager's scroll animation move on, as ViewPager
        // advances its scroller when drawn, so settled can become true.
        waitFor(() -> {
            activity.findViewById(R.id.root).draw(canvas);
            return settled.call();
        });
    }

    @Test
    public void aTopicsStoriesShowAsPagesOfTabletTiles() throws Exception {
        signedIn(3);
        TopStoriesActivity activity = start(TopStoriesActivity.class, new Intent());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        // Three pages; with four tiles on the first page, as checked below, the section's
        // documents are split in fours with the rest on the last page.
        assertEquals(3, pager.getAdapter().getCount());
        TopicPagerAdapter adapter = (TopicPagerAdapter) pager.getAdapter();
        // The fragment's view can exist before its tiles have text, so the wait also requires the
        // first tile's summary to be non-empty before anything is asserted.
        waitFor(() -> adapter.getFragmentAtPosition(0) != null && adapter.getFragmentAtPosition(0).getView() != null
                && summary(tiles(adapter.getFragmentAtPosition(0).getView()).get(0)).length() > 0);
        List<TabletTile> page = tiles(adapter.getFragmentAtPosition(0).getView());
        assertEquals(4, page.size());
        TabletTile first = page.get(0);
        assertEquals("City opens its new harbour park", first.getTitleView().getText().toString());
        assertEquals("Daily Planet", first.getSourceView().getText().toString());
        assertTrue(summary(first), summary(first).contains("The long-awaited park opened"));
        // The picture loads separately from the text, so this waits until the NetworkImageView has
        // been given a drawable.
        waitFor(() -> ((NetworkImageView) first.findViewById(R.id.md_tile_image)).getDrawable() != null);

        // A left swipe turns the page, which loads once the pager settles on it.
        swipe(activity, () -> adapter.getFragmentAtPosition(1) != null && adapter.getFragmentAtPosition(1).getView() != null
                && tiles(adapter.getFragmentAtPosition(1).getView()).get(0).getTitleView().getText().length() > 0, 700, 650, 550, 400, 250, 100);
        assertEquals(1, pager.getCurrentItem());
        TabletTile next = tiles(adapter.getFragmentAtPosition(1).getView()).get(0);
        assertEquals("A phone that lasts a week on one charge", next.getTitleView().getText().toString());

        next.performClick();
        Intent reader = nextStarted();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The server builds article URLs as base URL plus /articles/ plus the document id, so
        // stripping everything up to the last slash leaves the id, e.g. .../articles/phone gives
        // phone.
        assertEquals("phone", ((Document) reader.getSerializableExtra("document")).getUrl().replaceAll(".*/", ""));
        waitForEvent("ArticleView", "webmode", "true");

        // Settled when scrollX is back to 0, i.e. page 0 lies fully in place and not part way
        // through the animation.
        swipe(activity, () -> pager.getScrollX() == 0, 100, 150, 250, 400, 550, 700);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aHandedOverArticleSelectsAndLoadsItsPage() throws Exception {
        LoginResponse login = signedIn(3);
        // The bookmark is added on the server's account directly, before fetch, so the quicklist
        // sees it; the server lists Top Stories first and then the bookmarks, which makes the 2
        // waited for below.
        server.getAccount(login.getAccessToken()).bookmarks.add("food");
        QuicklistService quicklist = inject(QuicklistService.class);
        quicklist.fetch();
        waitFor(() -> quicklist.getCurrent().getTopics().size() == 2);
        Document trains = ReadingTest.document("topstories", "trains");
        TopStoriesActivity activity = start(TopStoriesActivity.class, new Intent().putExtra("document", trains));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Handing over a document makes the pager open on the page holding it; with four documents
        // a page, page 2 tile 2 is document index 2 * 4 + 2 = 10 of the section.
        waitFor(() -> pager.getAdapter() != null && pager.getCurrentItem() == 2);
        TopicPagerAdapter adapter = (TopicPagerAdapter) pager.getAdapter();
        waitFor(() -> adapter.getFragmentAtPosition(2) != null && adapter.getFragmentAtPosition(2).getView() != null
                && tiles(adapter.getFragmentAtPosition(2).getView()).get(2).getTitleView().getText().length() > 0);
        assertEquals(trains.getTitle(), tiles(adapter.getFragmentAtPosition(2).getView()).get(2).getTitleView().getText().toString());

        // On the last page a left swipe goes on to the quicklist's first topic; a right swipe turns back.
        final Intent[] started = new Intent[1];
        // Past the last page there is nothing to scroll to, so the condition is that an activity
        // was started, here for the quicklist's next topic.
        swipe(activity, () -> (started[0] = nextStarted()) != null, 700, 650, 550, 400, 250, 100);
        assertEquals("food", ((Topic) started[0].getSerializableExtra("topic")).getId());
        // With no page margin, page 1 sits at an x offset of one pager width, so scrollX equal to
        // getWidth means the pager has settled on page 1.
        swipe(activity, () -> pager.getScrollX() == pager.getWidth(), 100, 150, 250, 400, 550, 700);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void pagesHoldArticlesPerPageDocumentsAndTheLastPageTheRest() throws Exception {
        signedIn(3);
        TopStoriesActivity activity = start(TopStoriesActivity.class, new Intent());
        // A fresh adapter with no documents set has no pages.
        TopicPagerAdapter adapter = new TopicPagerAdapter(activity);
        assertEquals(0, adapter.getCount());
        List<Document> documents = new ArrayList<Document>();
        for (int i = 0; i < 9; i++) {
            // Gson reads leniently here, which accepts the unquoted key and single quotes; the
            // documents get urls d0 to d8.
            documents.add(new com.google.gson.Gson().fromJson("{url:'d" + i + "'}", Document.class));
        }
        adapter.setDocuments(documents.subList(0, 8));
        // Eight documents fill exactly two pages of four.
        assertEquals(2, adapter.getCount());
        adapter.setDocuments(documents);
        assertEquals(3, adapter.getCount());
        List<?> last = (List<?>) adapter.getItem(2).getArguments().getSerializable("documents");
        // Nine documents make three pages, the last holding d8 alone.
        assertEquals(documents.subList(8, 9), last);
        List<?> second = (List<?>) adapter.getItem(1).getArguments().getSerializable("documents");
        // The middle page holds d4 to d7, so pages are cut in order from the start of the list.
        assertEquals(documents.subList(4, 8), second);
    }

    @Test
    public void summariesIndentTheFirstLineOfTheirFirstParagraphOnly() {
        String newline = System.getProperty("line.separator");
        CharSequence text = SpannableStringUtils.setSpanForSummary("One." + newline + "Two." + newline + "Three.", 12);
        assertEquals("One." + newline + "Two." + newline + "Three.", text.toString());
        // The text comes back unchanged, with exactly one LeadingMarginSpan over all three
        // paragraphs rather than one per paragraph.
        LeadingMarginSpan[] spans = ((Spanned) text).getSpans(0, text.length(), LeadingMarginSpan.class);
        assertEquals(1, spans.length);
        // getLeadingMargin(true) is the first-line margin, which equals the 12 passed in; the span
        // starting at 0 puts it on the first paragraph.
        assertEquals(12, spans[0].getLeadingMargin(true));
        assertEquals(0, ((Spanned) text).getSpanStart(spans[0]));
        CharSequence single = SpannableStringUtils.setSpanForSummary("Only.", 5);
        assertEquals("Only.", single.toString());
        // Text without a line separator still gets its single span.
        assertEquals(1, ((Spanned) single).getSpans(0, 5, LeadingMarginSpan.class).length);
    }
}
