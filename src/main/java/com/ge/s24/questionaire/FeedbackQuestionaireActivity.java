/*
 * Runs the feedback questionnaire for the service day of a Visit passed in the intent. onCreate
 * takes the service day, time entry and start date from saved state when present, otherwise from
 * the database or the current time. It also loads mission info text, picks the feedback
 * questionnaire active on the plan date, and formats the place's promotions into one text.
 * findStartFragment shows read-only screens for cancelled or already-synced days; otherwise it
 * starts with a briefing or the first question, optionally behind a prefill dialog. Answers are
 * answer rows keyed by question, service day and sort order. Drawer entries open info dialogs
 * about the visit and place, and can divert to the service day time screen.
 */
package com.ge.s24.questionaire;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ge.s24.Application;
import com.ge.s24.R;
import com.ge.s24.Visit;
import com.ge.s24.domain.AbstractAnswer;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.Article;
import com.ge.s24.domain.Promotion;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Questionaire;
import com.ge.s24.domain.Service;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.domain.ServicedayTime;
import com.ge.s24.domain.Tactic;
import com.ge.s24.feedback.AnswerOverviewFragment;
import com.ge.s24.feedback.CanceledFragment;
import com.ge.s24.questionaire.handler.AbstractQuestionHandler;
import com.ge.s24.questionaire.handler.BackEntry;
import com.ge.s24.questionaire.handler.QuestionType;
import com.ge.s24.questionaire.handler.QuestionaireStep;
import com.ge.s24.questionaire.serviceday.BriefingHandler;
import com.ge.s24.questionaire.serviceday.LastFeedbacksFragmentDialog;
import com.ge.s24.questionaire.serviceday.PrefillAnswersDialogFragement;
import com.ge.s24.questionaire.serviceday.PrefillAnswersFromServicedayDialogFragement;
import com.ge.s24.questionaire.serviceday.ServicedayHandler;
import com.ge.s24.questionaire.serviceday.ServicedayTimeHandler;
import com.ge.s24.questionaire.serviceday.ShowDeliveryInformationFragmentDialog;
import com.ge.s24.questionaire.serviceday.ShowNormalPricesFragmentDialog;
import com.ge.s24.questionaire.serviceday.ShowSpecialOfferPricesFragmentDialog;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;
import com.mc.framework.util.PermissionRequester;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeedbackQuestionaireActivity extends AbstractQuestionaireActivity {
    /**
     * The plan date is rendered in this pattern and bound as the value that the questionnaire
     * query tests with BETWEEN against active_from and active_to.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
    /**
     * Set only on the first creation and restored from saved state afterwards, so recreating the
     * activity keeps the original start.
     */
    private Date startDate;
    private Visit visit;
    private ServicedayTime servicedayTime;
    private String promotionDisplay;
    private String missionInfo;
    /**
     * Set in findStartFragment for cancelled or already-synced service days; addMenueDrawerEntries
     * reads it to leave out the remember-times entry.
     */
    private boolean viewOnly;
    /**
     * True when the chosen questionnaire has at least one non-deleted article_sortiment question;
     * passed to the prefill-from-service-day dialog.
     */
    private boolean hasArticleSortimentQuestion = false;

    @Override
    public void finishQuestionaire(final boolean isClosedFromSyncHandler) {
        finishQuestionaireIntent(null);
    }

    @Override
    public void finishQuestionaire() {
        finishQuestionaireIntent(null);
    }

    /**
     * Every finish path here ends with RESULT_OK. The message is null on a normal finish and
     * carries the permission text when a permission is denied. The scanner is stopped before
     * finish.
     */
    private void finishQuestionaireIntent(final String message) {
        Intent intent = new Intent();
        intent.putExtra("message", message);
        setResult(RESULT_OK, intent);

        stopScanner();

        finish();
    }

    @Override
    public void finishQuestionaire(final String info) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The service day, time entry and start date survive recreation, so onCreate does not
        // reread the service day or reset the start time.
        outState.putSerializable("startDate", startDate);
        outState.putSerializable("serviceday", serviceday);
        outState.putSerializable("servicedayTime", servicedayTime);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent must carry a Visit under "visit"; its service day id is used when no saved
        // state holds a service day.
        visit = (Visit) getIntent().getExtras().get("visit");

        if (savedInstanceState != null && savedInstanceState.containsKey("serviceday")) {
            serviceday = (Serviceday) savedInstanceState.getSerializable("serviceday");
        } else {
            serviceday = Dao.read(visit.serviceday_id, Serviceday.class);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("servicedayTime")) {
            servicedayTime = (ServicedayTime) savedInstanceState.getSerializable("servicedayTime");
        }

        initActivityView();

        // The UNION looks up the info text in both mission_assignment and flex_mission_assignment
        // with the same assignment id bound twice; the first value found is used.
        missionInfo = Database.rawQueryFirstValue("SELECT m.info "
                        + "FROM mission_assignment ma "
                        + "JOIN mission m "
                        + "  ON ma.mission_id = m.id "
                        + "WHERE ma.id = ? "
                        + "UNION "
                        + "SELECT m.info "
                        + "FROM flex_mission_assignment ma "
                        + "JOIN flex_mission m "
                        + "  ON ma.flex_mission_id = m.id "
                        + "WHERE ma.id = ? ",
                "" + serviceday.getMissionAssignmentId(), "" + serviceday.getMissionAssignmentId());

        final String[] a = new String[2];
        a[0] = "" + serviceday.getServiceId();
        a[1] = sdf.format(serviceday.getPlanDate());

        // Null when no feedback questionnaire for the service is active on the plan date;
        // findStartFragment then passes a null question on.
        questionaire = Dao.readObject(Questionaire.class, "SELECT * "
                + "FROM questionaire "
                + "WHERE service_id = ? "
                + "  AND ? BETWEEN active_from AND active_to "
                + "  AND type = 'feedback' "
                + "  AND deleted = 0 ", a);

        final String[] p = new String[1];
        p[0] = "" + serviceday.getPlaceId();
        final List<Promotion> promotions = Dao.readObjects(Promotion.class, "SELECT p.* "
                + "FROM promotion p "
                + "JOIN promotion_place pp "
                + "	ON p.id = pp.promotion_id "
                + "WHERE pp.place_id = ? ", p);

        // Stays null when the place has no promotions, so the briefing check sees no promotion
        // text.
        if (promotions != null && !promotions.isEmpty()) {
            promotionDisplay = getFullPromotionInfo(promotions);
        } else {
            promotionDisplay = null;
        }

        if (savedInstanceState == null) {
            startDate = new Date();
        } else {
            startDate = (Date) savedInstanceState.getSerializable("startDate");
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Promotions whose end date is not after now are dropped. Those that started before now are
     * ongoing; the rest are upcoming and each gets its own "upcoming" heading line. For example, a
     * promotion running from last week to next week is ongoing, one starting tomorrow is upcoming,
     * and one that ended yesterday is omitted. Ongoing text always comes before upcoming text in
     * the result.
     */
    private String getFullPromotionInfo(List<Promotion> promotions) {
        StringBuilder onGoingPromotions = new StringBuilder();
        StringBuilder upcomingPromotions = new StringBuilder();
        for (Promotion promotion : promotions) {
            if (promotion.getInStoreDateTo().after(new Date())) {
                if (promotion.getInStoreDateFrom().before(new Date())) {
                    // createPromotionText appends to the builder passed in and returns its whole
                    // content, so wrapping that in a new builder keeps everything gathered so far.
                    onGoingPromotions = new StringBuilder(createPromotionText(promotion, onGoingPromotions));
                } else {
                    upcomingPromotions.append(getString(R.string.upcoming));
                    upcomingPromotions.append("\n");
                    upcomingPromotions = new StringBuilder(createPromotionText(promotion, upcomingPromotions));
                }
            }

        }
        return onGoingPromotions.append(upcomingPromotions).toString();
    }

    /**
     * Appends one block to the given builder, which holds ongoing or upcoming text despite the
     * parameter name. The block is the slogan with its in-store date range, each tactic indented
     * four spaces with its articles indented eight, then a dashed separator.
     */
    private String createPromotionText(Promotion promotion, StringBuilder onGoingPromotions) {
        onGoingPromotions.append(promotion.getSlogan());
        onGoingPromotions.append(" (");
        onGoingPromotions.append(SimpleDateFormat.getDateInstance().format(promotion.getInStoreDateFrom()));
        onGoingPromotions.append(" - ");
        onGoingPromotions.append(SimpleDateFormat.getDateInstance().format(promotion.getInStoreDateTo()));
        onGoingPromotions.append("):");
        onGoingPromotions.append("\n\n");

        final String[] q1 = new String[1];
        q1[0] = "" + promotion.getId();
        // GROUP BY collapses the several article rows a tactic can have in this promotion into one
        // tactic entry.
        final List<Tactic> tactics = Dao.readObjects(Tactic.class, "SELECT t.ID, t.NAME "
                + "FROM TACTIC t "
                + "JOIN ARTICLE_PROMOTION_TACTIC apt "
                + "	ON t.ID = apt.TACTIC_ID "
                + "WHERE apt.PROMOTION_ID = ? "
                + "GROUP BY t.ID, t.NAME", q1);

        for (Tactic tactic : tactics) {
            onGoingPromotions.append("    ");
            onGoingPromotions.append(tactic.getName());
            onGoingPromotions.append("\n");


            final String[] q2 = new String[2];
            q2[0] = "" + promotion.getId();
            q2[1] = "" + tactic.getId();
            final List<Article> articles = Dao.readObjects(Article.class, "SELECT * "
                            + "FROM ARTICLE a "
                            + "JOIN ARTICLE_PROMOTION_TACTIC apt"
                            + "	ON a.ID = apt.ARTICLE_ID "
                            + "WHERE apt.PROMOTION_ID = ? "
                            + "AND apt.TACTIC_ID = ?",
                    q2);

            for (Article article : articles) {
                onGoingPromotions.append("        ");
                onGoingPromotions.append(article.getName());
                onGoingPromotions.append("\n");
            }

            onGoingPromotions.append("\n");
        }

        onGoingPromotions.append("---------------------------");
        onGoingPromotions.append("\n\n");
        return onGoingPromotions.toString();
    }

    @Override
    protected Fragment findStartFragment() {
        Fragment startFragment = null;

        // A cancelled service day takes priority over every other case and is shown only as a
        // cancellation screen.
        if (serviceday.getCanceled() != null) {
            viewOnly = true;
            startFragment = CanceledFragment.newInstance(serviceday.getId());
        } else if (serviceday.getRealDate() != null && serviceday.getModStamp() <= Application.getLastSynchedServicedayModStamp()) {
            viewOnly = true;
            startFragment = AnswerOverviewFragment.newInstance(serviceday.getId());

        } else {
            final Question question;
            if (questionaire != null) {
                final String[] s = new String[1];
                s[0] = "" + questionaire.getId();
                question = Dao.readObject(Question.class, "SELECT * FROM question WHERE questionaire_id = ? AND deleted = 0 ORDER BY sort_order ASC LIMIT 1", s);
                // The count decides only the boolean; any value above zero gives true.
                hasArticleSortimentQuestion = (Dao.readValueLong("SELECT count(*) FROM question WHERE deleted = 0 AND type = 'article_sortiment' AND questionaire_id = " + questionaire.getId())>0)? true : false;
            } else {
                question = null;
            }

            final Fragment handler;

            // The briefing opens first when BriefingHandler reports content for the mission info,
            // questionnaire or promotion text. It also receives the first question.
            if (BriefingHandler.isBriefingGiven(missionInfo, questionaire, promotionDisplay)) {
                handler = BriefingHandler.newInstance(missionInfo, questionaire, promotionDisplay, question);
            } else {
                handler = QuestionType.getHandler(question);
            }

            // The prefill dialog is always built around the chosen handler. Only when it reports
            // isPrefill is it wrapped in the prefill-from-service-day dialog, which then becomes
            // the start fragment.
            PrefillAnswersDialogFragement prefillAnswersFragmentDialog = PrefillAnswersDialogFragement.newInstance(serviceday, question, handler);

            if(prefillAnswersFragmentDialog.isPrefill()) {
                PrefillAnswersFromServicedayDialogFragement prefillAnswersFromServicedayDialogFragement = PrefillAnswersFromServicedayDialogFragement.newInstance(serviceday, prefillAnswersFragmentDialog, prefillAnswersFragmentDialog,hasArticleSortimentQuestion);
                startFragment = prefillAnswersFromServicedayDialogFragement;
            } else {
                startFragment = handler;
            }

        }

        return startFragment;
    }

    @Override
    public QuestionaireStep getPostQuestionaireStep() {
        // The service day step runs after the questions.
        return ServicedayHandler.newInstance();
    }

    @Override
    public void onRequestPermissionsResult(final int permsRequestCode, final String[] permissions, final int[] grantResults) {
        // On denial, request codes 5, 1 and 2 pick a camera, scanner or scanner location text, and
        // any other code gets the generic text. The text is shown as a toast and returned as the
        // finish message. Granted results go to the base class.
        if (!PermissionRequester.isGranted(grantResults)) {
            String message = getString(R.string.permission_feedback_missing);

            if (permsRequestCode == 5) {
                message = getString(R.string.permission_feedback_camera);
            } else if (permsRequestCode == 1) {
                message = getString(R.string.permission_feedback_scanner);
            } else if (permsRequestCode == 2) {
                message = getString(R.string.permission_feedback_scanner_location);
            }

            Toast.makeText(this, message, Toast.LENGTH_LONG).show();

            finishQuestionaireIntent(message);
        }
        else {
            super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        }
    }

    @Override
    public void addMenueDrawerEntries() {

        menuView.add(R.drawable.ic_visit, getString(R.string.showPrevNextVisit), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Reads the service day again by the visit's id rather than using the field. The
                // previous visit shows its real date and the next one its plan date, and " - "
                // stands in for a missing one.
                final Serviceday serviceday = Dao.read(visit.serviceday_id, Serviceday.class);
                final Serviceday lastServiceday = Visit.getPreviousServiceday(serviceday);
                final Serviceday nextServiceday = Visit.getNextServiceday(serviceday);

                final String[] lastNextAppointments = new String[2];
                lastNextAppointments[0] = getString(R.string.lastVisit) + ": " + (lastServiceday != null ? SimpleDateFormat.getDateInstance().format(lastServiceday.getRealDate()) : " - ");
                lastNextAppointments[1] = getString(R.string.nextVisit) + ": " + (nextServiceday != null ? SimpleDateFormat.getDateInstance().format(nextServiceday.getPlanDate()) : " - ");

                new AlertDialog.Builder(v.getContext())
                        .setTitle(R.string.showPrevNextVisit)
                        .setItems(lastNextAppointments, null)
                        .setIcon(R.drawable.ic_visit)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }
        });

        menuView.add(R.drawable.ic_visit, getString(R.string.show_last_feedbacks), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // An IllegalStateException from showing the dialog is swallowed, so the click then
                // shows nothing; the drawer closes either way.
                try {
                    LastFeedbacksFragmentDialog.newInstance(FeedbackQuestionaireActivity.this.visit.serviceday_id)
                            .show(FeedbackQuestionaireActivity.this.getSupportFragmentManager(), null);
                } catch (IllegalStateException ignored) {
                }

                drawerLayout.closeDrawers();
            }
        });

        menuView.add(R.drawable.ic_info, getString(R.string.special_offer_prices), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    ShowSpecialOfferPricesFragmentDialog.newInstance(FeedbackQuestionaireActivity.this.visit.place_id)
                            .show(FeedbackQuestionaireActivity.this.getSupportFragmentManager(), null);
                } catch (IllegalStateException ignored) {
                }

                drawerLayout.closeDrawers();
            }
        });

        menuView.add(R.drawable.ic_info, getString(R.string.show_regular_prices), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    ShowNormalPricesFragmentDialog.newInstance(FeedbackQuestionaireActivity.this.visit.place_id)
                            .show(FeedbackQuestionaireActivity.this.getSupportFragmentManager(), null);
                } catch (IllegalStateException ignored) {
                }

                drawerLayout.closeDrawers();
            }
        });

        menuView.add(R.drawable.ic_info, getString(R.string.deliveries), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    ShowDeliveryInformationFragmentDialog.newInstance(FeedbackQuestionaireActivity.this.visit.place_id)
                            .show(FeedbackQuestionaireActivity.this.getSupportFragmentManager(), null);
                } catch (IllegalStateException ignored) {
                }

                drawerLayout.closeDrawers();
            }
        });

        // The remember-times entry is added only for an editable service day whose service has its
        // service day time flag equal to 1.
        final Service service = Dao.read(serviceday.getServiceId(), Service.class);

        if (!viewOnly && service.getServicedayTime().intValue() == 1) {
            menuView.add(R.drawable.ic_remember_times, getString(R.string.remember), new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Acts only when the container holds an AbstractQuestionHandler. A
                    // ServicedayTimeHandler saves its input before it is replaced. The current
                    // handler's class and arguments are pushed onto answerStack with -1 so back
                    // navigation can return to it, and then the time screen replaces it.
                    final Fragment currentFrgment = getSupportFragmentManager().findFragmentById(R.id.container);

                    if (currentFrgment != null && currentFrgment instanceof AbstractQuestionHandler) {

                        final AbstractQuestionHandler handler = (AbstractQuestionHandler) currentFrgment;
                        if (currentFrgment instanceof ServicedayTimeHandler) {
                            handler.save(false);
                        }

                        final Bundle bundle = handler.getArguments();
                        answerStack.add(new BackEntry(handler.getClass(), bundle, -1));

                        getSupportFragmentManager().beginTransaction().replace(R.id.container, ServicedayTimeHandler.newInstance()).commitAllowingStateLoss();
                        drawerLayout.closeDrawers();
                    }
                }
            });
        }
    }

    @Override
    protected boolean handleBackHomeButton() {
        // With nothing on answerStack the activity finishes at once. Otherwise a yes/no dialog
        // asks first, and only "yes" stops the scanner and finishes.
        if (answerStack.size() == 0) {
            finishQuestionaire();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.leave_feedback)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            stopScanner();
                            finishQuestionaire();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), null)
                    .create()
                    .show();
        }

        return true;
    }

    @Override
    public String getQuestionaireTitle() {
        // No title is supplied for this questionnaire.
        return null;
    }

    @Override
    public AbstractAnswer getAnswer(final Question q, final int sortOrder) {
        // The ifnull lets a NULL sort_order match any requested order. ORDER BY deleted puts live
        // rows (0) before soft-deleted ones (1), so a live answer is preferred when both exist.
        final String qu = "SELECT * "
                + "FROM answer "
                + "WHERE question_id = ? "
                + "  AND serviceday_id = ? "
                + "  AND ifnull(sort_order," + sortOrder + ") = " + sortOrder
                + " ORDER BY deleted ";
        final String[] a = new String[2];
        a[0] = "" + q.getId();
        a[1] = "" + serviceday.getId();

        Answer answer = Dao.readObject(Answer.class, qu, a);

        // When no row is stored, a new Answer with a fresh unique id and its keys is built; it is
        // not written here.
        if (answer == null) {
            answer = new Answer();
            answer.setId(Dao.getUniqueId());
            answer.setQuestionId(q.getId());
            answer.setSortOrder(sortOrder);
            answer.setServicedayId(serviceday.getId());
        }

        // Cleared on found and new answers alike, so a soft-deleted answer becomes live again once
        // requested.
        answer.setDeleted(false);
        return answer;
    }

    public Date getStartDate() {
        return startDate;
    }

    public ServicedayTime getServicedayTimeToSave() {
        return servicedayTime;
    }

    public Visit getVisit() {
        return visit;
    }

    public void setServicedayTimeToSave(final ServicedayTime servicedayTime) {
        // The value set here is what onSaveInstanceState stores and what onCreate restores after
        // recreation.
        this.servicedayTime = servicedayTime;
    }

    @Override
    public void onAnswerTreeHasChanged(AbstractAnswer answer) {
    }
}
