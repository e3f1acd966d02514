/*
 * A label for the inclusive range from labelFrom to labelTo that SurveyQuestion.getLabelID checks.
 */
package com.pelsanix.consumer.core.models.surveys;

public class SurveyQuestionLabel {
    public String labelText;
    public int labelTo;
    public int labelID;
    public String labelKey;
    public int labelFrom;
}
