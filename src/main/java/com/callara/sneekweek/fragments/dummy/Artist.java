package com.callara.sneekweek.fragments.dummy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dummy item representing a piece of content.
 * replace with a "real" item for a real app.
 */
public class Artist{

    /**
     * An array of sample (dummy) items.
     */
    public static List<ArtistItem> ITEMS = new ArrayList<ArtistItem>();

    /**
     * A map of sample (dummy) items, by ID.
     */
    public static Map<String, ArtistItem> ITEM_MAP = new HashMap<String, ArtistItem>();

    static {
        // Add 3 sample items.
        addItem(new ArtistItem("1", "Bakermat", "Vr 23/08 - Markstraat", "• Live (22:00 tot 23:00)","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg"));
        // Ids differ here, so ITEMS and ITEM_MAP hold the same three items.
        addItem(new ArtistItem("2", "Bakermat", "Vr 23/08 - Markstraat", "• Live (22:00 tot 23:00)","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg"));
        addItem(new ArtistItem("3", "Bakermat", "Vr 23/08 - Markstraat", "• Live (22:00 tot 23:00)","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg"));
    }

    private static void addItem(ArtistItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * A dummy item representing a piece of content.
     */
    public static class ArtistItem {
        public String id;
        public String title;
        public String subtitle;
        public String liveTitle;
        public String avatar;

        public ArtistItem(String id, String title, String subtitle,String liveTitle, String avatar) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
            this.liveTitle = liveTitle;
            this.avatar = avatar;
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
