/*
 * Lays out categories of topics as a sectioned list in which each category gets one title row
 * followed by rows of fixed-size square tiles, so a ListView can show a grid. The constructor
 * settles how many tiles fit in a row and the pixel gaps between them. getCount then records each
 * category's row count, and the position helpers walk those counts to map a list position to its
 * category, row and header status. getView binds tiles to topics and tags each tile with its
 * category id and topic index. onClick reads that tag back to find the topic, toggle its checked
 * state and notify the listener. The checked set can be saved to and restored from a Bundle as
 * JSON.
 */
package com.torvozo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.api.Category;
import com.torvozo.api.Topic;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class SectionedGridViewAdapter extends BaseAdapter implements View.OnClickListener {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ROW = 1;

    /**
     * Bundle key under which onSaveInstanceState stores the checked topics as JSON and
     * onRestoreInstanceState reads them back.
     */
    public static final String CHECKED_STATE = "categoriesAdapter:checked";

    @Inject private ImageLoader imageLoader;

    private List<Category> categories;
    private String baseUrl;

    private int listItemRowWidth = -1;
    private int gridItemSize = -1;
    /**
     * Tiles per row, settled in the constructor; every tile row layout is built with exactly this
     * many tiles.
     */
    private int numberOfChildrenInRow = -1;
    /**
     * Width of each gap between tiles; the first (leftover % gaps) entries are one pixel wider
     * than childSpacing so the row adds up to the full row width.
     */
    private int[] childrenSpacing = null;
    private int childSpacing = -1;
    public static final int MIN_SPACING = 10;
    private String readersCountText;
    /**
     * Rows per category id, not counting the header; rebuilt on each getCount and read by all
     * position helpers, so they depend on getCount having run for the current categories.
     */
    private LinkedHashMap<String, Integer> sectionRowsCount = new LinkedHashMap<String, Integer>();

    private Context mContext = null;
    private OnGridItemClickListener listener = null;

    private boolean checkable;
    /**
     * Topics drawn with a visible checkbox; clicks toggle membership only while checkable is true.
     */
    private Set<Topic> checkedTopics = Sets.newHashSet();

    private final Gson parser = new Gson();
    
    public SectionedGridViewAdapter(Context context, List<Category> categoryList,
            String baseUrl, int listItemRowSize, int gridItemSquareSize) {

        categories = categoryList;
        this.baseUrl = baseUrl;

        listItemRowWidth = listItemRowSize;
        gridItemSize = gridItemSquareSize;

        // calculate how many items in a row based on row width and item size
        if(gridItemSize > listItemRowWidth)
            throw new IllegalArgumentException("Griditem size cannot be greater that list item row size");

        // Example: a 331-pixel row with 100-pixel tiles gives 3 tiles and 31 pixels left over.
        numberOfChildrenInRow = listItemRowWidth / gridItemSize;
        int reminder = listItemRowWidth % gridItemSize;
        // When tiles fill the row exactly there is no room for gaps, so one tile is dropped and
        // its width becomes the leftover: 300 pixels with 100-pixel tiles gives 2 tiles and 100
        // pixels to share.
        if(reminder==0) {
            numberOfChildrenInRow--;
            reminder = gridItemSize;
        }

        // SPACE BETWEEN CELLS
        // # of gaps between cells will always be one less than the number of children in a row
        int numberOfGaps = 0;

        // keep reducing the number of children in the row by 1 until we get a gap between the children
        // that is at least MIN_SPACING pixels
        int reduceNum = 0;
        // childSpacing starts at -1, so the loop always runs at least once; the first pass removes
        // nothing because reduceNum is 0, and each later pass moves reduceNum more tiles' width
        // into the leftover. With 3 tiles and 31 pixels left, two gaps of 15 pixels pass the
        // minimum on the first pass.
        while (childSpacing < MIN_SPACING) {
            numberOfChildrenInRow = numberOfChildrenInRow - reduceNum;
            reminder = reminder + (gridItemSize*reduceNum);
            numberOfGaps = numberOfChildrenInRow - 1;
            // A row of one tile has no gap to share the leftover; it gets the minimum spacing,
            // which also ends the loop.
            childSpacing = numberOfGaps > 0 ? reminder / numberOfGaps : MIN_SPACING;
            reduceNum++;
        }

        // distribute the leftover pixels over the first gaps so the row fills
        // the row width specified in the constructor
        int spacingReminder = numberOfGaps > 0 ? reminder % numberOfGaps : 0;
        // Continuing the example, 31 pixels over 2 gaps gives a base of 15 and 31 % 2 = 1 extra
        // pixel, so the gaps are 16 and 15 and the row is 300 + 31 = 331 pixels wide. With a
        // single tile the array is empty.
        childrenSpacing = new int[numberOfGaps];
        for (int i = 0; i < numberOfGaps; i++) 
            childrenSpacing[i] = childSpacing;
        for (int i = 0; i < spacingReminder; i++) 
            childrenSpacing[i] = childrenSpacing[i] + 1;

        mContext = context;
        // Suffix appended to reader counts in setTopicTextType, with a leading space to separate
        // it from the number.
        readersCountText = " " + mContext.getResources().getString(R.string.people); 
    }

    /**
     * Package-private variant that ignores its third argument and delegates with a fixed base URL
     * string.
     */
    SectionedGridViewAdapter(Context context, List<Category> categoryList, Object unused, int listItemRowSize, int gridItemSquareSize) {
        this(context, categoryList, "", listItemRowSize, gridItemSquareSize);
    }

    @Override
    public int getCount() {
        // Rebuilt from scratch on each call so categories added or removed since, for instance
        // through addSearch, get fresh row counts. Keys are category ids, so two categories
        // sharing an id share one entry.
        sectionRowsCount.clear();
        int count = categories.size(); 
        for (Category category : categories) {
            List<Topic> topics = category.getTopics();
            int sectionCount = topics.size();

            // Rounds up: 7 topics at 3 per row give 2 full rows plus 1, so 3 rows, and with its
            // header the section takes 4 positions. A category with no topics takes only its
            // header.
            int numberOfRows = sectionCount / numberOfChildrenInRow;
            if (sectionCount % numberOfChildrenInRow != 0) 
                numberOfRows++;
            sectionRowsCount.put(category.getId(), numberOfRows);
            count += numberOfRows;
        }
        return count;
    }

    @Override
    public Object getItem(int index) {
        // Rows map to no single item; the topic behind a tile is found through the tile's tag
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        boolean isSectionHeader = isSectionHeader(position);

        View rowView = view;
        // A recycled view is reused as is; getItemViewType keeps headers and tile rows apart, so a
        // recycled view already has the layout its position needs.
        if(rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if(isSectionHeader) {
                // The header layout's root is used directly as the TextView that receives the
                // category title below.
                rowView = inflater.inflate(R.layout.topic, null);
            }
            else {
                rowView = inflater.inflate(R.layout.pull_to_refresh_header_vertical, null);
                LinearLayout ll = ((LinearLayout) rowView.findViewById(R.id.categoryContainer));

                // Tiles and spacer views alternate in the container, so tiles sit at even child
                // indices and gaps at odd ones, 2n-1 children for n tiles; the binding loop below
                // relies on this order.
                for (int i = 0; i < numberOfChildrenInRow; i++) { 

                    View categoryTopic = inflater.inflate(R.layout.large_tile, null);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(gridItemSize,
                            (int)mContext.getResources().getDimension(R.dimen.grid_tile_height));

                    ll.addView(categoryTopic, lp);

                    if (i < numberOfChildrenInRow - 1) { // no gap after the last child
                        View spaceItem = new View(mContext);
                        LinearLayout.LayoutParams lpSpace = new LinearLayout.LayoutParams(childrenSpacing[i], ll.getHeight());
                        ll.addView(spaceItem, lpSpace);
                    }
                }
            }
        }
        
        Category category = whichSection(position);
        List<Topic> topics = category.getTopics();

        if(!isSectionHeader) {

            LinearLayout categoryContainer = (LinearLayout) rowView.findViewById(R.id.categoryContainer);
            View pullHeaderbottom = rowView.findViewById(R.id.pull_header_bottom);
            pullHeaderbottom.setVisibility(View.VISIBLE);

            boolean isLastRowInSection = isLastRowInSection(position);
            int positionInSection = positionInSection(position);
            // Index in the category's topic list of this row's first tile: the third row of a
            // 3-wide section (positionInSection 2) starts at topic 6.
            int topicIndex = positionInSection * numberOfChildrenInRow;

            for (int i = 0; i < numberOfChildrenInRow * 2 - 1; i++) { 

                View button = categoryContainer.getChildAt(i);
                // Resetting visibility on each visited child undoes the INVISIBLE set when this
                // view was last bound as a section's last row.
                button.setVisibility(View.VISIBLE);
                // Only tiles carry the holder that onClick reads; the spacers between them take no
                // clicks.
                if (i % 2 == 0)
                    button.setOnClickListener(this);

                if(i % 2 == 0) { // visit children only, skip the spaces between them
                    // Only a section's last row can run out of topics; the children left unvisited
                    // after the break are hidden by the last-row step below.
                    if (topicIndex >= topics.size()) 
                        break; // no more topics for this row

                    Topic topic = topics.get(topicIndex);
                    String topicType = topic.getType();

                    // The type is matched case-insensitively after trimming, so " Image " also
                    // counts as an image.
                    if (topicType != null && !topicType.isEmpty()
                            && topicType.trim().toLowerCase().equals("image")) {

                        String thumbUrl;
                        // The plain thumbnail URL wins; the 2x one is used only when the plain one
                        // is null.
                        if(topic.getThumbnailUrl() != null)
                            thumbUrl = topic.getThumbnailUrl();
                        else
                            thumbUrl = topic.getThumbnailUrl2x();

                        if (thumbUrl != null && !thumbUrl.isEmpty()) {
                            // URLs not starting with "http" are treated as relative and prefixed
                            // with baseUrl.
                            if (!thumbUrl.startsWith("http")) 
                                thumbUrl = baseUrl + thumbUrl;

                            NetworkImageView niv = (NetworkImageView) button.findViewById(R.id.thumbnail);
                            niv.setImageUrl(thumbUrl, imageLoader);
                            niv.setVisibility(View.VISIBLE);

                            TextView text = (TextView) button.findViewById(R.id.title);
                            text.setText(topic.getName());
                            text.setVisibility(View.VISIBLE);
                            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
                            // Image tiles drop the top margin that setTopicTextType may have set
                            // when this tile was last bound as a text tile.
                            mlp.topMargin = 0;

                            View tvFooter = button.findViewById(R.id.num_readers);
                            tvFooter.setVisibility(View.GONE);
                        }
                        else {
                            setTopicTextType(topic, (RelativeLayout) button);
                        }
                    }
                    else {
                        setTopicTextType(topic, (RelativeLayout) button);
                    }

                    // When checkable is false the checkbox visibility is left as the layout or an
                    // earlier bind set it.
                    if(checkable){
                        if(checkedTopics.contains(topic))
                            button.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
                        else
                            button.findViewById(R.id.checkbox).setVisibility(View.GONE);
                    }

                    ButtonViewHolder bvs = new ButtonViewHolder();
                    bvs.categoryId = category.getId();
                    // The holder's positionInSection holds the topic's index within its category,
                    // not the row index; onClick uses it to fetch the topic.
                    bvs.positionInSection = topicIndex;
                    button.setTag(bvs);
                    topicIndex++;
                }
            }

            // The bottom divider is hidden on a section's last row and shown on all others, since
            // it is reset to visible above on every bind.
            if(isLastRowInSection) {
                pullHeaderbottom.setVisibility(View.INVISIBLE);
                int sectionCount = category.getTopics().size();
                // Example: 7 topics at 3 per row leave 1 tile in the last row, so rowChildCount is
                // 1 and children 1 to 4 (a gap, then the two unused tiles with the gap between
                // them) are hidden. When the count divides evenly the last row is full and nothing
                // is hidden.
                int childrenInLastRow = sectionCount % numberOfChildrenInRow;
                
                if(childrenInLastRow>0) {
                    
                    // children plus the gaps between them
                    int rowChildCount = childrenInLastRow + (childrenInLastRow - 1); 
                    
                    for (int i = rowChildCount; i < categoryContainer.getChildCount(); i++) {
                        View button = categoryContainer.getChildAt(i);
                        button.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        else {
            TextView text = (TextView) rowView;
            text.setText(category.getTitle());
        }

        return rowView;
    }

    /**
     * Only the first category is checked for the lowercase "search" id, and position indexes the
     * list after that removal. It does not call notifyDataSetChanged, and the new topics are
     * marked checked only when isNewlyLinked is true.
     */
    public void addSearch(Category category, int position, boolean isNewlyLinked) {
        // remove the previous search category
        if(categories.get(0).getId().equals("Search".toLowerCase()))
            categories.remove(0);

        // insert the search category at the given position
        categories.add(position, category);

        for (Topic topic : category.getTopics()) {
            if(isNewlyLinked)
                setTopicChecked(topic, true);
        }
    }

    /**
     * Binds a tile as text: title with the configured top margin, thumbnail hidden, and either the
     * title or the reader count line made visible.
     */
    private void setTopicTextType(Topic topic, RelativeLayout button) {
        TextView title = (TextView) button.findViewById(R.id.title);
        title.setText(topic.getName());
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
        mlp.topMargin = (int)mContext.getResources().
                getDimension(R.dimen.grid_title_top_margin);
        title.setLayoutParams(mlp);

        // the reader count is shown when there is one, otherwise the title; a recycled tile's
        // count is hidden first
        button.findViewById(R.id.num_readers).setVisibility(View.GONE);
        TextView shownText = title;
        if(topic.getReaderCount() > 0) {
            shownText = (TextView) 
                    button.findViewById(R.id.num_readers);
            // Example: a count of 12 shows 12 followed by the space and resource text held in
            // readersCountText.
            shownText.setText(topic.getReaderCount() + readersCountText);
        }

        button.findViewById(R.id.thumbnail).setVisibility(View.GONE);
        shownText.setVisibility(View.VISIBLE);
    }

    /**
     * The position helpers share one walk: each category spans its row count plus one header, and
     * the position is reduced by that span until it falls inside a section. With sections of 2 and
     * 3 rows, positions 0 to 2 belong to the first (0 its header) and 3 to 6 to the second (3 its
     * header).
     */
    private boolean isLastRowInSection(int position) {
        for (Category category: categories) {      
            int sectionRows = sectionRowsCount.get(category.getId()) + 1;
            // Position 2 in that example equals sectionRows - 1 = 2 for the first section, so it
            // is that section's last row.
            if(position == sectionRows-1)
                return true;
            position -= sectionRows;
        }
        return false;
    }

    private boolean isSectionHeader(int position) {
        for (Category category: categories) {      
            int sectionRows = sectionRowsCount.get(category.getId()) + 1;
            // Only an offset of exactly 0 into a section marks a header; position 3 is reduced to
            // 0 on reaching the second section.
            if(position==0) 
                return true;
            position -= sectionRows;
        }
        return false;
    }

    // finds the category the given list position belongs to
    private Category whichSection(int position) {
        for (Category category: categories) {     
            int sectionRows = sectionRowsCount.get(category.getId()) + 1; // + 1 for the header row
            if(position<sectionRows)
                return category;
            position -= sectionRows;
        }
        // Returns null for a position past the last section.
        return null;
    }

    // row index within its section, not counting the header row
    private int positionInSection(int position) {
        for (Category category: categories) {      
            int sectionRows = sectionRowsCount.get(category.getId()) + 1;
            if(position<sectionRows) 
                return position-1; // minus 1 because 1st row is section title
            position -= sectionRows;
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two VIEW_TYPE constants that getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ROW;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is enabled, so the list never treats rows as clickable; clicks come only from the
        // tile listeners set in getView.
        return false;
    }

    public int gapBetweenChildrenInRow() {
        // Returns the base gap only; the first few entries of childrenSpacing may be one pixel
        // wider.
        return childSpacing;
    }

    public void setListener (OnGridItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // getView sets this tag on every tile that it gives this listener.
        ButtonViewHolder bvh = (ButtonViewHolder)v.getTag();
        String categoryId = bvh.categoryId;

        // Without a listener a click does nothing, not even toggling the checked state.
        if(listener != null) {
            for(Category category: categories) {
                if(category.getId().equals(categoryId)) {
                    int positionInSection = bvh.positionInSection;
                    Topic topic = category.getTopics().get(positionInSection);
                    
                    if(checkable){
                        // toggle topic checked state
                        if(checkedTopics.contains(topic))
                            checkedTopics.remove(topic);
                        else
                            checkedTopics.add(topic);
                    }
                    
                    // Rebinds the visible rows so the checkbox reflects the toggle before the
                    // listener runs.
                    notifyDataSetChanged();
                    listener.onGridItemClicked(categoryId, topic);
                }
            }
        }
    }

    public class ButtonViewHolder {
        String categoryId;
        int positionInSection;
    }

    public interface SectionProvider {
    }

    public interface OnGridItemClickListener {
        void onGridItemClicked(String categoryId, Topic topic);
    }

    public boolean isCheckable() {
        return checkable;
    }
    
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public int getCheckedCount() {
        return checkedTopics.size();
    }

    public Set<Topic> getCheckedTopics() {
        return ImmutableSet.copyOf(checkedTopics);
    }
    
    public void setTopicChecked(Topic topic, boolean checked) {
        if(checked) checkedTopics.add(topic);
        else checkedTopics.remove(topic);
    }

    public void onSaveInstanceState(Bundle outState) {
        // The whole set is written as one JSON string under CHECKED_STATE.
        String checked = parser.toJson(checkedTopics);
        outState.putString(CHECKED_STATE, checked);
    }

    public void onRestoreInstanceState(Bundle bundle) {
        String checked = bundle.getString(CHECKED_STATE);
        // The anonymous Guava TypeToken subclass captures the generic Set<Topic> type, so Gson
        // builds Topic elements rather than untyped maps. The restored set replaces the current
        // one.
        Type type = new TypeToken<Set<Topic>>(){}.getType();
        checkedTopics = parser.fromJson(checked, type);
    }
}
