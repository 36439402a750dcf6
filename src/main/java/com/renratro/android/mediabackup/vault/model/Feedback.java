/*
 * Serializable description of a feedback prompt: its title, link and button text, how the rating
 * is taken, a badRating value, the texts shown once feedback is sent, and separate questions for a
 * rating and for a bad rating.
 */
package com.renratro.android.mediabackup.vault.model;

import java.io.Serializable;
import java.util.List;

public class Feedback implements Serializable {
    private static final long serialVersionUID = 464523945108397L;

    public String title;
    public String feedbackId;
    public String link;
    public String buttonText;
    public RatingType ratingType;
    public int badRating;

    public String feedbackSentTitle;
    public String feedbackSentMessage;

    public FeedbackQuestion ratingQuestion;
    public FeedbackQuestion badRatingQuestion;

    public static class FeedbackQuestion implements Serializable {
        public String text;
        public List<String> questions;
        public FeedbackQuestionType questionType;
    }

    /**
     * Lowercase constants; name-based mapping uses these spellings exactly as written.
     */
    public enum FeedbackQuestionType {
        checkbox,
        essay;
    }


    public enum RatingType {
        link,
        thumb,
        star
    }
}
