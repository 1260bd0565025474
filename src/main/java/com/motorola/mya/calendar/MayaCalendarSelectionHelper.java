/*
 * Finds a postal address and a phone number in free text by walking it with the platform
 * TextClassifier. The constructor builds a locale list with the network country first, plus a
 * helper that starts on the first character. analyze then repeatedly expands the current selection
 * into an entity and classifies it. It keeps the highest-scoring address and phone that validate
 * against the primary locale, then moves the selection past the entity. Values valid only for the
 * default locale are kept as fallbacks, and a regex scan supplies a phone number if none
 * validated. getAddress and getPhoneNumber return null until analyze has run.
 */
package com.motorola.mya.calendar;

import android.content.Context;
import android.os.LocaleList;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.textclassifier.TextClassification;
import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.view.textclassifier.TextSelection;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;

public class MayaCalendarSelectionHelper {
    private static final String TAG = "MayaCalendarSelectionHelper";

    private Context mContext;
    private TextClassifier mTextClassifier;
    private TextClassificationHelper mTextClassificationHelper;
    private String mText;
    private Locale mDefLocale;
    private Locale mNetLocale;
    private boolean mIsCurrentDefLocale;
    private LocaleList mLocales;
    private String mAddress;
    private String mPhoneNumber;

    public MayaCalendarSelectionHelper(Context context, @NonNull String text) {
        mContext = context;
        mText = text;
        TextClassificationManager tcm =
                mContext.getSystemService(TextClassificationManager.class);
        if (tcm != null) {
            mTextClassifier = tcm.getTextClassifier();
        } else {
            mTextClassifier = TextClassifier.NO_OP;
        }

        mDefLocale = Locale.getDefault();
        if (MayaCalendarUtils.CALENDAR_DEBUG)  Log.d(TAG, "Default Locale " + mDefLocale);

        // Network country locale comes first, followed by the default locale.
        TelephonyManager tm = (TelephonyManager)
                mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String networkCountryIso = tm.getNetworkCountryIso();
        if(!TextUtils.isEmpty(networkCountryIso)) {
            // A country-only locale; phone validation and address matching compare results against
            // its country code.
            mNetLocale = new Locale("", networkCountryIso);
            if (MayaCalendarUtils.CALENDAR_DEBUG) Log.d(TAG, "Locale from network country iso " + networkCountryIso);
            mLocales = new LocaleList(mNetLocale, mDefLocale);
        } else {
            mLocales = new LocaleList(mDefLocale);
        }

        // True when the primary locale is the default one, as when there is no network country.
        // The default-locale fallback checks are then skipped because they would only repeat the
        // primary check.
        mIsCurrentDefLocale = mDefLocale.equals(mLocales.get(0));

        // The first selection covers only character 0; suggestSelection widens it to the entity
        // around it.
        mTextClassificationHelper = new TextClassificationHelper(mTextClassifier, mText,
                0, 1, mLocales);
    }

