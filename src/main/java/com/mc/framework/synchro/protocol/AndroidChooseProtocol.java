package com.mc.framework.synchro.protocol;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import moco.p2s.client.CurrentSynchro;
import moco.p2s.client.events.SynchroEvent;
import moco.p2s.client.protocol.choose.ChooseProtocol;

/**
 * Asks the question of the server through a {@link ChooseProtocolSynchroEvent}; the synchro thread waits
 * until a listener gives the answer to the event's callback.
 */
public class AndroidChooseProtocol extends ChooseProtocol {

    @Override
    protected String showQuestion(String question, HashMap<String, String> possibleAnswers) {
        AnswerCallback callback = new AnswerCallback();
        CurrentSynchro.fireEvent(new ChooseProtocolSynchroEvent(question, possibleAnswers, callback));
        return callback.waitForAnswer();
    }

    /**
     * Takes the key of the chosen answer; it may come before the synchro thread starts to wait.
     */
    public static class AnswerCallback {

        private final CountDownLatch answered = new CountDownLatch(1);
        private volatile String answer;

        public void setAnswer(String answer) {
            this.answer = answer;
            answered.countDown();
        }

        private String waitForAnswer() {
            try {
                answered.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }
            return answer;
        }
    }

    public static class ChooseProtocolSynchroEvent implements SynchroEvent {

        private static final long serialVersionUID = 1L;

        private final String questions;
        private final Map<String, String> answers;
        private final transient AnswerCallback callback;

        public ChooseProtocolSynchroEvent(String questions, Map<String, String> answers, AnswerCallback callback) {
            this.questions = questions;
            this.answers = answers;
            this.callback = callback;
        }

        public String getQuestions() {
            return questions;
        }

        /**
         * The answers, key to label.
         */
        public Map<String, String> getAnswers() {
            return answers;
        }

        public AnswerCallback getCallback() {
            return callback;
        }
    }
}
