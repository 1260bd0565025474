// Stand-in for the device's text classifier (the system TextClassifier service, absent under Robolectric, where
// TextClassificationManager gives TextClassifier.NO_OP): finds street addresses and phone numbers in text.
package com.android.textclassifier;

import android.util.Patterns;
import android.view.textclassifier.TextClassification;
import android.view.textclassifier.TextClassifier;
import android.view.textclassifier.TextSelection;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An address is a house number, capitalized street words and a street type, with the city, state and ZIP code that
 * follow; a phone number is a platform phone pattern with at least seven digits. A selection inside an entity grows
 * to the whole entity, and a selection that is exactly an entity is classified as it.
 */
public class StandInTextClassifier implements TextClassifier {
    private static final Pattern ADDRESS = Pattern.compile("\\d{1,6}( [A-Z][a-z]+)+ (Street|St|Avenue|Ave|Road|Rd"
            + "|Boulevard|Blvd|Parkway|Pkwy|Drive|Dr|Lane|Ln|Way)(, [A-Z][a-z]+( [A-Z][a-z]+)*)?(, [A-Z]{2} \\d{5})?");

    @Override
    public TextSelection suggestSelection(TextSelection.Request request) {
        String text = request.getText().toString();
        int[] entity = find(text, request.getStartIndex(), request.getEndIndex(), false);
        TextSelection.Builder builder = entity == null
                ? new TextSelection.Builder(request.getStartIndex(), request.getEndIndex())
                : new TextSelection.Builder(entity[0], entity[1]).setEntityType(type(entity), 1f);
        return builder.build();
    }

    @Override
    public TextClassification classifyText(TextClassification.Request request) {
        String text = request.getText().toString();
        int[] entity = find(text, request.getStartIndex(), request.getEndIndex(), true);
        TextClassification.Builder builder = new TextClassification.Builder()
                .setText(text.substring(request.getStartIndex(), request.getEndIndex()));
        if (entity != null) {
            builder.setEntityType(type(entity), 1f);
        }
        return builder.build();
    }

    private static String type(int[] entity) {
        return entity[2] == 0 ? TYPE_ADDRESS : TYPE_PHONE;
    }

    /** {start, end, 0 for an address or 1 for a phone} of the entity holding [start, end), or exactly it. */
    private static int[] find(String text, int start, int end, boolean exact) {
        Pattern[] patterns = {ADDRESS, Patterns.PHONE};
        for (int type = 0; type < patterns.length; type++) {
            Matcher m = patterns[type].matcher(text);
            while (m.find()) {
                if (type == 1 && m.group().replaceAll("\\D", "").length() < 7) {
                    continue;
                }
                if (exact ? m.start() == start && m.end() == end : m.start() <= start && end <= m.end()) {
                    return new int[] {m.start(), m.end(), type};
                }
            }
        }
        return null;
    }
}
