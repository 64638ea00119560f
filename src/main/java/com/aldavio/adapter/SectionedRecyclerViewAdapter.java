/*
 * Lays out sectioned data in one RecyclerView by building flat tables that map each adapter
 * position to its section, its index within that section and its kind. setupIndices fills these
 * tables from the subclass's counts on attach and on every data notification. getItemCount,
 * getItemViewType and onBindViewHolder only read the tables. So a subclass must call a notify
 * method after its counts change, or the positions and count stay stale.
 */
package com.aldavio.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * RecyclerView adapter whose list is made of sections: each section is a header (H), its items
 * (VH) and, when hasFooterInSection says so, a footer (F). Subclasses give the counts and create
 * and bind each kind of holder; the adapter maps adapter positions to section and index.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder,
        VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned by getItemViewType. onCreateViewHolder sends any view type that is not the header
     * or footer type to onCreateItemViewHolder.
     */
    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    /** For each adapter position: its section, its index in that section (-1 for header and footer), and its kind. */
    private int[] sectionForPosition = new int[0];
    private int[] positionWithinSection = new int[0];
    private boolean[] isHeader = new boolean[0];
    private boolean[] isFooter = new boolean[0];
    private int count = 0;

    public SectionedRecyclerViewAdapter() {
        super();
        // Every kind of notification rebuilds all the tables, whatever range it names.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                setupIndices();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                setupIndices();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                setupIndices();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                setupIndices();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                setupIndices();
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The observer only runs on notify calls, so the tables are first built here; until then
        // count is 0.
        setupIndices();
    }

    @Override
    public int getItemCount() {
        return count;
    }

    /**
     * Two sections with 2 and 0 items, where only the first has a footer, give: 0 header s0, 1
     * item (0,0), 2 item (0,1), 3 footer s0, 4 header s1, so count is 5.
     */
    private void setupIndices() {
        count = countItems();
        sectionForPosition = new int[count];
        positionWithinSection = new int[count];
        isHeader = new boolean[count];
        isFooter = new boolean[count];

        int index = 0;
        // Every section gets a header, even one with no items.
        for (int s = 0; s < getSectionCount(); s++) {
            setPrecomputedItem(index++, true, false, s, -1);
            for (int i = 0; i < getItemCountForSection(s); i++) {
                setPrecomputedItem(index++, false, false, s, i);
            }
            if (hasFooterInSection(s)) {
                setPrecomputedItem(index++, false, true, s, -1);
            }
        }
    }

    private void setPrecomputedItem(int index, boolean header, boolean footer, int section, int position) {
        isHeader[index] = header;
        isFooter[index] = footer;
        sectionForPosition[index] = section;
        positionWithinSection[index] = position;
    }

    /**
     * setupIndices writes exactly this many entries, so the subclass must report the same counts
     * to both walks during one rebuild.
     */
    private int countItems() {
        int total = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            total += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        return total;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header type is checked first, then the footer type.
        if (isSectionHeaderViewType(viewType)) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        }
        if (isSectionFooterViewType(viewType)) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    /**
     * The casts assume the holder was made by onCreateViewHolder for this position's view type,
     * which follows from getItemViewType reading the same tables.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int section = sectionForPosition[position];
        int index = positionWithinSection[position];
        if (isSectionHeaderPosition(position)) {
            onBindSectionHeaderViewHolder((H) holder, section);
        } else if (isSectionFooterPosition(position)) {
            onBindSectionFooterViewHolder((F) holder, section);
        } else {
            // index is -1 for headers and footers, so only items receive it.
            onBindItemViewHolder((VH) holder, section, index);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isSectionHeaderPosition(position)) {
            return TYPE_SECTION_HEADER;
        }
        if (isSectionFooterPosition(position)) {
            return TYPE_SECTION_FOOTER;
        }
        return TYPE_ITEM;
    }

    /** True when the adapter position holds a section header. */
    public boolean isSectionHeaderPosition(int position) {
        // position must lie in 0..getItemCount()-1; there is no bounds check here or in the other
        // lookups.
        return isHeader[position];
    }

    /** True when the adapter position holds a section footer. */
    public boolean isSectionFooterPosition(int position) {
        return isFooter[position];
    }

    /** The index inside its section of the item at the adapter position; -1 for a header or footer. */
    public int getItemIndex(int position) {
        return positionWithinSection[position];
    }

    /**
     * onCreateViewHolder routes by these, so a subclass that overrides them changes which factory
     * receives a view type.
     */
    protected boolean isSectionHeaderViewType(int viewType) {
        return viewType == TYPE_SECTION_HEADER;
    }

    protected boolean isSectionFooterViewType(int viewType) {
        return viewType == TYPE_SECTION_FOOTER;
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    /**
     * position here is the index within the section, not the adapter position.
     */
    protected abstract void onBindItemViewHolder(VH holder, int section, int position);
}
