/*
 * A survey definition: its id plus key, text, frequency and level strings, a required flag stored
 * as an int, and an ordered list of questions.
 */
package com.pelsanix.consumer.core.models.surveys;

import java.util.List;

public class SurveyResponse {
    public int surveyRequired;
    public List<SurveyQuestion> questions;
    public String surveyText;
    public int surveyID;
    public String surveyFrequency;
    public String surveyKey;
    public String surveyLevel;
}
