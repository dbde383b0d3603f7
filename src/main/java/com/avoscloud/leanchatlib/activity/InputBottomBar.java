/*
 * Bottom input bar of the chat screen: a text field with emotion pages, a voice record button, and
 * an extra panel with photo, camera and location buttons. It sends nothing by itself. Each action
 * posts an EventBus event that carries the bar's view tag, which ChatFragment sets to the
 * conversation id, so subscribers can skip input meant for other conversations. initViews inflates
 * the layout and wires one small static listener to each control. showKeyboardInput and
 * showVoiceInput then swap which controls are visible, and setRecordMode resizes the record area.
 */
package com.avoscloud.leanchatlib.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avoscloud.leanchatlib.R;
import com.avoscloud.leanchatlib.adapter.ChatEmotionPagerAdapter;
import com.avoscloud.leanchatlib.adapter.EmotionGridAdapter;
import com.avoscloud.leanchatlib.controller.EmotionHelper;
import com.avoscloud.leanchatlib.event.AudioInputEvent;
import com.avoscloud.leanchatlib.event.ImageTypeEvent;
import com.avoscloud.leanchatlib.event.InputBottomBarEvent;
import com.avoscloud.leanchatlib.event.InputTextEvent;
import com.avoscloud.leanchatlib.event.LocationClickEvent;
import com.avoscloud.leanchatlib.utils.PathUtils;
import com.avoscloud.leanchatlib.utils.SoftInputUtils;
import com.avoscloud.leanchatlib.view.EmotionEditText;
import com.avoscloud.leanchatlib.view.RecordButton;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class InputBottomBar extends LinearLayout {

    private final int maxLength = 1000;

    /**
     * Attached to the edit text in initViews; the IME send action sends the typed text.
     */
    private TextView.OnEditorActionListener editorActionListener = new InputEditorActionListener(this);

    private View attachButton;
    private View cameraButton;
    EmotionEditText inputEditText;
    View emotionButton;
    private View sendButton;
    private View voiceToggleButton;
    View extraPanel;
    View emotionToggleButton;
    private ViewPager emotionPager;
    private RecordButton recordButton;
    View moreButton;
    private View locationButton;
    private View keyboardButton;
    private View photoButton;

    public InputBottomBar(Context context) {
        super(context);
        // Both constructors build the children, so the bar works when created in code and when
        // inflated from XML.
        initViews(context);
    }

    public InputBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void hideExtraPanel() {
        extraPanel.setVisibility(GONE);
    }


    private void initViews(Context context) {
        // The layout is inflated into this LinearLayout itself, so each findViewById below
        // searches the bar's own tree.
        inflate(context, R.layout.input_bottom_bar, this);
        attachButton = findViewById(R.id.input_bar_attach);
        cameraButton = findViewById(R.id.input_bar_camera);
        inputEditText = (EmotionEditText) findViewById(R.id.input_bar_edit_text);
        emotionButton = findViewById(R.id.input_bar_emotion);
        sendButton = findViewById(R.id.input_bar_send);
        voiceToggleButton = findViewById(R.id.input_bar_voice_toggle);
        extraPanel = findViewById(R.id.input_bar_extra_panel);
        emotionToggleButton = findViewById(R.id.input_bar_emotion_toggle);
        emotionPager = (ViewPager) findViewById(R.id.input_bar_emotion_pager);
        recordButton = (RecordButton) findViewById(R.id.input_bar_record);
        moreButton = findViewById(R.id.input_bar_more);
        locationButton = findViewById(R.id.input_bar_location);
        keyboardButton = findViewById(R.id.input_bar_keyboard);
        photoButton = findViewById(R.id.input_bar_photo);

        // These helpers run only after every view is found, because they use inputEditText,
        // emotionPager and recordButton.
        addTextWatcher();
        initEmotionPages();
        initRecordButton();

        attachButton.setOnClickListener(new AttachButtonClickListener(this));
        cameraButton.setOnClickListener(new CameraButtonClickListener(this));
        inputEditText.setOnClickListener(new InputTextClickListener(this));
        inputEditText.setOnEditorActionListener(editorActionListener);
        voiceToggleButton.setOnClickListener(new VoiceToggleClickListener(this));
        sendButton.setOnClickListener(new SendButtonClickListener(this));
        emotionButton.setOnClickListener(new EmotionButtonClickListener(this));
        photoButton.setOnClickListener(new PhotoButtonClickListener(this));
        locationButton.setOnClickListener(new LocationButtonClickListener(this));
        keyboardButton.setOnClickListener(new KeyboardButtonClickListener(this));
    }

    private void initEmotionPages() {
        List<View> pages = new ArrayList<>();
        // One grid page for each group in EmotionHelper.emotionPages: 4 groups give 4 pages.
        for (int i = 0; i < EmotionHelper.emotionPages.size(); i++) {
            pages.add(createEmotionGrid(i));
        }
        ChatEmotionPagerAdapter pagerAdapter = new ChatEmotionPagerAdapter(pages);
        // Up to 3 pages on each side of the current one stay built, so swiping between nearby
        // pages does not rebuild their grids.
        emotionPager.setOffscreenPageLimit(3);
        emotionPager.setAdapter(pagerAdapter);
    }

    private View createEmotionGrid(int pageNumber) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View gridRoot = inflater.inflate(R.layout.emotion_grid, null, false);

        GridView emotionGrid = (GridView) gridRoot.findViewById(R.id.emotion_grid_view);
        EmotionGridAdapter adapter = new EmotionGridAdapter(getContext());
        // Each page gets its own adapter over one emotion group, and every grid inserts into the
        // same text field through EmotionItemClickListener.
        adapter.setEmotions(EmotionHelper.emotionPages.get(pageNumber));
        emotionGrid.setAdapter(adapter);

        emotionGrid.setOnItemClickListener(new EmotionItemClickListener(this));
        return emotionGrid;
    }

    private void initRecordButton() {
        // Recordings are saved under the record path, and VoiceRecordListener posts each finished
        // one.
        recordButton.setSavePath(PathUtils.getRecordPath());
        recordButton.setRecordEventListener(new VoiceRecordListener(this));
    }

    final void showKeyboardInput() {
        inputEditText.setVisibility(VISIBLE);
        recordButton.setVisibility(GONE);
        // In keyboard mode the send button shows only if text is already in the field; after that,
        // InputTextWatcher switches it as the text changes.
        sendButton.setVisibility(inputEditText.getText().length() > 0 ? VISIBLE : GONE);
        emotionButton.setVisibility(VISIBLE);
        voiceToggleButton.setVisibility(GONE);
        extraPanel.setVisibility(GONE);
        // The field takes focus before the soft keyboard is requested, so the keyboard is attached
        // to it.
        inputEditText.requestFocus();
        SoftInputUtils.showSoftInput(getContext(), inputEditText);
    }

    public void showVoiceInput() {
        inputEditText.setVisibility(GONE);
        recordButton.setVisibility(VISIBLE);
        sendButton.setVisibility(GONE);
        emotionButton.setVisibility(GONE);
        voiceToggleButton.setVisibility(VISIBLE);
        extraPanel.setVisibility(GONE);
        // Voice mode also closes the extra panel and hides the keyboard, leaving only the record
        // button and the toggle back.
        SoftInputUtils.hideSoftInput(getContext(), inputEditText);
    }

    private void addTextWatcher() {
        inputEditText.addTextChangedListener(new InputTextWatcher(this));
    }

    public void setRecordMode(boolean isRecordMode) {
        if (null != recordButton) {
            // The null check lets the call come before initViews has set recordButton.
            recordButton.setRecordMode(isRecordMode);
            // In record mode the button container grows to a third of the screen width
            ViewGroup group = (ViewGroup) findViewById(R.id.record_button_container);
            LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) group.getLayoutParams());
            // With a 1080-pixel-wide screen at density 3, record mode gives a height of 360, a
            // width of 360 + 15 = 375 and margins of 37. Normal mode gives a height of 40 dp = 120
            // and full width; MATCH_PARENT is -1, and -1 / 10 is 0, so the margins become 0.
            params.height = isRecordMode ?
                    getContext().getResources().getDisplayMetrics().widthPixels / 3 : dpToPx(40);
            params.width = isRecordMode ? params.height + dpToPx(5) : ViewGroup.LayoutParams.MATCH_PARENT;
            params.topMargin = params.width / 10;
            params.bottomMargin = params.width / 10;
            group.setLayoutParams(params);
        }

        // Leaving record mode shows the text area again but does not call showKeyboardInput, so
        // the other controls keep their current visibility.
        findViewById(R.id.input_bar_text_area).setVisibility(isRecordMode ? GONE : VISIBLE);
        if (isRecordMode) {
            showVoiceInput();
            // Record mode also clears the bar's background.
            findViewById(R.id.input_bar_background).setBackgroundDrawable(null);
        }
    }

    public int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, and
        // 7.5 + 0.5 gives 8.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /** Sends the typed text, tagged with the conversation id, and clears the field. */
    final void sendText() {
        String text = inputEditText.getText().toString();
        // Empty text is posted as well; ChatFragment drops it.
        EventBus.getDefault().post(new InputTextEvent(text, getTag()));
        // Clearing the field fires InputTextWatcher, which hides the send button and shows the
        // more button again.
        inputEditText.setText("");
    }

    static class SendButtonClickListener implements OnClickListener {
        private final InputBottomBar bar;

        SendButtonClickListener(InputBottomBar bar) {
            this.bar = bar;
        }

        @Override
        public void onClick(View v) {
            bar.sendText();
        }
    }

    static class InputEditorActionListener implements TextView.OnEditorActionListener {
        private final InputBottomBar bar;

        InputEditorActionListener(InputBottomBar bar) {
            this.bar = bar;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the send action is consumed; returning false leaves any other action to its
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                bar.sendText();
                return true;
            }
            return false;
        }
    }

    /** The send button shows while there is text; otherwise the more button does. */
    static class InputTextWatcher implements TextWatcher {
        private final InputBottomBar bar;

        InputTextWatcher(InputBottomBar bar) {
            this.bar = bar;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean hasText = s.length() > 0;
            bar.sendButton.setVisibility(hasText ? VISIBLE : GONE);
            bar.moreButton.setVisibility(hasText ? GONE : VISIBLE);
        }
    }

    /** Opens or closes the panel with the photo, camera and location buttons. */
    static class AttachButtonClickListener implements OnClickListener {
        private final InputBottomBar bar;

        AttachButtonClickListener(InputBottomBar bar) {
            this.bar = bar;
        }

        @Override
        public void onClick(View v) {
            // The panel counts as showing attachments only when it is visible and the emotion
            // pager is not; then a click closes it. If emotions were showing, the click switches
            // the panel to attachments.
            boolean open = bar.extraPanel.getVisibility() == VISIBLE && bar.emotionPager.getVisibility() != VISIBLE;
            bar.extraPanel.setVisibility(open ? GONE : VISIBLE);
            bar.emotionPager.setVisibility(GONE);
            SoftInputUtils.hideSoftInput(bar.getContext(), bar.inputEditText);
        }
    }

    /** Opens or closes the panel with the emotion pages. */
    static class EmotionButtonClickListener implements OnClickListener {
        private final InputBottomBar bar;

        EmotionButtonClickListener(InputBottomBar bar) {
            this.bar = bar;
        }

        @Override
        public void onClick(View v) {
            // When the panel shows attachments, a click switches it to emotions; a second click
            // closes both the panel and the pager.
            boolean open = bar.extraPanel.getVisibility() == VISIBLE && bar.emotionPager.getVisibility() == VISIBLE;
            bar.extraPanel.setVisibility(open ? GONE : VISIBLE);
            bar.emotionPager.setVisibility(open ? GONE : VISIBLE);
            SoftInputUtils.hideSoftInput(bar.getContext(), bar.inputEditText);
        }
    }

    /** Inserts the clicked emotion at the cursor. */
    static class EmotionItemClickListener implements AdapterView.OnItemClickListener {
        private final InputBottomBar bar;

        EmotionItemClickListener(InputBottomBar bar) {
            this.bar = bar;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String emotion = (String) parent.getAdapter().getItem(position);
            // getSelectionStart is -1 when the field has no cursor, so the emotion is then
            // inserted at the start.
            int start = Math.max(bar.inputEditText.getSelectionStart(), 0);
            bar.inputEditText.getText().insert(start, emotion);
        }
    }

    static class InputTextClickListener implements OnClickListener {
        private final InputBottomBar bar;

        InputTextClickListener(InputBottomBar bar) {
            this.bar = bar;
        }

        @Override
        public void onClick(View v) {
            bar.showKeyboardInput();
        }
    }

    static class KeyboardButtonClickListener implements OnClickListener {
        private final InputBottomBar bar;

        KeyboardButtonClickListener(InputBottomBar bar) {
            this.bar = bar;
        }

        @Override
        public void onClick(View v) {
            bar.showKeyboardInput();
        }
    }

    /** Switches between the text field and the record button. */
    static class VoiceToggleClickListener implements OnClickListener {
        private final InputBottomBar bar;

        VoiceToggleClickListener(InputBottomBar bar) {
            this.bar = bar;
        }

        @Override
        public void onClick(View v) {
            // The mode is read from the record button's visibility, so the toggle always leads to
            // the other mode.
            if (bar.recordButton.getVisibility() == VISIBLE) {
                bar.showKeyboardInput();
            } else {
                bar.showVoiceInput();
            }
        }
    }

    static class PhotoButtonClickListener implements OnClickListener {
        private final InputBottomBar bar;

        PhotoButtonClickListener(InputBottomBar bar) {
            this.bar = bar;
        }

        @Override
        public void onClick(View v) {
            // ChatFragment's ImageTypeEvent handler chooses the picker or the camera by this
            // action value.
            EventBus.getDefault().post(new ImageTypeEvent(InputBottomBarEvent.ACTION_PICK_IMAGE, bar.getTag()));
        }
    }

    static class CameraButtonClickListener implements OnClickListener {
        private final InputBottomBar bar;

        CameraButtonClickListener(InputBottomBar bar) {
            this.bar = bar;
        }

        @Override
        public void onClick(View v) {
            EventBus.getDefault().post(new ImageTypeEvent(InputBottomBarEvent.ACTION_TAKE_PHOTO, bar.getTag()));
        }
    }

    static class LocationButtonClickListener implements OnClickListener {
        private final InputBottomBar bar;

        LocationButtonClickListener(InputBottomBar bar) {
            this.bar = bar;
        }

        @Override
        public void onClick(View v) {
            EventBus.getDefault().post(new LocationClickEvent(bar.getTag()));
        }
    }

    /** Sends a finished recording, tagged with the conversation id. */
    static class VoiceRecordListener implements RecordButton.RecordEventListener {
        private final InputBottomBar bar;

        VoiceRecordListener(InputBottomBar bar) {
            this.bar = bar;
        }

        @Override
        public void onFinishedRecord(String audioPath, int seconds) {
            // The recording's length in seconds travels with its file path.
            EventBus.getDefault().post(new AudioInputEvent(audioPath, seconds, bar.getTag()));
        }

        /**
         * Nothing happens when recording starts; only finished recordings produce an event.
         */
        @Override
        public void onStartRecord() {
        }
    }
}
