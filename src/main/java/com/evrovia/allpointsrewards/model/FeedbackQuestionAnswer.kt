package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * One answer of the feedback form: free text or the id of the chosen answer, for one question.
 */
data class FeedbackQuestionAnswer(
        @SerializedName("AnswerText") val answerText: String?,
        @SerializedName("AnswerId") val answerId: String?,
        @SerializedName("QuestionId") val questionId: String
)
