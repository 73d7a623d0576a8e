/*
 * Sets out the calls between the sign-up presenter and its views. Each presenter method takes the
 * view it should answer, so results go back to whichever screen made the call. Each step has its
 * own view type with success and error callbacks, and errors arrive as ErrorRsps. The shared
 * RegisterBean ties the steps together.
 */
package com.briledex.ecentm.consumer.core.user.contract;

import com.briledex.ecentm.consumer.conmmon.contract.RegistPresenter;
import com.briledex.ecentm.consumer.model.api.BaseRsps;
import com.briledex.ecentm.consumer.model.api.ErrorRsps;
import com.briledex.ecentm.consumer.model.pojo.ParentBean;
import com.briledex.ecentm.consumer.model.pojo.RegisterBean;
import com.daotangbill.exlib.base.DtBasePresenter;

import java.util.List;

/**
 * Sign-up: the presenter keeps one RegisterBean that the views fill step by step.
 */
public interface RegisterContract {

    interface Presenter extends DtBasePresenter, RegistPresenter {
        /**
         * The bean the sign-up requests send; created on first use.
         */
        RegisterBean getRegister();

        /**
         * Takes the narrower SmsViewBase, so a screen that only sends a code need not handle the
         * check results.
         */
        void getSms(SmsViewBase view, String phone);

        void checkSms(SmsView view, String sms);

        void checkFather(PartentView view, String phone);

        void getQuestions(QuestionsView view);

        void toRegister(QuestionsView questionsView);

        void toBRegister(BRegisterView view);
    }

    interface SmsViewBase {
        void setSmsTime(int count);

        void setSms(BaseRsps<String> info);

        void setSmsError(ErrorRsps error);
    }

    /**
     * Adds the check outcome to the sending callbacks; checkSms needs this wider type.
     */
    interface SmsView extends SmsViewBase {
        void checkSmsSuccess();

        void checkSmsError(ErrorRsps error);
    }

    /**
     * Answers checkFather; setParent carries the ParentBean inside a BaseRsps.
     */
    interface PartentView {
        void setParentcountTime(int count);

        void setParent(BaseRsps<ParentBean> info);

        void setPartentError(ErrorRsps error);
    }

    /**
     * toRegister reports here as well as getQuestions, so the questions screen also receives the
     * sign-up result.
     */
    interface QuestionsView {
        void setQuestions(List<String> list);

        void setError(ErrorRsps error);

        void registerSuccess();
    }

    /**
     * toBRegister answers here with the same error and success pair as QuestionsView, but without
     * the questions list.
     */
    interface BRegisterView {
        void setError(ErrorRsps error);

        void registerSuccess();
    }
}
