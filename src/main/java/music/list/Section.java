/*
 * Holds the rows of one result group: allItems is the loaded content and visibleItems the subset
 * kept by the last filter call. The set methods replace allItems and empty visibleItems without
 * refilling it, so filter must run afterwards before any row becomes visible; the adapter's filter
 * does this for every section. The selected flag, false at first, decides whether the adapter
 * expands the section.
 */
package music.list;

import android.text.TextUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

public class Section {
    private final int sectionId;
    private final List<MusicListItem> visibleItems;
    private final List<MusicListItem> allItems;
    private boolean selected;

    public Section(int sectionId) {
        this.sectionId = sectionId;
        this.allItems = new ArrayList<>();
        this.visibleItems = new ArrayList<>();
    }

    public void filter(String keyword) {
        this.visibleItems.clear();
        // A null or empty keyword keeps every item in loaded order; otherwise the matching items
        // keep their relative order.
        if (TextUtils.isEmpty(keyword)) {
            this.visibleItems.addAll(this.allItems);
        } else {
            for (MusicListItem item : this.allItems) {
                if (item.matches(keyword)) {
                    this.visibleItems.add(item);
                }
            }
        }

    }

    public MusicListItem getItem(int index) {
        return this.visibleItems.get(index);
    }

    public int getVisibleCount() {
        return this.visibleItems.size();
    }

    /**
     * Returns the live list, which the next filter or set call rewrites.
     */
    public List<MusicListItem> getVisibleItems() {
        return this.visibleItems;
    }

    public List<MusicListItem> getAllItems() {
        return this.allItems;
    }

    public int getSectionId() {
        return this.sectionId;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setMusicList(List<Music> list) {
        this.allItems.clear();
        this.visibleItems.clear();
        if (list != null) {
            for (Music music : list) {
                this.allItems.add(new MusicItem(music));
            }
        }

    }

    public void setMusicSetList(List<MusicSet> list) {
        this.allItems.clear();
        this.visibleItems.clear();
        if (list != null) {
            for (MusicSet musicSet : list) {
                this.allItems.add(new MusicSetItem(musicSet));
            }
        }

    }
}
