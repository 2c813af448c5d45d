/*
 * Shows a list of hero parts, each part drawn as blocks in a three-column grid, and handles
 * unlocking a part for coins. An unlock tap opens UnlockPartActivity with the part's index. When
 * that activity returns OK, every hero in the part is made available, 500 coins are taken, the
 * action bar count is refreshed and the part is saved. Parts must be set through newInstance or
 * setParts before onCreateView, because the adapter is built from them.
 */
package ru.dorrenia.heromania;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import ru.dorrenia.heromania.dialogs.UnlockPartActivity;
import ru.dorrenia.heromania.types.PartHero;

public class BlockFragment extends Fragment {

    private static final int REQUEST_UNLOCK = 7;
    private static final String LOG_TAG = "BlockFragment";

    private ArrayList<PartHero> parts;

    /**
     * Static, so every instance shares it; the most recent onCreate sets it from the current
     * screen width.
     */
    public static int blockSize;
    public static final int COLUMN_NUMBER = 3;

    private ListView lv;
    BlockFragmentAdapter blockFragmentAdapter;

    public static final int COST_PART_UNLOCK = -500;

    public static BlockFragment newInstance(ArrayList<PartHero> parts) {
        BlockFragment blockFragment = new BlockFragment();
        blockFragment.setParts(parts);
        return blockFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate");
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The screen width minus eight part margins is split into three columns and truncated. For
        // example, 1080 px with a 4 px margin gives (1080 - 32) / 3 = 349.
        blockSize = (int) ((size.x - 8 * getResources().getDimension(R.dimen.margin_part)) / COLUMN_NUMBER);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(LOG_TAG, "onHiddenChanged: " + hidden);
        if(!hidden) {
            ((BlockFragmentAdapter) lv.getAdapter()).notifyDataSetChanged();
            lv.invalidate();
            GuessActivity.setIsPageChanged(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_UNLOCK && resultCode == android.app.Activity.RESULT_OK) {
            // The returned index is used as a position in parts, so this relies on each part's
            // getIndex matching its position in the list. A missing extra falls back to the first
            // part.
            unlockPart(data.getIntExtra("part_index", 0));
            // The cost is negative, so adding it subtracts 500 coins.
            Settings.getInstance().addCoins(COST_PART_UNLOCK);
            GuessActivity.actionBar.updateCoins();
            GuessActivity.dbMainHelper.saveGuessLevels(getParts().get(data.getIntExtra("part_index", 0)));
        }
    }

    public void unlockPart(int partIndex) {
        PartHero part = getParts().get(partIndex);
        part.setAvailable(true);
        for(int i = 0; i < part.getHeroes().size(); i++){
            part.getHeroes().get(i).setAvailable(true);
        }
        // Writes the unlocked part and its heroes through the shared database helper, then redraws
        // the list.
        GuessActivity.dbMainHelper.saveGuessLevels(part);
        blockFragmentAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.d(LOG_TAG, "onCreateView");
        final View view = inflater.inflate(R.layout.fragment_block_with_list, container, false);
        lv = view.findViewById(R.id.listView1);
        blockFragmentAdapter = new BlockFragmentAdapter(getContext(), getParts());
        blockFragmentAdapter.setOnUnlockClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before leaving for the unlock screen, which the transition below animates as
                // a slide up.
                MusicManager.continueMusic = true;
                final Intent intent = new Intent(v.getContext(), UnlockPartActivity.class);
                // The tag on the tapped view is expected to be its PartHero, set by the adapter.
                intent.putExtra("part_index", ((PartHero)v.getTag()).getIndex());
                startActivityForResult(intent, REQUEST_UNLOCK);
                getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        });
        lv.setAdapter(blockFragmentAdapter);
        lv.setScrollingCacheEnabled(false);
        return view;
    }

    public ArrayList<PartHero> getParts() {
        return parts;
    }

    public void setParts(ArrayList<PartHero> parts) {
        this.parts = parts;
    }
}
