/*
 * Plain data for one season's quizzes: a title, a start and end time, and quizzes split into open,
 * closed and result lists, each quiz holding its answers. It has no logic.
 */
package com.tencent.qt.sns.activity.info.competitions.topic;

import java.util.List;

public class SeasonQuiz {
    public String title;
    public long startTime;
    public long endTime;
    public List<Quiz> openQuizzes;
    public List<Quiz> closedQuizzes;
    public List<Quiz> resultQuizzes;

    public static class Quiz {
        public String title;
        public String description;
        public int type;
        public long deadline;
        public boolean finished;
        public List<Answer> answers;
    }

    public static class Answer {
        public String id;
        public String text;
    }
}
