/*
 * Controls the reading options: screen brightness, font size and typeface. Brightness is applied
 * to the activity window and stored in BaseApplication.prefs. Size and typeface are read from
 * prefs during setupViews, and later changes go to the attached ReaderController. The size buttons
 * step currentSize at most six either side of defaultSize. The font selectors tick a row through
 * selectFont and then send a typeface file name that depends on the selected language. callback is
 * set only between onAttach and onDetach.
 */
package com.evvavik.alqalam.fragments;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.base.ReaderController;
import com.evvavik.alqalam.app.BaseApplication;
import com.evvavik.alqalam.fragments.base.BaseFragment;

import nl.v.ImageView;
import nl.v.TextView;

public class ReadingSettingsFragment extends BaseFragment {
    //--------- Fields ---------

    TextView decreaseLabel;

    TextView increaseLabel;

    ImageView whiteIcon;

    ImageView blackIcon;

    ImageView grayIcon;

    /**
     * Font rows; selectFont shows the tick drawable on exactly one of them, because selectedFont
     * always holds one of the five codes.
     */
    TextView fontGoldenLotusView;

    TextView fontAraBayanView;

    TextView fontGizaView;

    TextView fontTahomaView;

    TextView fontUthmanView;

    SeekBar brightnessBar;

    public static final class FontChoice {
        protected FontChoice() {
        }

        ;
        /**
         * Codes stored in selectedFont; selectFont maps each recognised font file name to one of
         * them.
         */
        public static final int UTHMAN = 1;
        public static final int TAHOMA = 2;
        public static final int GIZA = 3;
        public static final int ARA_BAYAN = 4;
        public static final int GOLDEN_LOTUS = 5;
        private static final int[] VALUES = {UTHMAN, TAHOMA, GIZA, ARA_BAYAN, GOLDEN_LOTUS};
    }

    ReaderController callback;
    /**
     * The baseline size. The buttons only step currentSize while it is less than six away from
     * this value, and the labels show the difference from it.
     */
    private static int defaultSize = 20;
    private int currentSize = defaultSize;
    /**
     * The code for the ticked row; it stays unchanged when selectFont gets a name it does not
     * recognise.
     */
    private int selectedFont = FontChoice.GOLDEN_LOTUS;

    //---------------------------

