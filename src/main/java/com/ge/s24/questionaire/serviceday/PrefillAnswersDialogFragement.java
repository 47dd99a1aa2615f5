/*
 * Offers, through a yes/no view, to copy the answers of the latest earlier serviceday into the
 * current serviceday, then moves on to a follow-up fragment whose class and arguments travel in
 * the argument bundle. Callers should call shouldBeShown first: it reads the questionaire and
 * caches whether answers already exist and which serviceday came last.
 * shouldGetLastServicedayFeedbackFromServerBeShown only reads those cached fields. Yes runs
 * prefillFeedback, which clones the old answers and their options. Both buttons then replace this
 * fragment with the follow-up one.
 */
package com.ge.s24.questionaire.serviceday;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ge.s24.R;
import com.ge.s24.dao.QuestionDao;
import com.ge.s24.dao.ServicedayDao;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.AnswerOption;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.QuestionOption;
import com.ge.s24.domain.Questionaire;
import com.ge.s24.domain.Serviceday;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment, um bei Tags mit prefill die Antworten des letzten Feedbacks besser wieder anzubieten.
 */
public class PrefillAnswersDialogFragement extends Fragment {

    /**
     * Filled from the bundle in setArguments, so both are set as soon as newInstance returns.
     */
    Serviceday serviceday;
    Question question;
    /**
     * Set by isPrefill or shouldBeShown once they reach the database read; null before that.
     */
    Questionaire questionaire;
    /**
     * Set only by shouldBeShown, after it has found no current answers; null otherwise.
     */
    Serviceday latestServiceday;

    /**
     * True once shouldBeShown has found a non-deleted answer for the current serviceday; nothing
     * resets it.
     */
    boolean hasAnswerValues;

    /**
     * Stores only the class and arguments of nextFragement, not the instance, so showNextFragment
     * can rebuild it later. Without a nextFragement the fragment_class key is absent, and
     * isPrefill and shouldBeShown return false.
     */
    public static PrefillAnswersDialogFragement newInstance(final Serviceday serviceday, final Question question, final Fragment nextFragement) {
        final Bundle args = new Bundle();
        if (nextFragement != null) {
            args.putSerializable("fragment_class", nextFragement.getClass());
            args.putBundle("fragment_args", nextFragement.getArguments());
        }
        args.putSerializable("serviceday", serviceday);
        args.putSerializable("question", question);
        final PrefillAnswersDialogFragement f = new PrefillAnswersDialogFragement();
        f.setArguments(args);
        return f;
    }

    public PrefillAnswersDialogFragement() {
    }

