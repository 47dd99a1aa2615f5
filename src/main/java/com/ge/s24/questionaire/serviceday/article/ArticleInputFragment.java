/*
 * Dialog that edits one article entry of an answer: its quantity and, for return lists with
 * per-item reasons, a return reason and date. onCreateView wires the views, then loads either a
 * new entry built from an Article argument or an existing AnswerArticle, fills the header and sets
 * up the reason spinner. Saving goes through doAddArticle, which parses the quantity and stores
 * reason details into the entry. It may ask for confirmation via ArticleFacade, then hands the
 * entry to the target fragment and dismisses. A confirmation that was open is rebuilt after
 * recreation from saved flags and a delayed runnable.
 */
package com.ge.s24.questionaire.serviceday.article;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import com.ge.s24.R;
import com.ge.s24.dao.ServicedayDao;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.AnswerArticle;
import com.ge.s24.domain.Article;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.questionaire.AbstractQuestionaireActivity;
import com.ge.s24.questionaire.serviceday.ArticleHandler;
import com.ge.s24.util.FocusEditText;
import com.ge.s24.util.SpinnerSelectionHelper;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;
import com.mc.framework.widgets.DatePickerView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The target fragment must implement both ArticleInputListener and ArticleHandler, because it is
 * cast to each of them when the view is created.
 */
@SuppressWarnings("rawtypes")
public class ArticleInputFragment <T> extends DialogFragment implements View.OnClickListener, View.OnKeyListener {

    /**
     * Argument keys; if both are present the Article wins because initializeData checks it first,
     * and one of them must be present or mCoverage stays null.
     */
    public static final String ARG_ARTICLE = "Article";
    public static final String ARG_ANSWER = "AnswerArticle";

    private View mView;
    private Article mArticle;
    private EditText mArticleQuantity;
    private Button mDeleteButton;
    private ArticleInputListener mListener;
    /**
     * Entry being edited; updateArticleQuantity replaces it with a fresh object, and it is what
     * the listener receives on save or delete.
     */
    private AnswerArticle mCoverage;

    private DatePickerView mRetoureDate;

    /**
     * Both list settings come from the "mArticlelistOptions" and "mArticlelistType" arguments and
     * decide whether the reason spinner, max amount and last dispo amount appear.
     */
    private ArticlelistOptions mArticlelistOptions;
    private ArticlelistType mArticlelistType;

    /**
     * Wraps the entry's detail string; its contents are copied back into mCoverage only on save of
     * a retoure list with per-item reasons.
     */
    private AnswerArticleDetails answerArticleDetails;
    /**
     * Null when no earlier real serviceday exists, which hides the last dispo amount.
     */
    private Serviceday latestServiceday;

    private Spinner mRetoureReasonSpinner;
    /**
     * Index 0 holds EdiOption.empty, so list positions match spinner positions one to one.
     */
    private List<EdiOption> reasonList;

    /**
     * Kept so doAddArticle can refuse a second submit while it is open and so its state can be
     * saved and dismissed.
     */
    private AlertDialog alertDialog;

    // DecimalFormat für Preise
    private DecimalFormat currencyFormat = new DecimalFormat("#.00 €");

    // Date Format um das RetoureDatum auf den String, bzw. STring auf das Datumzufomatieren
    private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Remembers which add button started the last save, so a restored confirmation replays the
     * same choice.
     */
    private boolean lastAdditional = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through an AppCompat light theme wrapper, independent of the activity's theme.
        LayoutInflater optionsMenuInflater = LayoutInflater.from(new ContextThemeWrapper(getActivity(), R.style.Base_Theme_AppCompat_Light));
        mView = optionsMenuInflater.inflate(R.layout.article_input, container, false);

        // Order matters: setCoverage writes into the quantity field and delete button, the title
        // needs mArticle and the list type, and the spinner needs answerArticleDetails.
        initializeComponents();
        initializeData();
        refreshComponents();
        initializeRetoureReason();

        // On open delayed open Alert Dialog
        if(savedInstanceState != null && savedInstanceState.getBoolean("showAlertDialog", false)) {
            // The confirmation was open when state was saved, so the same button choice is
            // restored.
            lastAdditional = savedInstanceState.getBoolean("lastAdditional", false);

            Handler handler = new Handler();
            // Re-runs doAddArticle after 250 ms, which parses the current field contents again and
            // rebuilds the confirmation.
            handler.postDelayed(openAlertDialog, 250);
        }

        mArticleQuantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key or the IME Done action hides the keyboard; returning false
                // lets the field's default handling continue.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

        // Barcode Scanner auf Ready setzen
        ((ArticleHandler)this.getTargetFragment()).mBarcodeReady = true;

