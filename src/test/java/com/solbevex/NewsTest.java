/*
 * Robolectric tests of the news screens against the portal: NewsActivity opens for a city with
 * server channels as tabs and a first page of ten items, clicking an item starts
 * NewsDetailActivity, load more and refresh page through the portal's data, feed ads are placed at
 * fixed positions, the channel editor moves channels and saves them to the server, and flinging
 * through a page fills a ring that awards coins when signed in or shows a slider captcha once the
 * hourly cap is reached. setUp resets the shared RewardTask singleton so reading progress and
 * listeners do not carry over between tests.
 */
package com.solbevex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.luozm.captcha.Captcha;
import com.mitano.weather.cn.TestSupport;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.solbevex.ad.AdHelper;
import com.solbevex.model.User;
import com.solbevex.news.NewsActivity;
import com.solbevex.news.NewsChannelEdit;
import com.solbevex.news.NewsDetailActivity;
import com.solbevex.news.NewsListFragment;
import com.solbevex.news.R;
import com.solbevex.news.api.NewsApi;
import com.solbevex.news.model.News;
import com.solbevex.news.util.CircleProgress;
import com.solbevex.news.util.RewardTask;
import com.solbevex.task.TaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private PortalServer portal;

    @Before
    public void setUp() {
        portal = SdkSupport.setUp();
        // RewardTask outlives each test: hide its reward display, reset its progress, resume it
        // and drop listeners left by screens of earlier tests.
        RewardTask task = RewardTask.INSTANCE;
        task.hideReward();
        task.reset();
        task.continued();
        task.removeListener(task.getNEWS());
        task.removeListener(task.getDETAIL());
    }

    private static ActivityController<NewsActivity> open(String city) {
        // Sets the city and title, then launches the NewsActivity that NewsApi.open started.
        NewsApi.open(city, "本地新闻");
        ActivityController<NewsActivity> news = TestSupport.launch(NewsActivity.class);
        // Waits until the first tab's fragment exists and its list holds items loaded from the
        // portal.
        TestSupport.await(() -> news.get().newsMainFragment.adapter.getCount() > 0 && !titles(list(news.get())).isEmpty());
        return news;
    }

    private static NewsListFragment list(NewsActivity news) {
        return news.newsMainFragment.adapter.getItem(0);
    }

    private static List<String> titles(NewsListFragment list) {
        return list.getAdapter().getData().stream().map(News::getTitle).collect(Collectors.toList());
    }

    private static View item(NewsListFragment list, int position) {
        // Only positions with a bound view holder work; for one not laid out the lookup is null
        // and this throws.
        return list.getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> tabs(NewsActivity news) {
        TabLayout tabs = news.findViewById(R.id.tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return names;
    }

    /** Pulls the list the way a finger does: the layout animates, then asks its listener. */
    private static void pull(BooleanSupplier gesture) {
        assertTrue(gesture.getAsBoolean());
        // One second of looper time lets the layout finish its animation and call its listener.
        idle(1000);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A reader flinging up through the page once a second. */
    private static void read(Activity page, int seconds) {
        for (int i = 0; i < seconds; i++) {
            // Each round is a quick upward fling, down at y=900, move to 500, up at 100 within 20
            // ms, then one second of looper time.
            long t = SystemClock.uptimeMillis();
            page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 900, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 500, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
            idle(1000);
        }
    }

    private static CharSequence award(Activity page) {
        // The timer text shows the award, such as "+10", and is empty when nothing was awarded.
        return page.<TextView>findViewById(R.id.main_timer_tv).getText();
    }

    @Test
    public void newsOpensWithServerChannelsItsListAndTheDetailPage() {
        NewsActivity news = open("上海市").get();
        View root = news.getWindow().getDecorView();
        TestSupport.text(root, "本地新闻");
        assertEquals(List.of("本地", "推荐", "热点", "科技", "体育"), tabs(news));
        // The header message after the first load of ten items.
        TestSupport.text(root, "已为您更新10条内容");
        NewsListFragment local = list(news);
        View first = item(local, 0);
        TestSupport.text(first, "上海市地铁新线今日开通试运营");
        TestSupport.text(first, "上海市日报");
        // The first item shows a third image; the second uses a layout without news_iv2, so that
        // lookup is null.
        assertEquals(View.VISIBLE, first.findViewById(R.id.news_iv3).getVisibility());
        // The image URL is kept as the view's tag: portal base, "/img/", news id, "-1.png".
        assertEquals(portal.url() + "/img/101-1.png", first.findViewById(R.id.news_iv1).getTag());
        TestSupport.text(item(local, 1), "上海市本周末气温回升 适宜出游");
        assertNull(item(local, 1).findViewById(R.id.news_iv2));

        first.performClick();
        NewsDetailActivity detail = TestSupport.launch(NewsDetailActivity.class).get();
        TestSupport.text(detail.getWindow().getDecorView(), "上海市地铁新线今日开通试运营");
        WebView web = detail.findViewById(R.id.tbs_webview);
        // Detail URL is the portal base plus "/page/", the news id, ".html?city=" and the
        // URL-encoded city.
        assertEquals(portal.url() + "/page/101.html?city=" + URLEncoder.encode("上海市", UTF_8), shadowOf(web).getLastLoadedUrl());
        // The ad container stays hidden because SdkSupport.setUp closed ads.
        assertEquals(View.GONE, detail.findViewById(R.id.adContainer).getVisibility());
    }

    @Test
    public void loadMoreSkipsLoadedNewsAndSaysWhenThereIsNoMore() {
        NewsListFragment local = list(open("北京市").get());
        SmartRefreshLayout layout = local.getRefreshLayout();
        List<String> first = titles(local);
        // the stand-in's pages never overlap: let the next page be the one already shown
        local.setCurrentPage(0);
        // With page 0 set, this load asks for page 1 again; all its items are already shown and
        // are skipped, so the list is unchanged.
        pull(layout::autoLoadMore);
        TestSupport.await(() -> !layout.isLoading());
        assertEquals(first, titles(local));

        pull(layout::autoLoadMore);
        // The next load brings page 2 with two items: 10 + 2 = 12, the last being the one checked
        // below.
        TestSupport.await(() -> titles(local).size() == 12);
        assertEquals("北京市社区医院推出家庭医生签约服务", titles(local).get(11));
        pull(layout::autoLoadMore);
        // A third load finds nothing more; the toast says so and the list stays at 12.
        TestSupport.await(() -> "没有更多数据".equals(TestSupport.toast()));
        assertEquals(12, titles(local).size());
    }

    @Test
    public void feedAdsAreSpacedBetweenTheNewsWhenAdsAreOpen() {
        AdHelper.open(true);
        NewsListFragment local = list(open("北京市").get());
        List<News> items = local.getAdapter().getData();
        List<Integer> ads = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemType() == News.Companion.getITEM_VIEW_TYPE_AD()) {
                ads.add(i);
            }
        }
        // Ads sit at 5 and 11: five news, an ad, five news, an ad, so 12 items hold 10 news.
        assertEquals(List.of(5, 11), ads);
        assertEquals(10, items.size() - ads.size());
        local.getRecyclerView().scrollToPosition(5);
        idle(100);
        // The ad row's view holds one child, the rendered ad.
        assertEquals(1, ((ViewGroup) item(local, 5)).getChildCount());
    }

    @Test
    public void emptyListShowsTheEmptyViewWhoseRetryLoadsAgain() {
        NewsListFragment local = list(open("北京市").get());
        SmartRefreshLayout layout = local.getRefreshLayout();
        pull(layout::autoRefresh);
        // The first refresh returns the portal's two-item page.
        TestSupport.await(() -> titles(local).size() == 2 && !layout.isRefreshing());
        pull(layout::autoRefresh);
        // The next refresh gets an empty page, so the code toasts and shows the empty view with a
        // retry text.
        TestSupport.await(() -> "无新闻".equals(TestSupport.toast()));
        idle(100);
        TestSupport.text(local.getRecyclerView(), "暂无新闻，点击刷新");

        // the stand-in has two pages only: let the retry ask for the first again
        local.setCurrentPage(0);
        // Clicking the empty view retries, asking for page 1 again and getting ten items.
        local.getRecyclerView().findViewById(R.id.news_empty).performClick();
        TestSupport.await(() -> titles(local).size() == 10);
    }

    @Test
    public void channelEditorMovesChannelsBetweenTabsAndServer() {
        NewsActivity news = open("北京市").get();
        // The channel button shows a NewsChannelEdit view inside the activity's own window.
        news.findViewById(R.id.iv_news_chanel).performClick();
        idle(100);
        NewsChannelEdit editor = TestSupport.find(news.getWindow().getDecorView(), NewsChannelEdit.class).get(0);
        RecyclerView mine = editor.findViewById(R.id.news_channel_my);
        RecyclerView more = editor.findViewById(R.id.news_channel_more);
        TextView edit = TestSupport.text(editor, "编辑");
        edit.performClick();
        idle(100);
        assertEquals("完成", edit.getText().toString());
        // In edit mode my channels show their delete mark.
        assertEquals(View.VISIBLE, mine.getChildAt(0).findViewById(R.id.iv_delete).getVisibility());
        ((View) TestSupport.text(mine, "体育").getParent()).performClick();
        idle(100);
        ((View) TestSupport.text(more, "+ 娱乐").getParent()).performClick();
        idle(100);
        TestSupport.text(more, "+ 体育");
        assertEquals(List.of("本地", "推荐", "热点", "科技", "娱乐"), tabs(news));

        // Back while the editor is open closes the editor instead of finishing the activity.
        news.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        news.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, editor.getVisibility());
        assertFalse(news.isFinishing());
        // the edits go to the server in the background: reopen until it answers with them
        TestSupport.await(() -> tabs(open("北京市").get()).equals(List.of("本地", "推荐", "热点", "科技", "娱乐")));
    }

    @Test
    public void readingFillsTheRingAwardsCoinsAndTheFloatOpensTheTaskCenter() {
        // A fresh id per run, so this user's coin count on the portal starts at zero.
        User user = TaskRecorder.signIn("reader-" + System.nanoTime());
        ActivityController<NewsActivity> news = open("北京市");
        item(list(news.get()), 0).performClick();
        // The list activity is paused and stopped as it would be beneath the detail page.
        news.pause().stop();
        NewsDetailActivity detail = TestSupport.launch(NewsDetailActivity.class).get();
        CircleProgress ring = detail.findViewById(R.id.mainTimer);
        read(detail, 10);
        // Ten seconds of reading brings the ring to at least 9.
        assertTrue(ring.getValue() >= 9);
        read(detail, 22);
        // After 32 seconds in all, the portal records 10 coins and the detail page shows "+10".
        TestSupport.await(() -> portal.coins(user.getUser_id()) == 10 && "+10".contentEquals(award(detail)));

        // The ring's float opens the task center, which launch() asserts.
        detail.findViewById(R.id.mainNews).performClick();
        TestSupport.launch(TaskActivity.class);
    }

    @Test
    public void readingWithoutSignInGivesNoCoins() {
        NewsActivity news = open("北京市").get();
        // 32 seconds of reading while signed out produce only a toast and leave the award text
        // empty.
        read(news, 32);
        assertEquals("未登录无法获得金币奖励", TestSupport.toast());
        assertEquals("", award(news).toString());
    }

    @Test
    public void hourlyReadingCapAsksForTheCaptcha() {
        User user = TaskRecorder.signIn("capped-" + System.nanoTime());
        // Lowers the hourly reading cap to one award.
        NewsApi.max(1);
        NewsActivity news = open("北京市").get();
        read(news, 32);
        TestSupport.await(() -> portal.coins(user.getUser_id()) == 10 && "+10".contentEquals(award(news)));
        // The first award stays under the cap, so no captcha dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
        read(news, 32);
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The captcha dialog's Captcha view contains the SeekBar used as its slider.
        SeekBar slider = TestSupport.find(TestSupport.find(dialog.getWindow().getDecorView(), Captcha.class).get(0), SeekBar.class).get(0);
        SeekBar.OnSeekBarChangeListener finger = shadowOf(slider).getOnSeekBarChangeListener();
        finger.onStartTrackingTouch(slider);
        // Moving the slider to its secondary progress between start and stop of tracking passes
        // the check and dismisses the dialog.
        slider.setProgress(slider.getSecondaryProgress());
        finger.onStopTrackingTouch(slider);
        assertFalse(dialog.isShowing());
    }
}