    /**
     * Overridden so the serviceday and question fields are restored whenever a bundle is set,
     * including the call made by newInstance.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        serviceday = (Serviceday) args.getSerializable("serviceday");
        question = (Question) args.getSerializable("question");
    }

    /**
     * True only when a question is set, a follow-up fragment was given and the question's
     * questionaire is marked prefill; it looks at no answers.
     */
    public boolean isPrefill() {
        if (question != null) {

            final Bundle args = getArguments();
            if (args.containsKey("fragment_class")) {

                questionaire = Dao.read(question.getQuestionaireId(), Questionaire.class);
                if (questionaire != null && questionaire.isPrefill()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Nur anzeigen, wenn es keinen vorherigen Servicetag und keine aktuellen Antworten gibt
     * und der Fragebogen prefill gesetzt hat.
     */
    public boolean shouldGetLastServicedayFeedbackFromServerBeShown() {
        if (latestServiceday == null && !hasAnswerValues && questionaire != null && questionaire.isPrefill()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when all of these hold: the questionaire is prefill, the current
     * serviceday has no non-deleted answers yet, an earlier real serviceday exists and it holds a
     * latest answer for this question. On the way it caches questionaire, hasAnswerValues and
     * latestServiceday.
     */
    public boolean shouldBeShown() {
        if (question != null) {

            final Bundle args = getArguments();
            if (args.containsKey("fragment_class")) {

                questionaire = Dao.read(question.getQuestionaireId(), Questionaire.class);
                if (questionaire != null && questionaire.isPrefill()) {
                    final String sql = "SELECT * FROM answer WHERE serviceday_id = ? AND " + "deleted = 0 ";
                    // Any returned first column means at least one answer row exists. The current
                    // serviceday is then left alone, and hasAnswerValues records why.
                    final String intVal = Database.rawQueryFirstValue(sql, "" + serviceday.getId());
                    if (intVal != null) {
                        hasAnswerValues = true;
                        return false;
                    }
                    // A null here leaves latestServiceday null, which is the case in which the
                    // server offer may be shown.
                    latestServiceday = ServicedayDao.getLatestReal(serviceday);
                    if (latestServiceday == null) {
                        return false;
                    }

                    return Answer.getLatestAnswer(latestServiceday, question) != null;
                }
            }

        }
        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.prefill_answers_fragment, container, false);

        view.findViewById(R.id.yesButton).setOnClickListener(yesListener);
        view.findViewById(R.id.noButton).setOnClickListener(noListener);

        return view;
    }

    /**
     * Rebuilds the follow-up fragment by reflection from the stored class, which needs a public
     * no-argument constructor, and hands it the stored arguments. Any failure, including a missing
     * class entry, surfaces as a RuntimeException.
     */
    private void showNextFragment() {
        final Bundle args = getArguments();
        try {
            final Class<Fragment> c = (Class<Fragment>) args.getSerializable("fragment_class");
            final Fragment f = c.newInstance();
            f.setArguments(args.getBundle("fragment_args"));
            final FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
            // commitAllowingStateLoss lets the swap go through even after the activity state was
            // saved.
            t.replace(R.id.container, f)
                    .commitAllowingStateLoss();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private View.OnClickListener yesListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The copy runs first, so the answers are already saved when the follow-up fragment is
            // created.
            prefillFeedback();
            showNextFragment();
        }
    };

    View.OnClickListener noListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showNextFragment();
        }
    };

    /**
     * Get latest feedback...
     * skip multi and mixed...
     */
    protected void prefillFeedback() {

        // Repeats the checks itself instead of using the cached fields. It returns without changes
        // when there is no question, the questionaire is not prefill or no latest answer exists.
        if (question == null) {
            return;
        }
        final Questionaire questionaire = Dao.read(question.getQuestionaireId(), Questionaire.class);
        if (!questionaire.isPrefill()) {
            return;
        }

        Serviceday latestServiceday = ServicedayDao.getLatestReal(serviceday);
        Answer latestAnswer = Answer.getLatestAnswer(latestServiceday, question);
        if (latestAnswer == null) {
            return;
        }

        // The latest answer's question shows whether the old serviceday was answered in a
        // different questionaire; in that case questions are mapped through their parent link.
        boolean fromOtherQuestionaire = false;
        Question oldQuestion = Dao.read(latestAnswer.getQuestionId(), Question.class);
        if (oldQuestion != null && !oldQuestion.getQuestionaireId().equals(questionaire.getId())) {
            fromOtherQuestionaire = true;
        }

        String sql = "SELECT * FROM answer a WHERE a.serviceday_id = " + latestAnswer.getServicedayId() + "   AND a.deleted = 0 ";

        // Keeps only old answers whose question is the parent of a non-deleted question in the
        // current questionaire.
        if (fromOtherQuestionaire) {
            // filter our multi/mix questions. they reference another questionaire but they should be skipped!
            sql += "AND a.question_id IN (SELECT question_id_parent FROM question WHERE question_id_parent IS NOT NULL"
                    + " AND "
                    + " deleted = 0 AND questionaire_id = " + questionaire.getId() + " ) ";
        }

        final List<Answer> answers = Dao.readObjects(Answer.class, sql);
        final List<Question> questions = new ArrayList<>();

        for (final Answer oldAnswer : answers) {
            oldQuestion = Dao.read(oldAnswer.getQuestionId(), Question.class);
            // In the same-questionaire case the mapped question only goes into the list, and
            // cloneAnswer keeps the old question id; the mapping may return null.
            final Question newQuestion = QuestionDao.getQuestionFromParentQuestion(oldQuestion, question.getQuestionaireId());
            cloneAnswer(oldAnswer, oldQuestion, newQuestion, fromOtherQuestionaire);
            questions.add(newQuestion);
        }

        // Each question of the current questionaire that got no copied answer receives an empty
        // answer carrying the question's sort order. Matching uses Question.equals through
        // contains.
        if (fromOtherQuestionaire && !questions.isEmpty()) {

            final long questionaireId = questionaire.getId();
            final List<Question> newQuestions = Dao.readObjects(Question.class, "SELECT * FROM question" + " where deleted = 0 AND questionaire_id = "
                    + questionaireId + " ");
            for (final Question newQuestion : newQuestions) {
                if (!questions.contains(newQuestion)) {
                    final Answer a = new Answer();
                    a.setQuestionId(newQuestion.getId());
                    a.setServicedayId(serviceday.getId());
                    a.setSortOrder(newQuestion.getSortOrder());
                    Dao.save(a);
                }
            }
        }
    }

    /**
     * Saves a copy of one old answer under the current serviceday, then copies the options that
     * were selected on it.
     */
    private void cloneAnswer(final Answer answer, final Question oldQuestion, final Question newQuestion, final boolean fromOtherQuestionaire) {

        final Answer clone = new Answer();
        answer.copyTo(clone);
        clone.setServicedayId(serviceday.getId());

        if (fromOtherQuestionaire) {

            // skip multi/mix questions. no mapping exists...
            if (newQuestion == null) {
                return;
            }
            // überschreibe die sortOrder, wenn sich die Fragen in den Questionaires unterscheidet.
            if (!newQuestion.getSortOrder().equals(oldQuestion.getSortOrder())) {
                clone.setSortOrder(newQuestion.getSortOrder());
            }
            clone.setQuestionId(newQuestion.getId());
        }

        // leere bestimmte daten bei bestimmten fragetypen, da diese NICHT prefillbar sind
        if ("picture".equals(oldQuestion.getType()) || "article".equals(oldQuestion.getType())
                || "article_sortiment".equals(oldQuestion.getType()) || "signature".equals(oldQuestion.getType())) {

            clone.setCharValue(null);
            clone.setDetails(null);
            clone.setTimestampValue(null);
            clone.setNumValue(null);
        }

        // The options below are saved after this call and take the clone's id as read at that
        // point.
        Dao.save(clone);

        if (fromOtherQuestionaire) {

            final long newQuestionId = newQuestion.getId();

            // kopiere (auto) antwortmöglichkeiten
            final long answerId = answer.getId();
            // Old options are matched to the new question's options by equal name, because option
            // ids differ between questions. An old option with no non-deleted option of the same
            // name is dropped.
            final String sql = "SELECT qo_new.* FROM answer_option ao_old \t"//
                    + "JOIN question_option qo_old \t\tON ao_old.question_option_id = qo_old.id \t\t"//
                    + "AND qo_old.deleted = 0  \t"//
                    + "JOIN question_option qo_new\t\t\tON qo_new.question_id = " + newQuestionId + " \t\t"//
                    + "AND qo_old.name = qo_new.name \t\t"//
                    + "AND qo_new.deleted = 0 "//
                    + "WHERE ao_old.answer_id = " + answerId + "   AND ao_old.deleted = 0 ";
            for (final QuestionOption qo : Dao.readObjects(QuestionOption.class, sql)) {
                createAnswerOption(clone, qo.getId());
            }
        }
        else {

            // kopiere (auto) antwortmöglichkeiten
            final long answerId = answer.getId();
            // The question is the same, so the old question option ids are reused directly.
            final String sql = "SELECT ao.* FROM answer_option ao WHERE ao.answer_id = " + answerId + "   AND ao.deleted = 0 ";
            for (final AnswerOption ao : Dao.readObjects(AnswerOption.class, sql)) {
                createAnswerOption(clone, ao.getQuestionOptionId());
            }
        }
    }

    /**
     * Links one question option to the clone, which has already been saved.
     */
    private void createAnswerOption(final Answer clone, final long questionOptionId) {
        final AnswerOption newAo = new AnswerOption();
        newAo.setQuestionOptionId(questionOptionId);
        newAo.setAnswerId(clone.getId());
        Dao.save(newAo);
    }
}
