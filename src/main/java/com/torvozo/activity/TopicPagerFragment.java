/*
 * Builds one tablet page from the documents, topic, page position and orientation stored in the
 * arguments. onCreateView inflates one tile per document, choosing a tile type that indexes both
 * the layout and the presenter arrays. lazyLoadPage then gives each tile a presenter that runs on
 * the injected Executor and sends its view changes to the main-thread handler. The tiles and
 * tileTypes lists are shared between the two steps and are rebuilt on each onCreateView. The
 * loadRequested flag lets a load requested before the view exists run once the view is built.
 */
package com.torvozo.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.torvozo.R;
import com.torvozo.api.Document;
import com.torvozo.api.Topic;
import com.torvozo.domain.EventService;
import com.torvozo.utils.SizeConverter;
import com.torvozo.views.FlowTextView;
import com.torvozo.views.TabletHorizontalLargeTilePresenter;
import com.torvozo.views.TabletHorizontalNoImageTilePresenter;
import com.torvozo.views.TabletHorizontalThumbnailTilePresenter;
import com.torvozo.views.TabletTile;
import com.torvozo.views.TabletTilePresenter;
import com.torvozo.views.TabletVerticalLargeTilePresenter;
import com.torvozo.views.TabletVerticalNoImageTIlePresenter;
import com.torvozo.views.TabletVerticalThumbnailTilePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * One page of a topic's stories on a tablet, in tablet tiles: stacked wide tiles in portrait,
 * tall tiles side by side in landscape. Page position 0 leads with a large tile and position 1
 * ends with one. The tiles are filled when the page is lazy-loaded: each presenter runs off the UI
 * thread and hands its view changes back as messages.
 */
public class TopicPagerFragment extends ZiteFragment {

    /**
     * Message codes read by the handler. Each message's obj is the target view.
     */
    private static final int IMAGE_URL = 1;
    private static final int FLOW_TEXT = 2;
    private static final int TEXT = 3;
    /**
     * Tile types double as indexes into the layout and presenter arrays below, so the order of
     * those arrays must match these values.
     */
    private static final int LARGE = 0;
    private static final int THUMBNAIL = 1;
    private static final int NO_IMAGE = 2;
    private static final int[] HORIZONTAL_LAYOUTS = {R.layout.tablet_horizontal_large_tile,
            R.layout.tablet_horizontal_thumbnail_tile, R.layout.tablet_horizontal_no_image_tile};
    private static final int[] VERTICAL_LAYOUTS = {R.layout.tablet_vertical_large_tile,
            R.layout.tablet_vertical_thumbnail_tile, R.layout.tablet_vertical_no_image_tile};
    private static final Class<?>[] HORIZONTAL_PRESENTERS = {TabletHorizontalLargeTilePresenter.class,
            TabletHorizontalThumbnailTilePresenter.class, TabletHorizontalNoImageTilePresenter.class};
    private static final Class<?>[] VERTICAL_PRESENTERS = {TabletVerticalLargeTilePresenter.class,
            TabletVerticalThumbnailTilePresenter.class, TabletVerticalNoImageTIlePresenter.class};

    @Inject private Executor executor;
    @Inject private Injector injector;
    @Inject private ImageLoader imageLoader;
    @Inject private EventService eventService;

    /**
     * Parallel lists: tileTypes.get(i) is the type used to inflate tiles.get(i), and the same type
     * later picks its presenter.
     */
    private final List<TabletTile> tiles = Lists.newArrayList();
    private final List<Integer> tileTypes = Lists.newArrayList();
    /**
     * Persists across views, so after one load request every later view of this fragment loads
     * too.
     */
    private boolean loadRequested;
    /**
     * Reset in onCreateView, so each newly built set of tiles is filled exactly once.
     */
    private boolean loaded;

    /**
     * Bound to the main looper, so presenters running on executor threads can change views only by
     * sending messages here. A null image url is passed through to setImageUrl as null.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            CharSequence text = msg.getData().getCharSequence("text");
            switch (msg.what) {
                case IMAGE_URL:
                    CharSequence url = msg.getData().getCharSequence("image_url");
                    ((NetworkImageView) msg.obj).setImageUrl(url == null ? null : url.toString(), imageLoader);
                    break;
                case FLOW_TEXT:
                    ((FlowTextView) msg.obj).setText(text);
                    break;
                case TEXT:
                    ((TextView) msg.obj).setText(text);
                    break;
            }
        }
    };

    /**
     * The framework re-creates fragments through this constructor; the state then comes back from
     * the saved arguments.
     */
    public TopicPagerFragment() {
    }

