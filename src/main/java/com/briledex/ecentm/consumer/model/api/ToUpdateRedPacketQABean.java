/*
 * Reports the answer given to a red-packet question.
 */
package com.briledex.ecentm.consumer.model.api;

public class ToUpdateRedPacketQABean {
    public String questionId = "";
    public String consumerId = "";
    public String right = "r";  // n错误r正确

    public ToUpdateRedPacketQABean(String questionId, String consumerId, boolean isRight) {
        this.questionId = questionId;
        this.consumerId = consumerId;
        // The boolean becomes r for a right answer and n for a wrong one, as the field's inline
        // note describes.
        if (isRight)
            right = "r";
        else
            right = "n";
    }
}
