/*
 * Holds a fixed friends list, built once when the class loads and kept in display order: a header
 * for nearby friends and their rows, then a header for location sharing and its rows. addItem
 * keeps the list and the id map in step. Each FriendItem's type code separates headers from the
 * two kinds of friend row.
 */
package com.callara.sneekweek.fragments.dummy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dummy item representing a piece of content.
 * replace with a "real" item for a real app.
 */
public class Friend{

    /**
     * An array of sample (dummy) items.
     */
    public static List<FriendItem> ITEMS = new ArrayList<FriendItem>();

    /**
     * A map of sample (dummy) items, by ID.
     */
    public static Map<String, FriendItem> ITEM_MAP = new HashMap<String, FriendItem>();

    static {
        // Add sample sections and friends.
        addItem(new FriendItem(FriendItem.SECTION, "Vrienden vlakbij (3)", "", "",false));
        // Nearby rows follow their header. The count in the header title is literal text; it
        // matches these three rows only because it was written to match.
        addItem(new FriendItem(FriendItem.FRIEND_NEARBY, "Anna Jansen", "30m - 1 minuut geleden","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg",false));
        addItem(new FriendItem(FriendItem.FRIEND_NEARBY, "Sanne de Boer", "30m - 1 minuut geleden","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg",false));
        addItem(new FriendItem(FriendItem.FRIEND_NEARBY, "Tom Bakker", "30m - 1 minuut geleden","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg",false));
        // Headers pass empty location and avatar strings rather than null.
        addItem(new FriendItem(FriendItem.SECTION, "Deel locatie met", "", "",false));
        addItem(new FriendItem(FriendItem.FRIEND_SHARE, "Sanne de Boer", "","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg",false));
        addItem(new FriendItem(FriendItem.FRIEND_SHARE, "Mark Visser", "","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg",false));
    }

    private static void addItem(FriendItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * A dummy item representing a piece of content.
     */
    public static class FriendItem {
        /**
         * Type codes for type; here SECTION is 0, unlike Agenda.AgendaItem, where it is 1.
         */
        public static final int SECTION = 0;
        public static final int FRIEND_NEARBY = 1;
        public static final int FRIEND_SHARE = 2;

        public String id;
        public String title;
        public String location;
        public String avatar;
        public int type;
        public Boolean share_location;

        /**
         * The share argument is stored in share_location, and every sample entry passes false. id
         * is left null because the constructor does not set it.
         */
        public FriendItem(int type, String title, String location, String avatar, Boolean share) {
            this.title = title;
            this.type = type;
            this.location = location;
            this.avatar = avatar;
            this.share_location = share;
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
