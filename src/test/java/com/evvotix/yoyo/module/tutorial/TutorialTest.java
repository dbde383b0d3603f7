/*
 * Robolectric tests of the course flow: the cards of a type, joining and quitting on the course
 * screen, downloading a course pack and training it in the video player, and a run course.
 * DownloadManager2 is also driven directly, with a listener that records what it reports. Screens
 * are opened from Intents through Robolectric.buildActivity. The env rule's backend answers their
 * requests and records them for received() checks, and TestEnv.idleUntil waits out each
 * asynchronous step. DownloadManager2's state, the DataSource mapping and the unpacked course
 * folder all outlive a test, so releaseDownloads() clears all three after each one.
 */
package com.evvotix.yoyo.module.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.mine.ACRecordTrain;
import com.evvotix.yoyo.module.tutorial.cardType.ACCardType;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;
import com.evvotix.yoyo.module.tutorial.videoPlayer.TutorialPlayer;
import com.wq.runlibrary.run.runin.RunInActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import android.app.Application;

import com.evvotix.yoyo.TestEnv;
import com.evvotix.yoyo.common.control.download.DownloadListener;
import com.evvotix.yoyo.common.control.download.DownloadManager2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
    public void releaseDownloads() throws Exception {
        // Both are static. A listener or task left in DownloadManager2, or a descriptor transform
        // left in DataSource, would otherwise act in the next test.
        DownloadManager2.release();
        DataSource.reset();
        // The course folder is the same for all tests: a course one test unpacked is gone for the next.
        File folder = new File(DownloadManager2.tutorialDir);
        if (folder.exists()) {
            // Files.walk lists a folder before its contents, so walking in reverse order deletes
            // each file before its folder; File.delete leaves a non-empty folder in place. The try
            // closes the stream and its directory handles.
            try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(folder.toPath())) {
                files.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }

    /** Records what the download manager reports. */
    static final class Downloads implements DownloadListener {
        /**
         * The callbacks write these fields, and the tests read them once complete is set. fileName
         * stays null when only onError is called, and the failing-download test checks this.
         */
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

    /** The course screen of a course, as a card opens it. */
    private static ACTutorialInfo openCourse(int id, int join) {
        // Opens the screen directly with the two extras, without going through a card.
        Intent intent = new Intent(app(), ACTutorialInfo.class).putExtra("courseId", id).putExtra("join", join);
        ACTutorialInfo screen = Robolectric.buildActivity(ACTutorialInfo.class, intent).setup().get();
        Button start = screen.findViewById(R.id.btn_start);
        // Waits until the start button has a label, taken here as the sign that the course has
        // loaded; each test reads or clicks that button next.
        TestEnv.idleUntil(() -> start.getText().length() > 0);
        return screen;
    }

    private static void confirm(Dialog dialog) {
        TestEnv.click(dialog.findViewById(R.id.positiveButton));
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void theCardsOfATypeListItsCoursesAndACardOpensItsCourse() throws Exception {
        TestEnv.signIn(env.backend, "13800000001", "123456");
        ACCardType screen = Robolectric.buildActivity(ACCardType.class,
                new Intent(app(), ACCardType.class).putExtra("type", "course").putExtra("title", "课程列表")).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // titles() reads only the children that are laid out and skips any without tv_title, so
        // the wait ends once both course cards are attached.
        TestEnv.idleUntil(() -> titles(list).size() == 2);

        assertEquals(Arrays.asList("腹肌入门", "全身燃脂"), titles(list));
        assertEquals("course", env.backend.received("/Course/getCourseByType").get(0).body.get("type"));
        // Child 1 is the second card, 全身燃脂, and the Intent it opens carries course id 12.
        TestEnv.click(list.getChildAt(1));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ACTutorialInfo.class.getName(), opened.getComponent().getClassName());
        assertEquals(12, opened.getIntExtra("courseId", 0));
    }

    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null) out.add(title.getText().toString());
        }
        return out;
    }

    @Test
    public void startingACourseJoinsItAndAnotherCourseAsksBeforeJoining() throws Exception {
        TestEnv.signIn(env.backend, "13800000001", "123456");
        ACTutorialInfo first = openCourse(11, 0);
        assertEquals("开始训练", ((Button) first.findViewById(R.id.btn_start)).getText().toString());
        // Not joined yet: the button offers to start, and the quit control, text_right, is hidden.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.text_right).getVisibility());

        TestEnv.click(first.findViewById(R.id.btn_start));
        TestEnv.idleUntil(() -> first.findViewById(R.id.text_right).getVisibility() == View.VISIBLE);
        // The first join goes out unconfirmed. String.valueOf copes with the body value being
        // either a number or text.
        assertEquals("0", String.valueOf(env.backend.received("/Course/partCourse").get(0).body.get("is_confirm")));

        // Already in course 11: starting course 12 asks first, with the server's question.
        ACTutorialInfo second = openCourse(12, 0);
        TestEnv.click(second.findViewById(R.id.btn_start));
        // The backend refuses an unconfirmed join of a second course with errno -21 and a question
        // that names the course already held, 腹肌入门. The test waits until a dialog shows that
        // question.
        TestEnv.idleUntil(() -> message(ShadowDialog.getLatestDialog()).contains("腹肌入门"));
        assertEquals(View.INVISIBLE, second.findViewById(R.id.text_right).getVisibility());
        confirm(ShadowDialog.getLatestDialog());
        TestEnv.idleUntil(() -> second.findViewById(R.id.text_right).getVisibility() == View.VISIBLE);
        // The partCourse requests so far are: 0, the join of course 11; 1, the refused ask for 12;
        // 2, the confirmed retry, so that one carries is_confirm 1.
        assertEquals("1", String.valueOf(env.backend.received("/Course/partCourse").get(2).body.get("is_confirm")));

        // Leaving it: the quit button reports it and the screen shows the course as not joined.
        TestEnv.click(second.findViewById(R.id.text_right));
        TestEnv.idleUntil(() -> second.findViewById(R.id.text_right).getVisibility() == View.INVISIBLE);
        assertEquals(1, env.backend.received("/Course/removeCourse").size());
        assertEquals("开始训练", ((Button) second.findViewById(R.id.btn_start)).getText().toString());
    }

    @Test
    public void aDownloadedCourseIsTrainedMotionByMotionAndSavedAsATrainingRecord() throws Exception {
        TestEnv.signIn(env.backend, "13800000001", "123456");
        // Each sound and each pass of a video lasts a second; the looped background music outlasts the workout.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        DataSource music = DataSource.toDataSource("raw@" + app().getResources().openRawResourceFd(R.raw.background_music).getStartOffset());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(source.equals(music) ? 600_000 : 1000, 0));
        ACTutorialInfo course = openCourse(11, 1);

        TestEnv.click(course.findViewById(R.id.btn_start));
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("下载视频会消耗流量")); // not on wifi: asks first
        confirm(ShadowDialog.getLatestDialog());
        // Waits through the download and unpacking until the player is started. peek leaves the
        // Intent queued for getNextStartedActivity below.
        TestEnv.idleUntil(() -> shadowOf(course).peekNextStartedActivity() != null);
        Intent play = shadowOf(course).getNextStartedActivity();
        assertEquals(ACVideoPlayer.class.getName(), play.getComponent().getClassName());
        // The pack's entries sit under the course id, so the player is pointed at tutorialDir/11/,
        // where m101.mp4 must have bytes.
        assertEquals(DownloadManager2.tutorialDir + "11/", play.getStringExtra("videoPath"));
        assertTrue(new File(DownloadManager2.tutorialDir + "11/m101.mp4").length() > 0);
        assertTrue(course.isFinishing());

        ACVideoPlayer player = Robolectric.buildActivity(ACVideoPlayer.class, play).setup().get();
        TutorialPlayer motions = player.findViewById(R.id.player);
        // "坚持一下" in the quit dialog goes on with the workout
        player.onBackPressed();
        TestEnv.click(ShadowDialog.getLatestDialog().findViewById(R.id.neutralButton));
        List<String> seen = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 30_000;
        // Steps the main looper 200 ms at a time, with a short real pause between steps. It stops
        // when the player starts the next screen or after 30 s of wall time. Each title is added
        // once, so seen keeps the order in which the motions first appeared.
        while (shadowOf(player).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            String title = motions.getCurrentCombo().motionTitle;
            if (!seen.contains(title)) seen.add(title);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("卷腹", "平板支撑"), seen);
        Intent record = shadowOf(player).getNextStartedActivity();
        assertEquals(ACRecordTrain.class.getName(), record.getComponent().getClassName());
        Map<String, Object> saved = env.backend.received("/Course/saveCourse").get(0).body;
        assertEquals("11", String.valueOf(saved.get("course_id")));
        // Two motions were seen, and the saved training reports motion_cnt 2 for course 11.
        assertEquals("2", String.valueOf(saved.get("motion_cnt")));
        assertTrue(player.isFinishing());

        // trained again and left during the rest after the first motion: the workout's clock stops with the screen
        ActivityController<ACVideoPlayer> again = Robolectric.buildActivity(ACVideoPlayer.class, play).setup();
        deadline = System.currentTimeMillis() + 30_000;
        // Plays until restCountDown is set, which is the rest after the first motion, and only
        // then finishes the screen and takes it through pause, stop and destroy.
        while (again.get().restCountDown == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        TutorialPlayer resting = again.get().findViewById(R.id.player);
        again.get().finish();
        again.pause().stop().destroy();
        int elapsed = resting.getCurrentEleapseTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three more seconds of looper time must leave the elapsed time read after destroy
        // unchanged.
        assertEquals(elapsed, resting.getCurrentEleapseTime());
    }

    @Test
    public void aCourseDownloadThatFailsSaysSoAndOffersTheStartButtonAgain() throws Exception {
        TestEnv.signIn(env.backend, "13800000001", "123456");
        ACTutorialInfo course = openCourse(11, 1);
        TestEnv.click(course.findViewById(R.id.btn_start));
        env.backend.stop(); // the network drops before the download starts
        confirm(ShadowDialog.getLatestDialog());
        // The start button showing again marks the failed download as handled.
        TestEnv.idleUntil(() -> course.findViewById(R.id.btn_start).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, course.findViewById(R.id.btn_start).getVisibility());
        assertEquals(View.GONE, course.findViewById(R.id.ll_progress).getVisibility());
        assertEquals(course.getString(R.string.net_offline), ShadowToast.getTextOfLatestToast());
        // peek rather than get, because nothing may have been started at all.
        assertNull(shadowOf(course).peekNextStartedActivity());
    }

    @Test
    public void aMotionsPageShowsTheMotionTheWorkoutIsAt() throws Exception {
        TestEnv.signIn(env.backend, "13800000001", "123456");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Downloads downloads = new Downloads();
        DownloadManager2.setListener(downloads);
        // Downloads course 11's pack outside the screens and waits for onComplete. The player
        // below reads tutorialDir + 11/, so copyFile must place the course there.
        DownloadManager2.addTask(app(), "11", env.backend.baseUrl() + "/coursepack/11.zip");
        DownloadManager2.startAll();
        TestEnv.idleUntil(() -> downloads.complete);
        DownloadManager2.copyFile(downloads.localPath + "/" + downloads.fileName, DownloadManager2.tutorialDir);
        ACVideoPlayer player = Robolectric.buildActivity(ACVideoPlayer.class, new Intent(app(), ACVideoPlayer.class)
                .putExtra("videoPath", DownloadManager2.tutorialDir + "11/")).setup().get();

        TestEnv.click(player.findViewById(R.id.ll_video_action));
        Intent opened = shadowOf(player).getNextStartedActivity();
        // The motions page opens for id 101, the first motion of course 11, which matches m101.mp4
        // in the workout test.
        assertEquals("101", opened.getStringExtra("id"));
        ACTutoruaIIntroduce page = Robolectric.buildActivity(ACTutoruaIIntroduce.class, opened).setup().get();
        TestEnv.idleUntil(() -> ((TextView) page.findViewById(R.id.tv_title)).getText().length() > 0);
        assertEquals("卷腹", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        player.finish();
    }

    @Test
    public void aRunCourseStartsTheRunOfItsKind() throws Exception {
        TestEnv.signIn(env.backend, "13800000001", "123456");
        ACTutorialInfo course = openCourse(22, 0);
        // A run course offers 开始跑步. Its click starts RunInActivity straight away, with the run
        // settings in run_config.
        assertEquals("开始跑步", ((Button) course.findViewById(R.id.btn_start)).getText().toString());

        TestEnv.click(course.findViewById(R.id.btn_start));
        Intent run = shadowOf(course).getNextStartedActivity();
        assertEquals(RunInActivity.class.getName(), run.getComponent().getClassName());
        assertTrue(run.hasExtra("run_config"));
    }

    @Test
    public void aFailedDownloadIsReportedAsAnError() {
        Downloads downloads = new Downloads();
        DownloadManager2.setListener(downloads);
        // The backend has no pack for course 99, so /coursepack/99.zip answers 404.
        DownloadManager2.addTask(app(), "99", env.backend.baseUrl() + "/coursepack/99.zip");
        DownloadManager2.startAll();
        TestEnv.idleUntil(() -> downloads.complete);

        // onComplete still arrives, which the wait above relies on. The error names the 404,
        // onSuccess is never called so fileName stays null, and nothing is unpacked.
        assertTrue(downloads.error.getMessage().contains("404"));
        assertNull(downloads.fileName);
        assertFalse(new File(DownloadManager2.tutorialDir + "99/info.json").exists());
    }
}
