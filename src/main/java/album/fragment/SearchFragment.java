/*
 * Search screen over the music library: it loads four sections (songs, albums, artists, folders)
 * into a MusicListAdapter and filters them as the user types in a SearchView placed in the
 * toolbar. initView builds the views and calls onReady, which reloads the sections. loadData
 * carries over each section's selected flag, and onLoadFinished hands the sections to the adapter.
 * After each load or filter, the empty state appears when no rows remain. Clicking a song plays it
 * in a queue drawn from the song section, clicking a set opens its screen, and the menu button
 * opens a bottom dialog for either.
 */
package album.fragment;

import app.util.KeyboardUtils;
import app.util.ListUtils;
import app.util.StatusBarUtils;
import app.util.AppHolder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedMusicFragment;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SearchView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.empty.ScanEmptyHolder;

import app.dialog2.BottomMusicDialog;
import app.dialog2.BottomSetDialog;

import app.common.MusicPreferences;
import app.common.MusicSetUtil;

import music.list.MusicListAdapter;
import music.list.MusicListItem;
import music.list.MusicItem;
import music.list.MusicSetItem;
import music.list.Section;

import app.musicutil.AudioController;

import app.data.MusicManager;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends ThemedMusicFragment implements SearchView.QueryTextListener, MusicListAdapter.ItemClickListener {
    private MusicRecyclerView recyclerView;
    private MusicListAdapter searchAdapter;
    private SearchView searchView;
    private ScanEmptyHolder emptyState;
    /**
     * The songs set from the application; it is used both to load the song section and as the set
     * passed to the song menu dialog.
     */
    private MusicSet musicSet = MusicSetUtil.songsSet(AppHolder.getInstance().getApplication());

    private void updateEmptyState() {
        if (searchAdapter != null) {
            // Skipped until the adapter exists; with zero rows after a load or filter, the empty
            // holder is shown.
            if (searchAdapter.getItemCount() > 0) {
                emptyState.hide();
            } else {
                emptyState.show();
            }
        }
    }

    private void clearSearchFocus() {
        ViewGroup viewGroup = activity.findViewById(Window.ID_ANDROID_CONTENT);
        // Clears focus on the activity's content root 50 ms later, which takes focus away from any
        // focused child such as the search field.
        viewGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewGroup.clearFocus();
            }
        }, 50);
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    // Songs of the first section, either the visible ones or all of them.
    private List<Music> getSectionSongs(MusicListAdapter searchAdapter, boolean filter) {
        // Only the first section is used, which loadData builds as the song section. The method
        // returns null when there are no sections, when the chosen items are empty, or when the
        // first item is not a song, and that null is passed on as the queue.
        final List<Section> sections = searchAdapter.getSections();
        if (ListUtils.size(sections) == 0) {
            return null;
        }
        Section section = sections.get(0);

        // filter true takes only the rows that match the current query; false takes the whole
        // section.
        List<MusicListItem> musicListItems = filter ? section.getVisibleItems() : section.getAllItems();
        if (ListUtils.size(musicListItems) == 0) {
            return null;
        }

        if (!(musicListItems.get(0) instanceof MusicItem)) {
            return null;
        }

        // Every item is cast to MusicItem, but only the first one is checked, so the section must
        // hold songs only.
        return ListUtils.map(musicListItems, SearchFragment::toMusic);
    }

    private static Music toMusic(MusicListItem musicListItem) {
        return ((MusicItem) musicListItem).getMusic();
    }

    @Override
    public void onItemClick(View view, MusicListItem data) {
        KeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
        if (data.isMusic()) {
            final Music music = ((MusicItem) data).getMusic();
            if (view.getId() != R.id.music_item_menu) {
                int filter = MusicPreferences.getInstance().getQueueForSearching();
                // Queue preference 1 limits the queue to the songs that match the query; any other
                // value uses every song. The clicked song and mode 2 go to the controller together
                // with that list.
                List<Music> list = getSectionSongs(searchAdapter, filter == 1);
                AudioController.getInstance().setMusicIn(list, music, 2);
            } else {
                BottomMusicDialog dialog = BottomMusicDialog.newInstance(music, musicSet);
                dialog.show(activity.getSupportFragmentManager(), null);
            }
        } else {
            MusicSet musicSet = ((MusicSetItem) data).getMusicSet();
            if (view.getId() != R.id.music_item_menu) {
                // Sets with id -6 open the playlist screen; all other sets open the album screen.
                if (musicSet.getId() == -6) {
                    ActivityPlaylistMusic.start(activity, musicSet);
                } else {
                    ActivityAlbumMusic.start(activity, musicSet, true);
                }
            } else {
                BottomSetDialog.newInstance(musicSet).show(activity.getSupportFragmentManager(), null);
            }
        }
    }

    @Override
    public void onReady() {
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void goBack() {
        KeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
        super.goBack();
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        searchView = new SearchView(activity);
        // Focus and the keyboard are requested 100 ms later, once the SearchView has been added to
        // the toolbar below.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditText et = searchView.getEditText();
                et.requestFocus();
                KeyboardUtils.showKeyboard(et, activity);
            }
        }, 100);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the search field spans the
        // toolbar.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(-1, -2);
        toolbar.addView(searchView, params);
        searchView.setOnQueryTextListener(this);
        recyclerView = view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        searchAdapter = new MusicListAdapter(activity);
        searchAdapter.setItemClickListener(this);
        recyclerView.setAdapter(searchAdapter);
        emptyState = new ScanEmptyHolder(recyclerView, new MusicSet(-9), (ViewStub) view.findViewById(R.id.layout_list_empty));
        // onReady reloads the sections, so the adapter and the empty holder must exist before this
        // call.
        onReady();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onLoadFinished(Object data, Object res) {
        List<Section> sections = (List<Section>) res;
        searchAdapter.setSections(sections);
        updateEmptyState();
    }

    @Override
    public boolean onQueryTextChanged(String newText) {
        // The query is trimmed and lowercased, e.g. "  Rock " filters as "rock".
        searchAdapter.filter(newText.trim().toLowerCase());
        updateEmptyState();
        return false;
    }

    // Builds the sections, keeping each section's selected state from the previous load.
    @Override
    protected List<Section> loadData(Object object) {
        List<Section> oldSections = new ArrayList<>();
        // The previous sections are copied before new ones are built, so a reload keeps the user's
        // selection.
        if (searchAdapter.getSectionCount() > 0) {
            oldSections.addAll(searchAdapter.getSections());
        }
        List<Section> sections = new ArrayList<>(3);
        Section songSection = new Section(R.string.songs);
        songSection.setMusicList(MusicManager.getInstance().getMusicList(musicSet));
        // A section missing from the previous load defaults to selected; e.g. on the first load,
        // all four sections are selected.
        songSection.setSelected(oldSections.size() <= 0 || oldSections.get(0).isSelected());
        sections.add(songSection);
        Section albumSection = new Section(R.string.albums);
        albumSection.setMusicSetList(MusicManager.getInstance().getMusicSets(-5));
        albumSection.setSelected(oldSections.size() <= 1 || oldSections.get(1).isSelected());
        sections.add(albumSection);
        Section artistSection = new Section(R.string.artists);
        artistSection.setMusicSetList(MusicManager.getInstance().getMusicSets(-4));
        artistSection.setSelected(oldSections.size() <= 2 || oldSections.get(2).isSelected());
        sections.add(artistSection);
        Section folderSection = new Section(R.string.folders);
        folderSection.setMusicSetList(MusicManager.getInstance().getMusicSets(-6));
        folderSection.setSelected(oldSections.size() <= 3 || oldSections.get(3).isSelected());
        sections.add(folderSection);
        return sections;
    }

    @Override
    public boolean onQuerySubmitted(String query) {
        // Submitting only hides the keyboard, since filtering already happens on each text change.
        KeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
        return false;
    }

    @Override
    public void onCurrentMusicChanged(Music music) {
        // Every row is fully rebound without a payload, and then focus is cleared from the search
        // field.
        searchAdapter.notifyItemRangeChanged(0, searchAdapter.getItemCount());
        clearSearchFocus();
    }
}
