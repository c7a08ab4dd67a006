package com.callara.sneekweek.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.callara.sneekweek.Fixtures;
import com.callara.sneekweek.R;
import com.callara.sneekweek.adapters.cursor.ArticleAdapter;
import com.callara.sneekweek.adapters.cursor.PopularSpotAdapter;
import com.callara.sneekweek.database.datasource.SpotDataSource;
import com.callara.sneekweek.rest.models.Agenda;
import com.callara.sneekweek.rest.models.Date;
import com.callara.sneekweek.rest.models.Friend;
import com.callara.sneekweek.rest.models.Spot;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A list row's image. The image loader runs its loads when the test
 * says; image test://a is 10 px wide, test://b 20 px.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * Loads may be added from the loader's own thread while the test polls and reads them, so a
     * concurrent list is used.
     */
    private final List<Runnable> loads = new CopyOnWriteArrayList<Runnable>();
    private Activity activity;

    @Before
    public void imageLoader() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The loader is a singleton that keeps its first configuration, so it is destroyed first
        // to make this init take effect.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        // Both executors only add the task to loads, so no image is fetched until the test runs
        // that task itself.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(activity)
                .taskExecutor(loads::add).taskExecutorForCachedImages(loads::add)
                .imageDownloader((uri, extra) -> new ByteArrayInputStream(new byte[1]))
                .imageDecoder(info -> Bitmap.createBitmap(
                        info.getImageKey().startsWith("test://a") ? 10 : 20, 20, Bitmap.Config.ARGB_8888))
                .build());
    }

    @After
    public void release() {
        ImageLoader.getInstance().destroy();
    }

    /** Row 0 (test://a) is rebound to row 1 (test://b) before its load ends; the row shows b. */
    private void assertLateLoadDropped(ListAdapter adapter, int imageId) throws Exception {
        // Both are cleared so that the previous adapter's tasks and cached bitmaps are gone.
        // Without the cache clear, an image already in memory could be shown without a task, and
        // loads would never reach the counts awaited below.
        loads.clear();
        ImageLoader.getInstance().clearMemoryCache();
        ListView parent = new ListView(activity);
        View row = adapter.getView(0, null, parent);
        // Tasks reach loads asynchronously, so the test waits for each one instead of reading the
        // list at once.
        Fixtures.await(() -> loads.size() == 1);
        adapter.getView(1, row, parent);
        Fixtures.await(() -> loads.size() == 2);
        loads.get(1).run();
        Fixtures.idle();
        loads.get(0).run();
        Fixtures.idle();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) row.findViewById(imageId)).getDrawable();
        assertEquals(20, shown.getBitmap().getWidth());
    }

    /**
     * Serves both as an array-adapter item and as a stored spot whose avatar the agenda rows read
     * by artist id.
     */
    private static Spot artist(int id, String avatar) {
        Spot spot = new Spot();
        spot.id = id;
        spot.name = "Artiest " + id;
        spot.avatar = avatar;
        spot.created = spot.modified = new Date();
        return spot;
    }

    @Test
    public void artistRowsKeepTheirOwnAvatar() throws Exception {
        assertLateLoadDropped(new ArtistAdapter(activity, R.layout.list_item_artist,
                Arrays.asList(artist(1, "test://a"), artist(2, "test://b"))), R.id.artist_avatar);

        // The cursor adapters read columns by name, and _id is the id column that a CursorAdapter
        // needs, so the names here must match what each adapter asks for.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "name", "avatar"});
        cursor.addRow(new Object[]{1, null, "A", "test://a"});
        cursor.addRow(new Object[]{2, null, "B", "test://b"});
        assertLateLoadDropped(new com.callara.sneekweek.adapters.cursor.ArtistAdapter(activity, cursor), R.id.artist_avatar);
    }

    @Test
    public void agendaRowsKeepTheirArtistsAvatar() throws Exception {
        // Agenda rows take their avatar from the stored spot with their artist id, so spots 901
        // and 902 are stored before the items that point to them.
        SpotDataSource spots = new SpotDataSource(activity);
        Agenda[] items = new Agenda[2];
        for (int i = 0; i < 2; i++) {
            spots.createSpot(artist(901 + i, i == 0 ? "test://a" : "test://b"));
            items[i] = new Agenda();
            items[i].setArtistId(901 + i);
        }
        assertLateLoadDropped(new AgendaAdapter(activity, R.layout.list_item_agenda, Arrays.asList(items),
                AgendaAdapter.AGENDA, null), R.id.agenda_artist_avatar);
    }

    @Test
    public void friendRowsKeepTheirOwnAvatar() throws Exception {
        Friend[] friends = new Friend[2];
        for (int i = 0; i < 2; i++) {
            friends[i] = new Friend();
            friends[i].setType(1);
            friends[i].setAvatar(i == 0 ? "test://a" : "test://b");
        }
        assertLateLoadDropped(new FriendAdapter(activity, R.layout.list_item_friends_nearby,
                Arrays.asList(friends), null), R.id.friend_nearby_avatar);
    }

    @Test
    public void articleAndPopularSpotRowsKeepTheirOwnImage() throws Exception {
        // The published values use the yyyy-MM-dd HH:mm:ss text form.
        MatrixCursor articles = new MatrixCursor(new String[]{"_id", "published", "title", "image"});
        articles.addRow(new Object[]{1, "2015-08-14 20:30:00", "A", "test://a"});
        articles.addRow(new Object[]{2, "2015-08-15 20:30:00", "B", "test://b"});
        assertLateLoadDropped(new ArticleAdapter(activity, articles), R.id.article_image);

        // Only the image column decides the result, but the adapter's other columns are filled so
        // that binding a row can read them.
        MatrixCursor popular = new MatrixCursor(new String[]{"_id", "name", "type", "friend_count", "image", "popularity"});
        popular.addRow(new Object[]{1, "A", "cafe", 1, "test://a", 50.0});
        popular.addRow(new Object[]{2, "B", "cafe", 2, "test://b", 20.0});
        assertLateLoadDropped(new PopularSpotAdapter(activity, popular), R.id.popular_spot_background);
    }
}
