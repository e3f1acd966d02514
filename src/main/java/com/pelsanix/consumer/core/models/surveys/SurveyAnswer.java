/*
 * One answer: a questionID, a string value and a labelID, the same items a SurveyQuestion supplies
 * through value and getLabelID.
 */
package com.pelsanix.consumer.core.models.surveys;

public class SurveyAnswer {
    public int labelID;
    public String value;
    public int questionID;
}
