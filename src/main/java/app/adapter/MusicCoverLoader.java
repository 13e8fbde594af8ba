/*
 * Supplies the two cover loaders that the base class calls. Single tracks load through
 * ArtworkLoader with options created from -1 and false. Music sets load with folder options chosen
 * from the folder type of the set's path.
 */
package app.adapter;

import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.util.FileUtil;
import app.image.ArtworkLoader;
import app.artwork.ImageOptions;

public class MusicCoverLoader extends MusicCoverLoaderBase {

    public MusicCoverLoader(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void loadMusicCover(ImageView imageView, Music music) {
        ArtworkLoader.load(imageView, music, ImageOptions.create(-1, false));
    }

    @Override
    protected void loadSetCover(ImageView imageView, MusicSet set) {
        ArtworkLoader.load(imageView, set, ImageOptions.forFolder(FileUtil.getFolderType(set.getPath())));
    }
}
