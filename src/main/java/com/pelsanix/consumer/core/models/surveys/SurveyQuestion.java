/*
 * A survey question with range bounds, a default and labels; getLabelID maps the question's
 * current string value onto the label whose range contains it.
 */
package com.pelsanix.consumer.core.models.surveys;

import java.util.List;

public class SurveyQuestion {
    public int questionID;
    public int rangeMin;
    public List<SurveyQuestionLabel> questionLabels;
    public int rangeMax;
    public String questionKey;
    public String questionText;
    public int rangeDefault;
    public String questionType;
    public String value;

    /**
     * Parses value as an int and returns the first label whose inclusive labelFrom to labelTo
     * range holds it, else -1. For example, "7" with ranges 0–5 and 6–10 returns the second
     * label's ID. questionLabels must be non-null, and a non-numeric value throws
     * NumberFormatException.
     */
    public int getLabelID() {
        int ret = -1;
        if (questionLabels.size() != 0 && value != null) {
            int intValue = Integer.parseInt(value);

            for (SurveyQuestionLabel label : questionLabels) {
                if (intValue >= label.labelFrom && intValue <= label.labelTo) {
                    ret = label.labelID;
                    break;
                }

            }
        }
        return ret;
    }
}
