/*
 * Drives a FunPatternView found under R.id.pattern in a given layout. It either creates a new
 * unlock pattern, which must be entered twice, or checks input against the pattern stored through
 * PrefUtil as a serialized string. initCreatePattern or initCheckPattern reads the vibration
 * setting and installs a view listener that reports to the caller's listener. On approval the
 * accepted pattern is kept in lastEnteredPattern, which savePassword() later persists. The other
 * public methods forward layout, path display and animation settings to the same view.
 */
package com.telsavan.applocker.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.telsavan.applocker.R;
import com.telsavan.applocker.ui.view.funpatternview.FunPatternView;
import com.telsavan.applocker.ui.view.funpatternview.FunPatternView.Pattern;

public class PasswordManager {
    private boolean enabled = true;
    private FunPatternView patternView;
    /**
     * Set only when a create or check flow approves a pattern; null until then.
     */
    private FunPatternView.Pattern lastEnteredPattern;
    private View patternContainer;
    private int orientation = 0;

    /**
     * Callbacks for checking input against the stored pattern. INVALID_PASS means a mismatch or no
     * restored pattern, and INVALID_PASS_LENGTH comes from the view's input error.
     */
    public interface CheckPatternListener {
        public void onPatternApproved(PasswordManager provider);

        public void onInputStarted(PasswordManager provider);

        public void onError(PasswordManager provider, ErrorCode code);

    }

    /**
     * Callbacks for the two-entry create flow: onFirstPatternReceived after the first entry, then
     * onPatternApproved or onError after the second.
     */
    public interface CreatePatternListener {
        public void onFirstPatternReceived(PasswordManager provider);

        public void onPatternApproved(PasswordManager provider);

        public void onInputStarted(PasswordManager provider);

        public void onError(PasswordManager provider, ErrorCode code);

    }

    public enum ErrorCode {
        INVALID_PASS_LENGTH, INVALID_PASS
    }

    /**
     * Throws IllegalStateException at once if the layout lacks R.id.pattern.
     */
    public PasswordManager(View parentLayout) {
        patternContainer = parentLayout;
        patternView = getLockPatternViewCustom(parentLayout);
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;

        // Only 0 and 1 change the padding, and 1 chooses the _land dimensions; any other value is
        // stored but leaves the view's padding as it was.
        switch (orientation) {
            case 0:
                patternView.setPadding(patternView.getContext().getResources().getDimensionPixelSize(R.dimen.fun_pattern_padding));
                patternView.setPaddingTop(patternView.getContext().getResources().getDimensionPixelSize(R.dimen.fun_pattern_padding_top));
                patternView.requestLayout();
                break;
            case 1:
                patternView.setPadding(patternView.getContext().getResources().getDimensionPixelSize(R.dimen.fun_pattern_padding_land));
                patternView.setPaddingTop(patternView.getContext().getResources().getDimensionPixelSize(R.dimen.fun_pattern_padding_land_top));
                patternView.requestLayout();
                break;

        }


    }

    private boolean savePassword(FunPatternView.Pattern pattern) {
        savePassw(pattern.serializeToString());
        return true;
    }

    private void savePassw(String strPass) {
        PrefUtil.saveString(R.string.pref_category_main, R.string.pref_key_password, strPass);
    }


    private void handleCheckPattern(final CheckPatternListener listener) {
        // The view is looked up again from the container each time a flow starts.
        patternView = getLockPatternViewCustom(patternContainer);
        patternView.setListener(new FunPatternView.FunPatternListener() {

            @Override
            public void onPatternInput(FunPatternView.Pattern pattern) {
                // The stored pattern is re-read on every entry, so a pattern saved or deleted in
                // the meantime applies to the next attempt.
                Pattern savedPattern = restorePattern();
                if (savedPattern != null && savedPattern.equals(pattern)) {
                    lastEnteredPattern = pattern;
                    listener.onPatternApproved(PasswordManager.this);
                } else {
                    listener.onError(PasswordManager.this, ErrorCode.INVALID_PASS);
                }
            }

            @Override
            public void onInputStart() {
                listener.onInputStarted(PasswordManager.this);

            }

            @Override
            public void onInputError(int size) {
                listener.onError(PasswordManager.this, ErrorCode.INVALID_PASS_LENGTH);

            }
        });
    }

