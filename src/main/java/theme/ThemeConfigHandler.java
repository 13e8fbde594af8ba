/*
 * Reads the theme configuration XML into a list of ThemeGroup objects for the base config loader,
 * which is given an asset path, a remote address and a local file path. parseConfig pulls through
 * the XML once. The themes element sets the base address for picture names, each group element
 * starts a new current group, and picture and gradient elements become themes added to the most
 * recent group. Afterwards it adds a combined featured group when the file has none and puts a
 * Custom group of user skins first.
 */
package theme;

import app.util.AppHolder;
import app.util.FileUtil;
import app.util.ListUtils;
import app.util.LogUtil;

import android.util.Xml;

import audio.effect.music.equalizer.musicplayer.R;

import app.common.ColorUtils;
import app.constant.ThemeManager;

import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.model.theme.config.ThemeGroup;

import config.BaseConfigLoader;


import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析 theme_config.xml 解析主题配置文件
 */

public class ThemeConfigHandler extends BaseConfigLoader<List<ThemeGroup>> {

    @Override
    protected String getAssetPath() {
        return "skin/theme_config.xml";
    }

    @Override
    protected String getRemoteUrl() {
        return "https://cdn.example/skins/theme_config.xml";
    }

    @Override
    protected String getLocalPath() {
        return FileUtil.getAppDir() + "Skins/theme_config.xml";
    }

    @Override
    protected List<ThemeGroup> parseConfig(InputStream is)
            throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();
        DefaultColorTheme theme;
        // Default base for picture names. A server attribute on the themes element replaces it, so
        // that element must come before the pictures that rely on it.
        String serverUrl = "https://cdn.example/skins/";
        AppHolder.getInstance().init();
        List<ThemeGroup> groups = new ArrayList<>();
        ThemeGroup themeGroup = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ("themes".equals(parser.getName())) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if ("server".equals(parser.getAttributeName(i))) {
                                serverUrl = parser.getAttributeValue(i);
                            }
                        }
                    } else if ("group".equals(parser.getName())) {
                        String classify = parser.getAttributeValue(null, "name");
                        //order
                        String idValue = parser.getAttributeValue(null, "id");
                        int order = 0;
                        if (idValue != null) {
                            // Integer.parseInt throws on a non-numeric id, and that exception
                            // leaves parseConfig.
                            order = Integer.parseInt(idValue);
                        }
                        themeGroup = new ThemeGroup();
                        themeGroup.setOrder(order);
                        themeGroup.setClassify(classify);
                        // Pinned marks the group named Colors and featured marks the one named
                        // All. Themes in pinned groups are left out of a generated All group
                        // below.
                        themeGroup.setPinned("Colors".equals(classify));
                        themeGroup.setFeatured("All".equals(classify));
                        themeGroup.setSelected(false);
                        groups.add(themeGroup);
                    } else if ("picture".equals(parser.getName())) {
                        PictureColorTheme pictureTheme = new PictureColorTheme();
                        theme = pictureTheme;
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String name = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);
                            // url sets the path as given, while name prefixes it with serverUrl;
                            // if both appear, the later attribute wins.
                            if ("url".equals(name)) {
                                pictureTheme.setPath(value);
                            } else if ("themeColor".equals(name)) {
                                theme.setThemeColor(ColorUtils.parseColor(value, 0xFFFED800));
                                // The tint always copies the theme color just parsed, and the
                                // literal is the default passed to ColorUtils.parseColor.
                                theme.setTintColor(theme.getThemeColor());
                            } else if ("name".equals(name)) {
                                pictureTheme.setPath(serverUrl + value);
                            } else if ("pictureColor".equals(name)) {
                                pictureTheme.setCustomColor(ColorUtils.parseColor(value, 0xFFFED800));
                            }
                        }
                        // Themes that appear before any group element are built but not kept.
                        if (themeGroup != null) {
                            themeGroup.addTheme(theme);
                        }
                    } else if ("gradient".equals(parser.getName())) {
                        theme = new DefaultColorTheme();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String name = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);
                            if ("topColor".equals(name)) {
                                int color = ColorUtils.parseColor(value, 0);
                                // A parsed color of 0 leaves that gradient stop at the theme's own
                                // value.
                                if (color != 0) {
                                    theme.setStartColor(color);
                                }
                            } else if ("centerColor".equals(name)) {
                                int color = ColorUtils.parseColor(value, 0);
                                if (color != 0) {
                                    theme.setMiddleColor(color);
                                }
                            } else if ("themeColor".equals(name)) {
                                theme.setThemeColor(ColorUtils.parseColor(value, 0xFFFED800));
                                theme.setTintColor(theme.getThemeColor());
                            } else if ("bottomColor".equals(name)) {
                                int color = ColorUtils.parseColor(value, 0);
                                if (color != 0) {
                                    theme.setEndColor(color);
                                }
                            } else if ("title".equals(name)) {
                                // The attribute's value is not used; getDarkModeTitle returns the
                                // same string resource for every title.
                                theme.setAccentColor(getDarkModeTitle(value));
                            }
                        }
                        // A gradient theme is kept only when getMainColor and getEndColor are both
                        // non-zero.
                        if (themeGroup != null && theme.getMainColor() != 0
                                && theme.getEndColor() != 0) {
                            themeGroup.addTheme(theme);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = parser.next();
        }
        // If no group is marked featured, an All group is built from every non-pinned group's
        // themes. It is inserted at index 1, after the first group in file order.
        ThemeGroup allGroup = ListUtils.find(groups, ThemeGroup::getFeatured);
        if (allGroup == null) {
            allGroup = new ThemeGroup();
            allGroup.setClassify("All");
            allGroup.setFeatured(true);
            allGroup.setOrder(1000);
            for (ThemeGroup group : groups) {
                if (!group.getPinned())
                    allGroup.getThemes().addAll(group.getThemes());
            }
            groups.add(1, allGroup);
        }
        try {
            // The Custom group is prepended at index 0 and selected, even when there are no custom
            // skins. If loading the skins throws, the error is logged and the group is not added.
            ThemeGroup group = new ThemeGroup();
            List<PictureColorTheme> themes = ThemeManager.getInstance().getThemeProvider().loadCustomSkins();
            if (!themes.isEmpty()) {
                group.getThemes().addAll(themes);
            }
            group.setClassify("Custom");
            group.setSelected(true);
            group.setOrder(2000);
            groups.add(0, group);
        } catch (Exception e) {
            LogUtil.error("ThemeConfigHandler", e);
        }
        // Null is returned only when no group was collected at all.
        return groups.isEmpty() ? null : groups;
    }

    private int getDarkModeTitle(String title) {
        // 始终使用暗色主题的标题
        return R.string.dark_mode;
    }
}
