package com.prisario.music.view.index;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adapter.PositionMapper;
import app.adapter.IndexedAdapter;
import app.common.MusicPreferences;
import model.IndexLetter;

/**
 * Drives a RecyclerIndexBar from a list. A list sorted by a name (title, artist, album, set name)
 * gets a letter bar whose letters jump to their first row; any other order gets a fast-scroll bar
 * that follows and sets the list's scroll fraction (the adapter must be an IndexedAdapter). The bar
 * shows while the list scrolls.
 */
public class IndexBarController {

    private final RecyclerView recyclerView;
    private final RecyclerIndexBar indexBar;
    private PositionMapper positionMapper;
    // null while the bar is in fast-scroll mode
    private List<IndexLetter> letters;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            indexBar.showOnScroll(dy);
            refresh();
        }
    };

    public IndexBarController(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * The key a list of this kind is ordered by when it is ordered by a name, else null.
     */
    static String getSetSortKey(int setId) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        String style;
        switch (setId) {
            case -4:
                style = preferences.getArtistSortStyle();
                break;
            case -5:
                style = preferences.getAlbumSortStyle();
                break;
            case -8:
                style = "name";
                break;
            default:
                // folders are ordered by path, whose first letters say nothing
                return null;
        }
        if ("artist".equals(style) && setId == -5) {
            return "artist";
        }
        return "name".equals(style) || "artist".equals(style) || "album".equals(style) ? "name" : null;
    }

    static String getMusicSortKey(MusicSet set) {
        int id = set.getId();
        // playlists, the queue, recently played and most played keep their own order
        if (id > 0 || id == -9 || id == -2 || id == -11) {
            return null;
        }
        String style = MusicPreferences.getInstance().getSortStyle(id);
        return "title".equals(style) || "artist".equals(style) || "album".equals(style) ? style : null;
    }

    /**
     * "#" for a key that does not start with a letter.
     */
    static String letterOf(String key) {
        if (key == null || key.isEmpty() || !Character.isLetter(key.charAt(0))) {
            return "#";
        }
        return key.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    /**
     * One letter per distinct first letter, at the adapter position of its first item.
     */
    List<IndexLetter> buildLetters(List<String> keys) {
        List<IndexLetter> result = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            String letter = letterOf(keys.get(i));
            if (!seen.contains(letter)) {
                seen.add(letter);
                result.add(new IndexLetter(letter, positionMapper != null ? positionMapper.toAdapterPosition(i) : i));
            }
        }
        return result;
    }

    public void setPositionMapper(PositionMapper positionMapper) {
        this.positionMapper = positionMapper;
    }

    public void setData(int setId, List<MusicSet> sets) {
        String sortKey = getSetSortKey(setId);
        List<String> keys = null;
        if (sortKey != null && sets != null) {
            keys = new ArrayList<>();
            for (MusicSet set : sets) {
                keys.add("artist".equals(sortKey) ? set.getArtist() : set.getName());
            }
        }
        apply(sets == null || sets.isEmpty(), keys);
    }

    public void setData(MusicSet set, List<Music> musics) {
        String sortKey = getMusicSortKey(set);
        List<String> keys = null;
        if (sortKey != null && musics != null) {
            keys = new ArrayList<>();
            for (Music music : musics) {
                keys.add("artist".equals(sortKey) ? music.getArtist() : "album".equals(sortKey) ? music.getAlbum() : music.getTitle());
            }
        }
        apply(musics == null || musics.isEmpty(), keys);
    }

    private void apply(boolean empty, List<String> keys) {
        if (empty) {
            letters = null;
            indexBar.reset();
        } else if (keys != null) {
            letters = buildLetters(keys);
            indexBar.setLetters(letters, letter -> scrollToPosition(letter.getPosition()));
        } else {
            letters = null;
            indexBar.useFastScroll(fraction -> {
                if (recyclerView.getAdapter() instanceof IndexedAdapter) {
                    ((IndexedAdapter<?>) recyclerView.getAdapter()).setScrollFraction(fraction);
                }
            });
        }
        refresh();
    }

    private void scrollToPosition(int position) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else if (layoutManager != null) {
            layoutManager.scrollToPosition(position);
        }
    }

    /**
     * Moves the bar's current letter or thumb to the list's scroll position.
     */
    public void refresh() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (letters != null) {
            if (!(layoutManager instanceof LinearLayoutManager) || letters.isEmpty()) {
                return;
            }
            int first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            IndexLetter current = letters.get(0);
            for (IndexLetter letter : letters) {
                if (letter.getPosition() <= first) {
                    current = letter;
                } else {
                    break;
                }
            }
            indexBar.setCurrentLetter(current);
        } else if (recyclerView.getAdapter() instanceof IndexedAdapter && indexBar.isAllowShown()) {
            indexBar.setFastScrollPercent(((IndexedAdapter<?>) recyclerView.getAdapter()).getScrollFraction());
        }
    }

    public void release() {
        recyclerView.removeOnScrollListener(scrollListener);
        indexBar.reset();
    }
}