    /**
     * The documents are copied into an ArrayList so that the Serializable value stored in the
     * arguments is one known to serialize.
     */
    public TopicPagerFragment(List<Document> documents, Topic topic, int fragmentPosition, int orientation) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("documents", new ArrayList<Document>(documents));
        arguments.putSerializable("topic", topic);
        arguments.putInt("position", fragmentPosition);
        arguments.putInt("orientation", orientation);
        setArguments(arguments);
    }

    @SuppressWarnings("unchecked")
    private List<Document> documents() {
        return (List<Document>) getArguments().getSerializable("documents");
    }

    private Topic topic() {
        return (Topic) getArguments().getSerializable("topic");
    }

    private boolean isLandscape() {
        return getArguments().getInt("orientation") == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(getActivity());
        page.setOrientation(isLandscape() ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        List<Document> documents = documents();
        // Position 0 makes the first document large; every other position makes the last one
        // large. For example, 4 documents at position 1 make index 3 large. An empty list at a
        // nonzero position gives -1, which matches no tile.
        int large = getArguments().getInt("position") == 0 ? 0 : documents.size() - 1;
        tiles.clear();
        tileTypes.clear();
        for (int i = 0; i < documents.size(); i++) {
            final Document document = documents.get(i);
            // A document without images gets NO_IMAGE even when it sits at the large index,
            // although it still gets the larger weight below.
            int type = document.getImages().isEmpty() ? NO_IMAGE : i == large ? LARGE : THUMBNAIL;
            int layout = (isLandscape() ? VERTICAL_LAYOUTS : HORIZONTAL_LAYOUTS)[type];
            TabletTile tile = (TabletTile) inflater.inflate(layout, page, false);
            // Tiles are zero-sized along the page's direction and share the space by weight, with
            // the large index weighted 2. With 3 tiles, the large one gets 2 of 4 parts (half) and
            // each other tile gets a quarter.
            tile.setLayoutParams(new LinearLayout.LayoutParams(isLandscape() ? 0 : ViewGroup.LayoutParams.MATCH_PARENT,
                    isLandscape() ? ViewGroup.LayoutParams.MATCH_PARENT : 0, i == large ? 2 : 1));
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openReader(document);
                }
            });
            page.addView(tile);
            tiles.add(tile);
            tileTypes.add(type);
        }
        loaded = false;
        // Replays a load that was requested before this view existed.
        if (loadRequested) {
            lazyLoadPage();
        }
        return page;
    }

    /** Fills the tiles once the page is laid out; a page loads once per view. */
    public void lazyLoadPage() {
        // Recorded before the empty check, so a call made before onCreateView still takes effect
        // once the tiles exist.
        loadRequested = true;
        if (tiles.isEmpty()) {
            return;
        }
        // Posting defers the work to a later turn of the UI thread, after the new views have been
        // measured, so the tile widths and heights read below are real.
        tiles.get(0).post(new Runnable() {
            @Override
            public void run() {
                // Guards against repeated calls for the same view and against running after the
                // fragment has left its activity.
                if (loaded || getActivity() == null) {
                    return;
                }
                loaded = true;
                List<Document> documents = documents();
                for (int i = 0; i < tiles.size(); i++) {
                    TabletTile tile = tiles.get(i);
                    // The same index that picked the layout picks the presenter, so every
                    // presenter gets the tile layout it expects.
                    Class<?> presenterClass = (isLandscape() ? VERTICAL_PRESENTERS : HORIZONTAL_PRESENTERS)[tileTypes.get(i)];
                    TabletTilePresenter presenter = (TabletTilePresenter) injector.getInstance(presenterClass);
                    // Tile sizes are passed in dp, and the handler is passed so the presenter can
                    // send its view changes back to the UI thread.
                    presenter.present(getActivity(), tile, documents.get(i), topic(),
                            SizeConverter.convertPxToDp(getActivity(), tile.getWidth()),
                            SizeConverter.convertPxToDp(getActivity(), tile.getHeight()), handler);
                    // The presenter is handed to the executor as the Runnable to run, so its work
                    // happens off the UI thread.
                    executor.execute(presenter);
                }
            }
        });
    }

    private void openReader(Document document) {
        // The event is logged before the reader opens. Its last argument is the inverse of
        // document.isReader().
        eventService.articleView("section", topic().getId(), document.getUrl(), !document.isReader());
        Intent intent = new Intent(getActivity(), ReaderActivity.class);
        intent.putExtra("document", document);
        startActivity(intent);
    }
}
