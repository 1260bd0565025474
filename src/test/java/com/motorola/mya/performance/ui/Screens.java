package com.motorola.mya.performance.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.motorola.mya.performance.R;

import java.util.ArrayList;
import java.util.List;

/** Reading the app lists of the battery screens as a user sees them. */
final class Screens {
    private Screens() {
    }

    /** The row of a list with this title. */
    static View row(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title);
            if (text != null && text.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** "title: summary" of each row shown (the summary left out when the row has none). */
    static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            TextView summary = list.getChildAt(i).findViewById(R.id.summary);
            if (title != null) {
                rows.add(title.getText() + (summary.getVisibility() == View.VISIBLE ? ": " + summary.getText() : ""));
            }
        }
        return rows;
    }

    /** Every text a view shows. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