    public void analyze(){

        if (MayaCalendarUtils.CALENDAR_DEBUG) Log.d(TAG, "analyze begin " + mText);
        SelectionResult result;
        float confAddr, confPhone;
        // A candidate must score strictly higher than the best so far, and fallback hits raise
        // these too. For example, a fallback at 0.7 blocks a later primary-locale match at 0.6.
        float maxConfAddr = 0;
        float maxConfPhone = 0;
        String fallbackAddress = null;
        String fallbackPhoneNumber = null;

        // Each round expands the current selection into an entity, scores it, then moves past it.
        // The loop ends when there is no result or the entity ends within two characters of the
        // text end. With length 50 and mEnd 48, 48 + 2 >= 50, so it stops once that entity is
        // scored.
        do {
            result = mTextClassificationHelper.suggestSelection();
            if (result == null) {
                break;
            }

            if (result.mClassification != null) {
                confAddr = result.mClassification.getConfidenceScore(TextClassifier.TYPE_ADDRESS);
                confPhone = result.mClassification.getConfidenceScore(TextClassifier.TYPE_PHONE);
                String textContent = result.mClassification.getText();

                if (confAddr > maxConfAddr) {
                    // An address counts only if geocoding it in the primary locale returns a match
                    // with the same country; otherwise the default locale is tried and any hit
                    // becomes the fallback.
                    String address = MayaCalendarUtils.formatAddress(
                            mContext, textContent, mLocales.get(0));
                    if (address != null) {
                        mAddress = address;
                        maxConfAddr = confAddr;
                    } else if (!mIsCurrentDefLocale) {
                        address = MayaCalendarUtils.formatAddress(
                                mContext, textContent, mDefLocale);
                        if (address != null) {
                            fallbackAddress = address;
                            maxConfAddr = confAddr;
                        }
                    }
                }

                if (confPhone > maxConfPhone) {
                    // The phone check mirrors the address check: primary-locale validity sets the
                    // result, and default-locale validity only sets the fallback.
                    if (MayaCalendarUtils.isValidPhoneNumber(textContent, mLocales.get(0))) {
                        mPhoneNumber = textContent;
                        maxConfPhone = confPhone;
                    } else if (!mIsCurrentDefLocale && MayaCalendarUtils.isValidPhoneNumber(
                            textContent, mDefLocale)) {
                        fallbackPhoneNumber = textContent;
                        maxConfPhone = confPhone;
                    }
                }
            }

            if (result.mEnd + 2 >= mText.length()) {
                break;
            }

            // The next round starts from a single character one past the entity, so one character
            // is skipped. An entity ending at 10 gives a selection of 11 to 12.
            mTextClassificationHelper.reset(
                    mTextClassifier, mText, result.mEnd + 1, result.mEnd + 2, mLocales);
        } while (true);

        // Fall back to regex extraction when the classifier found no valid number.

        if (mPhoneNumber == null) {
            // A classifier fallback number wins over the regex scan, which runs only when no
            // classified span validated in either locale.
            mPhoneNumber = (fallbackPhoneNumber != null) ?
                    fallbackPhoneNumber : extractPhoneNumber(mText);
        }

        // Addresses have no regex fallback, so mAddress stays null if neither locale produced a
        // geocoded match.
        if (mAddress == null) {
            mAddress = fallbackAddress;
        }

        if (MayaCalendarUtils.CALENDAR_DEBUG)Log.d(TAG, "analyze end ");
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * Scans Patterns.PHONE matches in order and returns the first one valid in the primary locale
     * at once. Otherwise it returns the first match valid only in the default locale, and null if
     * there is none.
     */
    private String extractPhoneNumber(@NonNull String text) {
        String validNumber = null;
        String fallbackNumber = null;
        Matcher m =  Patterns.PHONE.matcher(text);
        while(m.find()) {
            String num = text.substring(m.start(0), m.end(0));
            if (MayaCalendarUtils.CALENDAR_DEBUG) Log.d(TAG, "verify extracted number " + num);
            boolean isValid = false;

            if (MayaCalendarUtils.isValidPhoneNumber(num, mLocales.get(0))) {
                isValid = true;
                validNumber = num;
            } else if (fallbackNumber == null && !mIsCurrentDefLocale &&
                    MayaCalendarUtils.isValidPhoneNumber(num, mDefLocale)) {
                fallbackNumber = num;
            }

            if (isValid) {
                break;
            }
        }
        return validNumber != null ? validNumber : fallbackNumber;
    }

    /**
     * One classifier round: the selection bounds in full-text indexes and the classification of
     * that span, which analyze checks for null.
     */
    private static final class SelectionResult {
        private final int mStart;
        private final int mEnd;
        private final TextClassification mClassification;

        SelectionResult(int start, int end, TextClassification classification) {
            mStart = start;
            mEnd = end;
            mClassification = classification;
        }

        @Override
        public String toString() {
            return "start " + mStart + ", end " + mEnd + ", classification " + mClassification;
        }
    }

    /**
     * Wraps TextClassifier calls so they see at most TRIM_DELTA characters on each side of the
     * selection. It also caches the last classification by text, bounds and locales.
     */
    private static final class TextClassificationHelper {
        private static final int TRIM_DELTA = 120; // characters

        private TextClassifier mTextClassifier;
        private String mText;
        private int mSelectionStart;
        private int mSelectionEnd;
        private LocaleList mLocales;

        private int mTrimStart;
        private CharSequence mTrimmedText;
        private int mRelativeStart;
        private int mRelativeEnd;

        private CharSequence mLastClassificationText;
        private int mLastClassificationSelectionStart;
        private int mLastClassificationSelectionEnd;
        private LocaleList mLastClassificationLocales;
        private SelectionResult mLastClassificationResult;

        TextClassificationHelper(TextClassifier textClassifier, CharSequence text, int selectionStart,
                                 int selectionEnd, LocaleList locales) {
            reset(textClassifier, text, selectionStart, selectionEnd, locales);
        }

        public void reset(TextClassifier tc, CharSequence text, int start, int end,
                          LocaleList locales) {
            mTextClassifier = tc;
            mText = text.toString();
            // Clearing the cached text forces the next classifyText call to run the classifier
            // again, even when the bounds are unchanged.
            mLastClassificationText = null; // invalidate.
            mSelectionStart = start;
            mSelectionEnd = end;
            mLocales = locales;
        }

        /**
         * Reuses the last result when text, bounds and locales all match the previous call;
         * otherwise it trims the text and classifies the current selection.
         */
        public SelectionResult classifyText() {
            if (!Objects.equals(mText, mLastClassificationText)
                    || mSelectionStart != mLastClassificationSelectionStart
                    || mSelectionEnd != mLastClassificationSelectionEnd
                    || !Objects.equals(mLocales, mLastClassificationLocales)) {
                // Invalidate the old cache.
                mLastClassificationText = mText;
                mLastClassificationSelectionStart = mSelectionStart;
                mLastClassificationSelectionEnd = mSelectionEnd;
                mLastClassificationLocales = mLocales;

                trimText();
                mLastClassificationResult = new SelectionResult(mSelectionStart, mSelectionEnd,
                        mTextClassifier.classifyText(mTrimmedText, mRelativeStart, mRelativeEnd, mLocales));
            }
            return mLastClassificationResult;
        }

        public SelectionResult suggestSelection() {
            trimText();
            final TextSelection selection = mTextClassifier.suggestSelection(
                    mTrimmedText, mRelativeStart, mRelativeEnd, mLocales);
            // Indexes come back relative to the trimmed window, so they are shifted by mTrimStart
            // into full-text positions and clamped to the text. With selection 200 to 201,
            // mTrimStart is 80 and the relative selection is 120 to 121. A suggestion of 115 to
            // 130 then maps back to 195 to 210.
            mSelectionStart = Math.max(0, selection.getSelectionStartIndex() + mTrimStart);
            mSelectionEnd = Math.min(mText.length(), selection.getSelectionEndIndex() + mTrimStart);
            return classifyText();
        }

        private void trimText() {
            // The window is clamped to the text: selection 30 to 31 in a 100-character text gives
            // the whole range 0 to 100, with relative selection 30 to 31.
            mTrimStart = Math.max(0, mSelectionStart - TRIM_DELTA);
            final int trimEnd = Math.min(mText.length(), mSelectionEnd + TRIM_DELTA);
            mTrimmedText = mText.subSequence(mTrimStart, trimEnd);
            mRelativeStart = mSelectionStart - mTrimStart;
            mRelativeEnd = mSelectionEnd - mTrimStart;
        }
    }
}