        return mView;
    }

    private void initializeComponents() {
        // Throws ClassCastException if the target fragment does not implement the listener.
        mListener = (ArticleInputListener)getTargetFragment();

        ScrollView articleScroll = (ScrollView)mView.findViewById(R.id.acrticleScroll);

        mArticleQuantity = (EditText)mView.findViewById(R.id.articleQuantity);
        mArticleQuantity.setOnKeyListener(this);
        new FocusEditText(mArticleQuantity, true);

        // Handle on touch out side to close the Keyboard
        articleScroll.setOnTouchListener(new TouchListenerHelper(mArticleQuantity.getParent(), false));

        mView.findViewById(R.id.addArticle).setOnClickListener(this);
        Button addAdditionalArticleButton = (Button)mView.findViewById(R.id.addAdditionalArticle);

        // Wenn nicht von Scanner, dann Artikel auf Dispo direkt hinzufuegen verboten
        // Flag von außen wird entsprechend gesetzt, alles andere ist egal
        if(this.getArguments().getBoolean("isBarcodeScan") && !this.getArguments().getBoolean("isFromBarcodeCameraScanner")) {
            // Hidden only for a barcode scan that did not come from the camera; manual and
            // camera-scanner entries keep the button.
            addAdditionalArticleButton.setVisibility(View.GONE);
        } else {
            addAdditionalArticleButton.setOnClickListener(this);
        }

        mDeleteButton = (Button)mView.findViewById(R.id.deleteArticle);
        mDeleteButton.setOnClickListener(this);
        // Hidden for new entries; setCoverage shows it again when an existing entry is edited.
        mDeleteButton.setVisibility(View.GONE);

        mView.findViewById(R.id.cancel).setOnClickListener(this);
    }

    private void initializeData() {
        Bundle arguments = getArguments();
        // For a new article the amount starts at the VPE, e.g. VPE 6 shows "6";
        // updateArticleQuantity then swaps in a fresh entry with that amount.
        if (arguments.containsKey(ARG_ARTICLE)) {
            this.setArticle((Article) arguments.get(ARG_ARTICLE));
            updateArticleQuantity(mCoverage.getAmount());
        } else if (arguments.containsKey(ARG_ANSWER)) {
            this.setCoverage((AnswerArticle) arguments.get(ARG_ANSWER));
        }
        mArticlelistType = (ArticlelistType) arguments.get("mArticlelistType");
        mArticlelistOptions = (ArticlelistOptions) arguments.get("mArticlelistOptions");
        // Needs mCoverage set by one of the branches above.
        answerArticleDetails = new AnswerArticleDetails(mCoverage.getDetails(), mArticlelistType);

        // Get latest serviceday
        latestServiceday = ServicedayDao.getLatestReal(((AbstractQuestionaireActivity)getActivity()).getServiceday());
    }

    @Override
    public void onStop() {
        // Dismiss alert dialog if still present
        if(alertDialog != null) {
            // The confirmation does not outlive the stop; onSaveInstanceState records whether it
            // was showing so onCreateView can rebuild it.
            alertDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Check for alert dialog, set delayed open flag
        if(alertDialog != null && alertDialog.isShowing()) {
            // Read back in onCreateView to schedule the delayed reopening.
            outState.putBoolean("showAlertDialog", true);
            outState.putBoolean("lastAdditional", lastAdditional);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Sets up the return reason spinner and date picker; the date starts at today and stays hidden
     * until a reason that needs a date is chosen.
     */
    public void initializeRetoureReason() {
        mRetoureReasonSpinner = (Spinner) mView.findViewById(R.id.retoureReason);
        mRetoureDate = (DatePickerView) mView.findViewById(R.id.retoureDate);
        mRetoureDate.setDate(new Date());
        mRetoureDate.setVisibility(View.GONE);

        // Maybe visible on retoureCollect - RetoureReasonType.PER_ITEM
        if(mArticlelistType == ArticlelistType.retoure &&
                mArticlelistOptions.getRequestRetoureReason() == ArticlelistOptions.RetoureReasonType.PER_ITEM) {
            // Only retoure lists whose options request a reason per item show the spinner.
            mRetoureReasonSpinner.setVisibility(View.VISIBLE);

            // Create list
            reasonList = EdiOption.load(
                    mArticlelistOptions.getRetoureReasonsList(),
                    mArticlelistOptions.getRetoureCodeList(),
                    mArticlelistOptions.getRetoureDateList()
            );
            // Empty field
            reasonList.add(0, EdiOption.empty);

            // Load retoureReason and retoureDate from answerArticle and if retoureDate is set (retoureDate can be null)
            if(answerArticleDetails.getRetoureReasonDate() != null &&
                    answerArticleDetails.getRetoureReasonDate() &&
                    answerArticleDetails.getRetoureDate() != null) {
                // The stored date uses dd.MM.yyyy, e.g. "03.11.2021"; if it cannot be parsed the
                // picker keeps today's date.
                try {
                    mRetoureDate.setDate(sdf.parse(this.answerArticleDetails.getRetoureDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Binds the reason list to the spinner and reacts to the selection
            new SpinnerSelectionHelper<EdiOption>(
                    mRetoureReasonSpinner, new EdiOptionAdapter(reasonList)) {

                // Intentionally empty: the chosen reason is read straight from the spinner
                // position when saving.
                @Override
                public void setCurrentValue(EdiOption currentValue) {
                    // do nothing
                }

                @Override
                public EdiOption getCurrentValue() {
                    // The helper is given the reason already stored in the entry's details as its
                    // current value.
                    return answerArticleDetails.getRetoureReasonObj();
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes reasonList directly because the adapter was built from the
                    // same list.
                    EdiOption obj = reasonList.get(position);
                    setCurrentValue(obj);

                    // Show retoureDate if set for retoureReason
                    if(obj.getDate()) {
                        // A reason flagged with a date shows the picker; switching to one without
                        // a date hides it again.
                        mRetoureDate.setVisibility(View.VISIBLE);
                    } else {
                        // Hide DateView if not set for RetoureReason
                        mRetoureDate.setVisibility(View.GONE);
                    }
                }
            };
        } else {
            // No reason spinner means no date either, so both stay hidden.
            mRetoureReasonSpinner.setVisibility(View.GONE);

            // Sichtbarkeit für RetoureDate ausschalten wenn auch der RetoureGrund nicht sichtbar ist
            mRetoureDate.setVisibility(View.GONE);
        }

    }

    /**
     * Opens an existing entry: loads its Article by id, shows the stored amount, relabels the add
     * button as save and reveals delete.
     */
    private void setCoverage(AnswerArticle coverage) {
        mCoverage = coverage;
        mArticle = Dao.read(coverage.getArticleId(), Article.class);
        mArticleQuantity.setText(mCoverage.getAmount().toString());
        ((Button)mView.findViewById(R.id.addArticle)).setText(getText(R.string.save));
        mDeleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a new unsaved entry for the article, with the VPE as default amount.
     */
    private void setArticle(Article article) {
        mArticle = article;
        mCoverage = new AnswerArticle();
        mCoverage.setAmount(getVpe());
        mCoverage.setArticleId(article.getId());
    }

    private void refreshComponents() {
        initializeTitle();
    }

    /**
     * Fills the header; each optional value is hidden together with its label when null, and max
     * amount and last dispo amount appear only for dispo lists.
     */
    private void initializeTitle() {
        TextView ean = (TextView) mView.findViewById(R.id.articleEan);
        ean.setText(mArticle.getEan() == null ? "-" : mArticle.getEan());
        TextView articleNo = (TextView) mView.findViewById(R.id.articleNumber);
        articleNo.setText(mArticle.getNum());

        TextView articleVpeValLabel = (TextView) mView.findViewById(R.id.articleVpeValLabel);
        TextView articleVpeVal = (TextView) mView.findViewById(R.id.articleVpeVal);
        if(mArticle.getVpe() != null) {
            articleVpeVal.setText(mArticle.getVpe() == null ? "-" : String.valueOf(mArticle.getVpe()));
        } else {
            articleVpeValLabel.setVisibility(View.GONE);
            articleVpeVal.setVisibility(View.GONE);
        }

        TextView articleMaxValLabel = (TextView) mView.findViewById(R.id.articleMaxValLabel);
        TextView articleMaxVal = (TextView) mView.findViewById(R.id.articleMaxVal);

        // Max amount is shown only for dispo lists and only when the article has one.
        if(mArticlelistType == ArticlelistType.dispo &&
                mArticle.getMaxAmount() != null) {
            articleMaxVal.setText(mArticle.getMaxAmount() == null ? "-" : String.valueOf(mArticle.getMaxAmount()));
        } else {
            articleMaxValLabel.setVisibility(View.GONE);
            articleMaxVal.setVisibility(View.GONE);
        }

        TextView articleSinglePriceLabel = (TextView) mView.findViewById(R.id.articleSinglePriceLabel);
        TextView articleSinglePrice = (TextView) mView.findViewById(R.id.articleSinglePrice);

        if(mArticle.getPrice() != null) {
            // E.g. a price of 12.5 is shown as "12.50 €".
            articleSinglePrice.setText(mArticle.getPrice() == null ? "-" : currencyFormat.format(mArticle.getPrice()));
        } else {
            articleSinglePriceLabel.setVisibility(View.GONE);
            articleSinglePrice.setVisibility(View.GONE);
        }

        // Get last dispo amount
        TextView tvLastDispoAmountLabel = (TextView) mView.findViewById(R.id.lastDispoAmountLabel);
        TextView tvLastDispoAmount = (TextView) mView.findViewById(R.id.lastDispoAmount);

        // Looked up for every list type, but displayed only for dispo lists.
        String lastDispoAmount = getLastDispoAmount(mArticle.getNum());

        if(mArticlelistType == ArticlelistType.dispo &&
                lastDispoAmount != null) {
            tvLastDispoAmount.setText(lastDispoAmount);
        } else {
            tvLastDispoAmountLabel.setVisibility(View.GONE);
            tvLastDispoAmount.setVisibility(View.GONE);
        }

        // Dialog title is the article name; requires the fragment to be shown as a dialog so
        // getDialog is not null.
        getDialog().setTitle(mArticle.getName());
    }

    // Get-Methode für letzten Dispo Wert
    private String getLastDispoAmount(String articleNumber) {
        // Returns the amount of the non-deleted entry for this article number in the latest real
        // serviceday, or null if there is no such serviceday or no row.
        if(latestServiceday == null) {
            return null;
        }

        String sql = "SELECT aa.amount " +
                "FROM serviceday sd " +
                "JOIN answer ans " +
                "\t ON sd.id = ans.serviceday_id " +
                "JOIN answer_article aa " +
                "\t ON ans.id = aa.answer_id " +
                "\t AND aa.deleted = 0 " +
                "JOIN article a  " +
                " ON aa.article_id = a.id  " +
                " AND a.num = ? " +
                "WHERE sd.deleted = 0  " +
                " AND sd.id = ? ";

        // Both placeholders are bound as strings, so the serviceday id is concatenated into text.
        return Database.rawQueryFirstValue(sql, articleNumber, "" + latestServiceday.getId());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the dialog do not close it, so typed values are not lost by a stray tap.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // Both add buttons share doAddArticle and differ only in whether the search is reopened
        // afterwards.
        switch (view.getId()) {
            case R.id.addAdditionalArticle:
                doAddArticle(true);
                break;
            case R.id.addArticle:
                doAddArticle(false);
                break;
            case R.id.cancel:
                dismiss();
                break;
            case R.id.deleteArticle:
                // The delete button is visible only for existing entries, so this passes a stored
                // entry.
                mListener.onDeleteAnswerArticle(mCoverage);
                dismiss();
                break;
        }
    }

    /**
     * Hands over the entry as it is, without parsing the field, storing reason details or
     * validating.
     */
    public void doClickSave() {
        mListener.onAddAnswerArticle(mCoverage);
        dismiss();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter in the quantity field acts like the add button; returning false lets the field
        // keep processing the key.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            this.onClick(getView().findViewById(R.id.addArticle));
        }
        return false;
    }

    /**
     * Replaces the entry with a new AnswerArticle holding only amount and article id, and mirrors
     * the amount into the field; needs mArticle set first.
     */
    public void updateArticleQuantity(int articleQuantity) {
        mCoverage = new AnswerArticle();
        mCoverage.setAmount(articleQuantity);
        mCoverage.setArticleId(mArticle.getId());
        mArticleQuantity.setText("" + articleQuantity);
    }

    /**
     * VPE des Artikels, ohne VPE 1
     */
    private int getVpe() {
        // E.g. no VPE gives 1, a VPE of 12 gives 12.
        return mArticle.getVpe() == null ? 1 : mArticle.getVpe().intValue();
    }

    /**
     * Validates and saves the entry; additional chooses whether the search or camera opens again
     * after the save.
     */
    private void doAddArticle(boolean additional) {
        // Skip if the confirmation dialog is already showing
        if(alertDialog != null && alertDialog.isShowing()) {
            // Prevents a second submit or a duplicate confirmation while one is already showing.
            return;
        }

        lastAdditional = additional;

        // Get text from  quantity input field
        String quantityString = mArticleQuantity.getText().toString();

        // An empty field saves amount 0.
        if(quantityString.isEmpty()) {
            // Set default if empty string
            mCoverage.setAmount(0);
        } else {
            // Check quantity format
            Matcher quantityFormat = Pattern.compile("^([0-9]{1,4})").matcher(quantityString);
            // Only 1 to 4 leading digits are taken: "12" gives 12, "12345" gives 1234, "7a" gives
            // 7, "-3" finds none and gives 0.
            if(quantityFormat.find()) {
                // Valid integer - set to amount
                mCoverage.setAmount(Integer.parseInt(quantityFormat.group(1)));
            } else {
                // Invalid - set default: 0
                mCoverage.setAmount(0);
            }
        }

        // Store Retoure reason
        if(mArticlelistType == ArticlelistType.retoure &&
                mArticlelistOptions.getRequestRetoureReason() == ArticlelistOptions.RetoureReasonType.PER_ITEM) {
            // Store reason
            EdiOption obj = reasonList.get(mRetoureReasonSpinner.getSelectedItemPosition());
            // The spinner position indexes reasonList; position 0 is the empty option.
            answerArticleDetails.setRetoureReasonObj(obj);

            // Store retoure date
            if(obj.getDate()) {
                // Get date from layout is visible
                answerArticleDetails.setRetoureDate(sdf.format(mRetoureDate.getDate()));
            } else {
                // Clears any stored date when the chosen reason does not need one.
                answerArticleDetails.setRetoureDate(null);
            }

            // Store detail info in coverage
            mCoverage.setDetails(answerArticleDetails.getDetails());
        }

        // A confirmation is needed if either the amount check or the VPE check asks for it; the
        // message depends on which ones do.
        final ArticleFacade articleFacade = new ArticleFacade();
        if (articleFacade.needAmountConfirmation(mCoverage) || articleFacade.needVPEConfirmation(mCoverage)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (articleFacade.needAmountConfirmation(mCoverage) && articleFacade.needVPEConfirmation(mCoverage)) {
                builder.setMessage(R.string.count_exceeds_x_and_VPE_message);
            } else if (articleFacade.needAmountConfirmation(mCoverage)) {
                builder.setMessage(R.string.count_exceeds_x_message);
            } else {
                builder.setMessage(R.string.count_VPE_message);
            }
            // Yes still runs validation; if it fails, only the confirmation closes and the input
            // dialog stays open for correction.
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if (articleFacade.validateAnswerArticle(mCoverage)) {
                        mListener.onAddAnswerArticle(mCoverage);
                        // The search or camera opens before this dialog dismisses itself.
                        if (additional) {
                            openArticleSearch();
                        }
                        dismiss();
                    }
                }
            });
            // Not cancelable, so only Yes or No closes it.
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // Stored for the re-entry guard, for onStop and for saving state.
            alertDialog = builder.show();
        } else {
            // No confirmation needed: validate and save at once, with the same follow-up as the
            // Yes path.
            if (articleFacade.validateAnswerArticle(mCoverage)) {
                mListener.onAddAnswerArticle(mCoverage);
                if (additional) {
                    openArticleSearch();
                }
                dismiss();
            }
        }

    }

    /**
     * Camera entries go back to the camera preview; otherwise a fresh search dialog opens for the
     * entry's answer, targeting the same fragment so new picks come back to it.
     */
    private void openArticleSearch() {
        // Wenn von Kamera, dann direkt wieder Preview oeffnen
        if(this.getArguments().getBoolean("isFromBarcodeCameraScanner")) {
            ((AbstractQuestionaireActivity)getActivity()).openBarcodeScanCameraView();

        } else {

            // Dismisses any search dialog still open under the same tag so two are not shown.
            ArticleSearchFragment oldSearchDialog = (ArticleSearchFragment)getFragmentManager().findFragmentByTag("ArticleSearch");
            if(oldSearchDialog != null)
                oldSearchDialog.dismiss();

            // Looks up the Answer from the entry's answer id.
            ArticleSearchFragment articleSearchFragment = ArticleSearchFragment.newInstance(Dao.read(mCoverage.getAnswerId(), Answer.class));
            articleSearchFragment.setTargetFragment(getTargetFragment(), 0);
            articleSearchFragment.show(getFragmentManager(), "ArticleSearch");
        }
    }

    /**
     * Artikel des Fragments
     */
    public Article getArticle() {
        return mArticle;
    }

    /**
     * Implemented by the target fragment; receives the entry on save or delete.
     */
    public interface ArticleInputListener {
        public void onAddAnswerArticle(AnswerArticle coverage);
        public void onDeleteAnswerArticle(AnswerArticle coverage);
    }

    // Runnable für verzögerte Anzeige der AlertDialog
    private Runnable openAlertDialog = new Runnable() {
        // Replays the save with the stored button choice, which shows the confirmation again if
        // still needed.
        @Override
        public void run() {
            ArticleInputFragment.this.doAddArticle(ArticleInputFragment.this.lastAdditional);
        }
    };
}