    protected final void setupViews() {

        // Progress 0 to 100 stands for brightness 0.00 to 1.00; for example, a stored 0.45 gives
        // progress 45.
        brightnessBar.setMax(100);

        float screenBrightness = BaseApplication.prefs.getScreenBrightness().get();
        // Applying the stored value also writes that same value back to prefs.
        applyBrightness(screenBrightness);
        brightnessBar.setProgress((int) (screenBrightness * 100));

        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change applies and stores the new value. The setProgress call
                // above runs before this listener is attached, so setup does not fire it.
                applyBrightness((float) progress / 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Ticks the stored font and shows the stored size, without sending anything to callback.
        selectFont(BaseApplication.prefs.getFontName().get());
        updateSizeLabels(currentSize = BaseApplication.prefs.getFontSizeDp().get());
    }

    private void selectFont(String font) {
        // Matching ignores case. An unknown name leaves selectedFont as it was, so the earlier
        // tick is drawn again.
        if (font.equalsIgnoreCase("golden_lotus.ttf")) {
            this.selectedFont = FontChoice.GOLDEN_LOTUS;
        } else if (font.equalsIgnoreCase("UthmanN.otf")) {
            this.selectedFont = FontChoice.UTHMAN;
        } else if (font.equalsIgnoreCase("tahoma.ttf")) {
            this.selectedFont = FontChoice.TAHOMA;
        } else if (font.equalsIgnoreCase("giza_fivefive.ttf")) {
            this.selectedFont = FontChoice.GIZA;
        } else if (font.equalsIgnoreCase("AraAlBayan.otf")) {
            this.selectedFont = FontChoice.ARA_BAYAN;
        }

        // All five ticks are cleared first, so exactly one shows afterwards.
        fontUthmanView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        fontTahomaView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        fontGizaView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        fontAraBayanView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        fontGoldenLotusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        if (selectedFont == FontChoice.UTHMAN) {
            fontUthmanView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_selected_black, 0, 0, 0);
        } else if (selectedFont == FontChoice.TAHOMA) {
            fontTahomaView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_selected_black, 0, 0, 0);
        } else if (selectedFont == FontChoice.GIZA) {
            fontGizaView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_selected_black, 0, 0, 0);
        } else if (selectedFont == FontChoice.ARA_BAYAN) {
            fontAraBayanView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_selected_black, 0, 0, 0);
        } else if (selectedFont == FontChoice.GOLDEN_LOTUS) {
            fontGoldenLotusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_selected_black, 0, 0, 0);
        }
    }

    private void updateSizeLabels(int size) {
        // Worked case with defaultSize 20: size 17 gives "-3" and "+", size 23 gives "-" and "+3",
        // and size 20 gives a plain "-" and "+".
        if (defaultSize - size == 0) {
            decreaseLabel.setText("-");
            increaseLabel.setText("+");
        } else if (defaultSize - size > 0) { // diff is positive
            decreaseLabel.setText("-" + (defaultSize - size));
            increaseLabel.setText("+");
        } else if (defaultSize - size < 0) { // diff is negative
            decreaseLabel.setText("-");
            increaseLabel.setText("+" + (size - defaultSize));
        }
    }

    private void applyBrightness(float brightness) {
        // Needs an attached activity. The changed attributes must be set back on the window for
        // screenBrightness to take effect.
        WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
        layout.screenBrightness = brightness;
        getActivity().getWindow().setAttributes(layout);
        BaseApplication.prefs.getScreenBrightness().put(brightness);
    }

    //--------- Listeners ---------
    protected final void increaseSize() {
        // Worked case with defaultSize 20: at 25 the size steps to 26 and the update runs. At 26
        // the step is skipped, but 26-20=6 still passes the second check, so 26 is shown and sent
        // again.
        if (currentSize - defaultSize < 6) currentSize += 1;
        if (currentSize - defaultSize <= 6) {
            updateSizeLabels(currentSize);
            if (callback != null) {
                callback.setFontSize(currentSize);
            }
        }
    }

    protected final void decreaseSize() {
        // This lower bound mirrors increaseSize: at 14 there is no step, and 14 is shown and sent
        // again.
        if (defaultSize - currentSize < 6) currentSize -= 1;
        if (defaultSize - currentSize <= 6) {
            updateSizeLabels(currentSize);
            if (callback != null) {
                callback.setFontSize(currentSize);
            }
        }
    }

    public final void selectUthmanFont() {
        selectFont("UthmanN.otf");

        // For "en" the Uthman row sends a different typeface file; every other language, "fa"
        // included, gets UthmanN.otf.
        if (BaseApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("en")) {
            if (callback != null) {
                callback.setTypeface("Vollkorn-Regular.otf");
            }
        } else {
            if (callback != null) {
                callback.setTypeface("UthmanN.otf");
            }
        }
    }

    public final void selectTahomaFont() {
        selectFont("tahoma.ttf");

        // For the Tahoma row, "fa" sends IRNazli.ttf and any other language sends tahoma.ttf.
        if (BaseApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("fa")) {
            if (callback != null) {
                callback.setTypeface("IRNazli.ttf");
            }
        } else {
            if (callback != null) {
                callback.setTypeface("tahoma.ttf");
            }
        }
    }

    public final void selectGizaFont() {
        selectFont("giza_fivefive.ttf");

        // The language is read from prefs for each comparison and picks one of three file names:
        // one for "fa", one for "en" and the row's own file otherwise.
        if (BaseApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("fa")) {
            if (callback != null) {
                callback.setTypeface("IRYakout.ttf");
            }
        } else if (BaseApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("en")) {
            if (callback != null) {
                callback.setTypeface("GoudyStM.otf");
            }
        } else {
            if (callback != null) {
                callback.setTypeface("giza_fivefive.ttf");
            }
        }
    }

    public final void selectAraBayanFont() {
        selectFont("AraAlBayan.otf");

        if (BaseApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("fa")) {
            if (callback != null) {
                callback.setTypeface("IRMitra.ttf");
            }
        } else if (BaseApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("en")) {
            if (callback != null) {
                callback.setTypeface("Merriweather-Regular.ttf");
            }
        } else {
            if (callback != null) {
                callback.setTypeface("AraAlBayan.otf");
            }
        }
    }

    public final void selectGoldenLotusFont() {
        selectFont("golden_lotus.ttf");

        // The language is read on every call, so a language change alters what the next selection
        // sends, even though the ticked row stays the same.
        if (BaseApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("fa")) {
            if (callback != null) {
                callback.setTypeface("IRLotus.ttf");
            }
        }else if (BaseApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("en")) {
            callback.setTypeface("literata-regular.otf");
        } else {
            if (callback != null) {
                callback.setTypeface("golden_lotus.ttf");
            }
        }
    }
    //-----------------------------

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement ReaderController, or the cast throws ClassCastException.
        this.callback = (ReaderController) activity;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // After detaching, the null-checked calls send nothing, while labels and ticks still
        // update.
        callback = null;
    }
}
