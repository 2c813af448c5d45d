/*
 * Feeds a ListView with the heroes of each part, shown as a header row for the part followed by
 * rows of three hero tiles. init flattens the parts list into packed integers in rows, and
 * getCount, getItem, getItemViewType and getView decode those integers back into a part and a
 * starting hero. notifyDataSetChanged rebuilds rows before the base class notifies, so changes to
 * parts or their hero lists reach the screen through that call. Locked headers get their unlock
 * listener from outside, through setOnUnlockClick.
 */
package ru.dorrenia.heromania;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ru.dorrenia.heromania.types.Hero;
import ru.dorrenia.heromania.types.PartHero;

/**
 * Адаптер для ListView
 *
 * В списке существует 2 типа строк: с заголовками и с уровнями
 *
 * TYPE_HEADER - заголовок части: 1 колонка.
 *
 * TYPE_ROW - уровень. 3 колонки.
 *
 * rows - динамический список строк. Каждое значение трехбайтное.
 *
 * 0b 1000 0000 0000 0000 0000 0000   - заголовок
 *
 * 0b 0000 0000 0000 0000 0000 0000   - строка с уровнями
 * |          |          |          |
 * | признак  | уровень  | часть    |
 * |          |          |          |
 * |          |          часть: 0..255. То есть максимум 256 частей на весь пак
 * |          индекс первого уровня в ряду, в ряду содержится 3 уровня
 *
 */
public class BlockFragmentAdapter extends BaseAdapter {
    private static final String LOG_TAG = "BlockFragmentAdapter";

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;

    /**
     * PART_MASK keeps the part index in bits 0–7 and LEVEL_MASK keeps the starting hero index in
     * bits 8–15. For example, part 2 with first hero 6 packs as (6 << 8) | 2 = 1538.
     */
    private static final int PART_MASK = 0b0000000000000000000000011111111;
    private static final int LEVEL_MASK = 0b00000000000000001111111100000000;

    /**
     * A header row is the part index with bit 23 set, so the header of part 2 is 2 | 0x800000.
     * Level rows never set this bit, and every decoder below uses it to tell the two row types
     * apart.
     */
    private static final int PART_HEADER_MASK = 0b00000000100000000000000000000000;

    /**
     * The adapter keeps the caller's list, not a copy. It reads it on every rebuild and in every
     * getView, so edits to it show up after notifyDataSetChanged.
     */
    ArrayList<PartHero> parts = null;
    ArrayList<Integer> rows = null;
    ArrayList<View> views = null;
    private LayoutInflater lInflater; // кешированный Inflater для инфлейта View