    public void clearAll() {
        clearPattern();
    }

    public void clearPattern() {
        if (patternView != null) patternView.resetPattern();
    }


    private void checkVibroMuted() {
        if (patternView != null) {
            Context cntx = patternView.getContext();
            SharedPreferences sp = PrefUtil.getDefaultSharedPreferencesInMultiProcess(cntx);
            String key = cntx.getString(R.string.vibro_mute_key);
            String def = cntx.getString(R.string.def_vibrokey);
            String mute = sp.getString(key, def);
            // The preference holds the vibration level as a string; it must parse as a decimal
            // integer, or Integer.valueOf throws NumberFormatException.
            patternView.setVibroLevel(FunPatternView.VibroLevel.fromInt(Integer.valueOf(mute)));
        }
    }

    public void initCreatePattern(CreatePatternListener listener) {
        checkVibroMuted();
        handleCreatePattern(listener);
    }

    public void initCheckPattern(CheckPatternListener listener) {
        checkVibroMuted();
        handleCheckPattern(listener);
    }

    public void setPatternSize(int size) {
        patternView.setPatternSize(size, size);
    }

    public void setHidePath(boolean flag){
        patternView.setHideConnectors(flag);
    }

    private void handleCreatePattern(final CreatePatternListener listener) {
        patternView = getLockPatternViewCustom(patternContainer);
        patternView.setListener(new FunPatternView.FunPatternListener() {

            // counter counts entries in the current round: 0 means the next entry is the first,
            // and 1 means it is the confirmation.
            int counter = 0;
            Pattern first;

            @Override
            public void onPatternInput(Pattern pattern) {
                // After a confirmation attempt counter is 2, so the next entry starts a new round.
                // For example, entries A, B, C give onFirstPatternReceived, then onError for B,
                // then onFirstPatternReceived again with C as the new first pattern.
                if (counter > 1) {
                    counter = 0;
                }

                if (counter == 0) {
                    first = pattern;
                    listener.onFirstPatternReceived(PasswordManager.this);
                } else {
                    if (first.equals(pattern)) {
                        lastEnteredPattern = first;
                        listener.onPatternApproved(PasswordManager.this);
                    } else {
                        listener.onError(PasswordManager.this, ErrorCode.INVALID_PASS);
                    }
                }
                counter++;
            }

            @Override
            public void onInputStart() {
                if (counter > 1) {
                    counter = 0;
                }
                listener.onInputStarted(PasswordManager.this);

            }

            @Override
            public void onInputError(int size) {
                // A too-short entry discards any first pattern, so the user starts over from the
                // first entry.
                counter = 0;
                if(listener != null)
                    listener.onError(PasswordManager.this, ErrorCode.INVALID_PASS_LENGTH);
            }
        });

    }

    private FunPatternView getLockPatternViewCustom(View parentView) {
        FunPatternView patternView = (FunPatternView) parentView.findViewById(R.id.pattern);
        if (patternView == null) {
            throw new IllegalStateException("View must contain the component com.android.internal.widget.LockPatternViewCustom with id R.id.pattern");
        }
        return patternView;
    }

    /**
     * Must follow an onPatternApproved callback; before that lastEnteredPattern is null and
     * serializing it fails.
     */
    public void savePassword() {
        savePassword(lastEnteredPattern);
    }

    private FunPatternView.Pattern restorePattern() {
        String passw = PrefUtil.getString(R.string.pref_category_main, R.string.pref_key_password);
        return FunPatternView.Pattern.parse(passw);

    }

    public void showWrong() {
        patternView.animateWrongInput();
    }

    public void deletePassword() {
        // Stores null under the password key in place of the serialized pattern.
        PrefUtil.saveString(R.string.pref_category_main, R.string.pref_key_password, null);
    }

    public void setIconView(View v) {
        patternView.setAnimateEnlargeView(v);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        patternView.setEnabled(enabled);
    }
}
