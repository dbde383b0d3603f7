package com.evvotix.yoyo.module.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evvotix.yoyo.TestEnv;
import com.evvotix.yoyo.common.control.download.DownloadListener;
import com.evvotix.yoyo.common.control.download.DownloadManager2;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.b.TutorialDetailPresenter;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.c.TutorialDetailView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Rule
    public final TestEnv env = new TestEnv();

    @After
    public void releaseDownloads() {
        DownloadManager2.release();
    }

    /** The course screen as the presenter sees it: what it was shown, in order. */
    static final class ShownView implements TutorialDetailView {
        final List<String> calls = new ArrayList<>();
        JSONObject detail, submitted, error, feedback;
        int step = -1;

        public void showDetail(JSONObject result) { calls.add("detail"); detail = result; }
        public void showData(JSONObject data) { calls.add("data"); }
        public void showSubmitResult(JSONObject data) { calls.add("submitted"); submitted = data; }
        public void setStep(int i) { step = i; }
        public void showNetworkError() { calls.add("networkError"); }
        public void showLoading2() { calls.add("loading"); }
        public void dismissDialog() { calls.add("downloading"); }
        public void hideLoading() { calls.add("loaded"); }
        public void showError(JSONObject data) { calls.add("error"); error = data; }
        public void showFeedback(JSONObject data) { calls.add("feedback"); feedback = data; }
    }

    /** Records what the download manager reports. */
    static final class Downloads implements DownloadListener {
        String localPath, fileName;
        Exception error;
        long lastRead, total;
        boolean complete;

        public void onStart() { }
        public void onProgress(long bytesRead, long totalBytes) { lastRead = bytesRead; total = totalBytes; }
        public void onError(String path, String url, Exception e) { localPath = path; error = e; }
        public void onSuccess(String path, String url, String name) { localPath = path; fileName = name; }
        public void onComplete() { complete = true; }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void joiningACourseStoresTheMembershipAndAnotherCourseAsksFirst() throws Exception {
        TestEnv.signIn(env.backend, "13800000001", "123456");
        ShownView view = new ShownView();
        TutorialDetailPresenter presenter = new TutorialDetailPresenter(view);

        presenter.loadDetail(app(), "11");
        TestEnv.idleUntil(() -> view.detail != null);
        assertEquals("腹肌入门", view.detail.getString("title"));
        assertEquals(0, view.detail.getInt("join"));
        assertEquals(presenter.courseData, view.detail);

        presenter.submitAnswers(app(), "11", "course", "1", "0");
        TestEnv.idleUntil(() -> view.submitted != null);
        assertEquals(1, view.submitted.getInt("join"));

        // Already in course 11: joining 12 is answered -21 with the question to confirm.
        presenter.submitAnswers(app(), "12", "course", "1", "0");
        TestEnv.idleUntil(() -> view.error != null);
        assertEquals(-21, view.error.getInt("errno"));
        assertTrue(view.error.getString("errmsg").contains("腹肌入门"));

        view.submitted = null;
        presenter.submitAnswers(app(), "12", "course", "1", "1");
        TestEnv.idleUntil(() -> view.submitted != null);
        assertEquals("1", String.valueOf(env.backend.received("/Course/partCourse").get(2).body.get("is_confirm")));
        assertEquals(12, view.submitted.getInt("id"));
    }

    @Test
    public void leavingACourseReportsItAndTheDetailCachesForOffline() throws Exception {
        TestEnv.signIn(env.backend, "13800000001", "123456");
        ShownView view = new ShownView();
        TutorialDetailPresenter presenter = new TutorialDetailPresenter(view);
        presenter.submitAnswers(app(), "12", "course", "1", "0");
        TestEnv.idleUntil(() -> view.submitted != null);

        presenter.reportProgress(app(), "12", "course");
        TestEnv.idleUntil(() -> view.feedback != null);
        assertEquals(0, view.feedback.getInt("join"));

        presenter.loadDetail(app(), "12");
        TestEnv.idleUntil(() -> view.detail != null);
        env.backend.stop(); // offline: the cached detail shows, then the network error
        ShownView offline = new ShownView();
        new TutorialDetailPresenter(offline).loadDetail(app(), "12");
        TestEnv.idleUntil(() -> offline.calls.contains("networkError"));
        assertEquals("全身燃脂", offline.detail.getString("title"));
    }

    @Test
    public void theCoursePackDownloadsIntoTheCourseFolderAndUnzips() throws Exception {
        Downloads downloads = new Downloads();
        DownloadManager2.setListener(downloads);
        DownloadManager2.addTask(app(), "11", env.backend.baseUrl() + "/coursepack/11.zip");
        assertEquals(0, DownloadManager2.startAll());
        TestEnv.idleUntil(() -> downloads.complete);

        assertNull(downloads.error);
        assertEquals(DownloadManager2.tutorialDir + "11", downloads.localPath);
        assertEquals("11.zip", downloads.fileName);
        assertTrue(downloads.total > 0);
        assertEquals(downloads.total, downloads.lastRead);
        assertTrue(DownloadManager2.copyFile(downloads.localPath + "/" + downloads.fileName, DownloadManager2.tutorialDir) >= 0);
        File info = new File(DownloadManager2.tutorialDir + "11/info.json");
        JSONObject course = new JSONObject(new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8));
        assertEquals(2, course.getJSONArray("motions").length());
        assertEquals(6000, course.getInt("motions_elapsed"));
        assertTrue(new File(DownloadManager2.tutorialDir + "11/m101.wav").exists());
        assertTrue(new File(DownloadManager2.tutorialDir + "11/m102.mp4").length() > 0);
    }

    @Test
    public void thePlayerStepsThroughTheMotionsOfADownloadedCourse() throws Exception {
        Downloads downloads = new Downloads();
        DownloadManager2.setListener(downloads);
        DownloadManager2.addTask(app(), "11", env.backend.baseUrl() + "/coursepack/11.zip");
        DownloadManager2.startAll();
        TestEnv.idleUntil(() -> downloads.complete);
        DownloadManager2.copyFile(downloads.localPath + "/" + downloads.fileName, DownloadManager2.tutorialDir);
        JSONObject course = new JSONObject(new String(Files.readAllBytes(
                new File(DownloadManager2.tutorialDir + "11/info.json").toPath()), StandardCharsets.UTF_8));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // each pass: 1 s

        android.app.Activity screen = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.evvotix.yoyo.module.tutorial.videoPlayer.TutorialPlayer player =
                new com.evvotix.yoyo.module.tutorial.videoPlayer.TutorialPlayer(screen, null);
        screen.setContentView(player);
        List<Integer> started = new ArrayList<>();
        boolean[] finished = {false};
        player.setOnComboStart(started::add);
        player.setOnAllComboFinish(() -> finished[0] = true);
        player.loadTutorial(course);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(java.util.Arrays.asList(0), started);
        assertEquals("卷腹", player.getCurrentCombo().motionTitle);
        assertEquals(3, player.getCurrentCombo().count);
        assertEquals(2, player.getCurrentCombo().restTime);
        assertTrue(player.getmUrl().endsWith("tutorial/11/m101.mp4"));
        player.startMotion(); // the countdown's end, as the course screen calls it
        for (int i = 0; i < 4 && started.size() < 2; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        }
        assertEquals(java.util.Arrays.asList(0, 1), started);
        assertEquals("平板支撑", player.getCurrentCombo().motionTitle);
        assertTrue(player.getmUrl().endsWith("tutorial/11/m102.mp4"));
        assertFalse(finished[0]);
        player.release();
    }

    @Test
    public void aFailedDownloadIsReportedAsAnError() {
        Downloads downloads = new Downloads();
        DownloadManager2.setListener(downloads);
        DownloadManager2.addTask(app(), "99", env.backend.baseUrl() + "/coursepack/99.zip");
        DownloadManager2.startAll();
        TestEnv.idleUntil(() -> downloads.complete);

        assertTrue(downloads.error.getMessage().contains("404"));
        assertNull(downloads.fileName);
        assertFalse(new File(DownloadManager2.tutorialDir + "99/info.json").exists());
    }
}