    /**
     * Appends to rows without clearing it, so it runs only on an empty list, as in the constructor
     * and checkChanges. Each part adds one header and then one row per started group of three
     * heroes. Seven heroes give rows starting at heroes 0, 3 and 6, while a part with no heroes
     * yields only its header.
     */
    private void init(){
        if (parts == null){
            Log.e(LOG_TAG, "error. parts is null");
            return;
        }
        //заполняем строки
        for (int i_part = 0; i_part < parts.size(); i_part++){
            ArrayList<Hero> heroes = parts.get(i_part).getHeroes();
            //добавляем заголовок
            rows.add((i_part & PART_MASK) | PART_HEADER_MASK);

            //Устанавливаем признак доступность уровней каждой части
            for (Hero hero: heroes){
                // Every hero takes the availability of its part here, replacing any value set on
                // the hero before.
                hero.setAvailable(parts.get(i_part).isAvailable());
            }

            int level = 0;
            while (level < heroes.size()) {
                rows.add(((level << 8) & LEVEL_MASK) | (i_part & PART_MASK));
                level += 3;
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Rows are rebuilt first so that getCount and the positions the ListView asks for match
        // the current parts when the list redraws.
        checkChanges();
        super.notifyDataSetChanged();
    }

    private void checkChanges() {
        rows.clear();
        init();
    }

    public BlockFragmentAdapter(Context context, ArrayList<PartHero> parts) {
        this.parts = parts;
        // rows must exist before init runs, because init adds to it.
        rows = new ArrayList<>();
        views = new ArrayList<>();
        this.context = context;
        lInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        init();
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return rows.size();
    }

    // пункт по позиции
    @Override
    public Object getItem(int position) {
        // A level row returns the first hero of its group of three. A header has no single item
        // and returns null.
        int row = rows.get(position);
        Object ret = null;
        if ((row & PART_HEADER_MASK) == 0) {
            int i_part = row & PART_MASK;
            int i_hero = (row & LEVEL_MASK) >> 8;
            ret = parts.get(i_part).getHeroes().get(i_hero);
        }

        return ret;
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever a rebuild moves rows.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep header views and level views in separate recycle pools.
        // getItemViewType returns only 0 or 1, which stays inside this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int row = rows.get(position);
        if ((row & PART_HEADER_MASK) != 0){
            return TYPE_HEADER;
        } else {
            return TYPE_ROW;
        }
    }

    private Context context;

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Without parts no row can be decoded, so the recycled view, which may be null, is
        // returned unchanged.
        if (parts == null){
            Log.e(LOG_TAG, "error. parts is null");
            return convertView;
        }

        int row = rows.get(position);
        Log.d(LOG_TAG, String.format("row: %d, ViewId: %d", row, convertView != null ? convertView.getId() : -1));
        if ((row & PART_HEADER_MASK) == 0){
            int i_part = row & PART_MASK;
            int i_hero = (row & LEVEL_MASK) >> 8;
            LinearLayout l_root = null;

            // A recycled view is reused only if it is the root of a level row. Anything else is
            // replaced by a freshly inflated layout.
            if (convertView != null && convertView instanceof LinearLayout &&
                    convertView.getId() == R.id.bf_liner_layout_root){
                //TODO делать проверку на компоненты? По идеи они не динамические.
                l_root = (LinearLayout) convertView;
                Log.d(LOG_TAG, "reuse HeroListItem");
            } else {
                l_root = (LinearLayout) lInflater.inflate(R.layout.bf_list_item, parent, false);
            }


            // The row fills the list's width and wraps its height, using the layout params type
            // that ListView children need.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            l_root.setLayoutParams(lp);

            // Each level row shows three consecutive heroes, starting at i_hero. The last row of a
            // part whose hero count is not a multiple of three leaves its remaining cells empty.
            ArrayList<Hero> heroes = parts.get(i_part).getHeroes();
            for (int d = 0; d < 3; d++) {
                ImageView img = null;
                final Hero h = i_hero + d < heroes.size() ? heroes.get(i_hero + d) : null;
                FrameLayout img_layout = null;
                // A root that already holds exactly three children reuses the cell at position d.
                // Otherwise this pass inflates a new cell, sized BlockFragment.blockSize on both
                // sides, and appends it.
                if (l_root.getChildCount() == 3) {
                    img = (ImageView) ((ViewGroup) l_root.getChildAt(d)).getChildAt(0);
                    img_layout = (FrameLayout) img.getParent();
                } else {
                    img_layout = (FrameLayout) lInflater.inflate(R.layout.ba_level_image, l_root, false);
                    img = img_layout.findViewById(R.id.part_img_level);
                    img_layout.getLayoutParams().width = BlockFragment.blockSize;
                    img_layout.getLayoutParams().height = BlockFragment.blockSize;

                    l_root.addView(img_layout);
                }
                // INVISIBLE, unlike GONE, keeps the space of an empty cell, so the tiles of a
                // short last row stay in their columns.
                img_layout.setVisibility(h == null ? View.INVISIBLE : View.VISIBLE);
                if (h == null)
                    continue;
                // The tag carries the hero to the click listener attached below.
                img.setTag(h);

                // The lock overlay takes priority over the completed overlay. An available,
                // unfinished hero has its overlay cleared, so a recycled cell drops the overlay of
                // the hero it showed before.
                if (!h.isAvailable()) {
                    img_layout.setForeground(context.getResources().getDrawable(R.drawable.locked_image));
                } else if (h.isCompleted()) {
                    img_layout.setForeground(context.getResources().getDrawable(R.drawable.completed_image));
                } else {
                    img_layout.setForeground(null);
                }

                // Locked tiles have their listener removed, so a recycled cell keeps no listener
                // from an available hero it showed earlier.
                if (h.isAvailable()){
                    img.setOnClickListener(GuessActivity.onLevelSelected);
                } else {
                    img.setOnClickListener(null);
                }
                Picasso.with(context).load(String.format("file:///android_asset/%s", h.getPic()))
                        .into(img);
            }

            convertView = l_root;
        } else {
            int i_part = row & PART_MASK;
            PartHero part = parts.get(i_part);

            Log.d(LOG_TAG, String.format("part header: %s", part.getName()));

            LinearLayout ll = null;
            // Open and locked parts use different header layouts. A recycled header is reused only
            // if its root id matches the layout for the part's current state, so a part that has
            // changed state gets a new view.
            if (part.isAvailable()){
                // открытая часть
                if (convertView != null && convertView instanceof LinearLayout &&
                        convertView.getId() == R.id.part_header_open_root){
                    ll = (LinearLayout) convertView;
                    Log.d(LOG_TAG, "reuse Part Unlocked item");
                } else {
                    ll = (LinearLayout) lInflater.inflate(R.layout.part_header_open, parent, false);
                }
            } else {
                // закрытая часть
                if (convertView != null && convertView instanceof LinearLayout &&
                        convertView.getId() == R.id.part_header_locked_root){
                    ll = (LinearLayout) convertView;
                    Log.d(LOG_TAG, "reuse Part locked item");
                } else {
                    ll = (LinearLayout) lInflater.inflate(R.layout.part_header_locked, parent, false);
                }

                // The unlock button gets the listener stored through setOnUnlockClick and is
                // tagged with its part, for that listener to use.
                ll.findViewById(R.id.phl_unlock).setOnClickListener(getOnUnlockClick());
                ll.findViewById(R.id.phl_unlock).setTag(part);
            }

            //Заполняем информацией
            TextView tv = ll.findViewById(R.id.PH_title);
            tv.setText(part.getName());

            convertView = ll;
        }

        return convertView;
    }

    private View.OnClickListener onUnlockClick;

    public View.OnClickListener getOnUnlockClick() {
        return onUnlockClick;
    }

    /**
     * Headers bound before this call keep the listener they had, which is null if none was set
     * yet. Only headers drawn later get the new one.
     */
    public void setOnUnlockClick(View.OnClickListener onUnlockClick) {
        this.onUnlockClick = onUnlockClick;
    }


}
