/*
 * A vertical LinearLayout that shows synchronisation progress: a title, two horizontal progress
 * bars for major and minor progress, and a status line. onSynchroEvent wraps each event in a
 * DelegateEvent posted to the view, and on the UI thread it is dispatched to the handle methods.
 * Message events update the status line and append a prefixed line to synchroLog, which a long
 * click shows in a dialog. Protocol-choice events open a list dialog whose selection goes back
 * through the event's callback. That dialog is reopened after a state restore, using the pending
 * events held by AndroidSynchroHandler.
 */
package com.mc.framework.synchro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mc.framework.I18N;
import com.mc.framework.synchro.protocol.AndroidChooseProtocol;

import java.util.Map;

import moco.p2s.client.events.ErrorMessageEvent;
import moco.p2s.client.events.MessageEvent;
import moco.p2s.client.events.SynchroEvent;
import moco.p2s.client.events.SynchroStartEvent;
import moco.p2s.client.events.SynchroStatusEvent;
import moco.p2s.client.events.WarningMessageEvent;

public class SynchroView extends android.widget.LinearLayout implements OnSynchroEventListener {

    protected ProgressBar majorProgressBar;
    protected ProgressBar minorProgressBar;
    protected TextView statusTextView;

    /**
     * Text log with one line per message, prefixed "-I-", "-W-" or "-E-". It is replaced by a new
     * builder on each SynchroStartEvent and is saved and restored with the view state.
     */
    protected StringBuilder synchroLog = new StringBuilder();

    /**
     * Holds the last protocol-choice dialog shown, so onSaveInstanceState can record whether it is
     * still open.
     */
    protected AlertDialog chooseProtocolDialog;

    public SynchroView(Context context) {
        super(context);
        init(context);
    }

    public SynchroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Every child shares this one LayoutParams instance: full width, wrapped height, and
        // 2-pixel margins on each side.
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 2, 2, 2);
        setOrientation(android.widget.LinearLayout.VERTICAL);
        setLayoutParams(params);
        setOnLongClickListener(showSynchroLog);
        TextView synchroTextView = new TextView(context);
        // The I18N lookup is skipped in the layout editor preview, where isInEditMode is true.
        if(!isInEditMode()) {
            synchroTextView.setText(I18N.get(I18N.I18nKey.synchronisation));
        }
        synchroTextView.setLayoutParams(params);
        addView(synchroTextView);

        majorProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        majorProgressBar.setLayoutParams(params);
        // Both bars use a 0 to 100 range and event values are set directly; ProgressBar clamps
        // values above the maximum.
        majorProgressBar.setMax(100);
        majorProgressBar.setProgress(0);
        addView(majorProgressBar);

        minorProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        minorProgressBar.setLayoutParams(params);
        minorProgressBar.setMax(100);
        minorProgressBar.setProgress(0);
        addView(minorProgressBar);

        statusTextView = new TextView(context);
        // With freezesText set, the TextView includes its text in its own saved state, which
        // onSaveInstanceState stores under "statusTextView".
        statusTextView.setFreezesText(true);
        statusTextView.setLayoutParams(params);
        addView(statusTextView);
    }

    /**
     * A long click shows the accumulated synchroLog in a dialog with a Close button; returning
     * true consumes the long click.
     */
    protected OnLongClickListener showSynchroLog = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            new AlertDialog.Builder(getContext())
                    .setTitle(I18N.get(I18N.I18nKey.synchronisation_log))
                    .setMessage(synchroLog.toString())
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
            return true;
        }
    };

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("instanceState", super.onSaveInstanceState());
        state.putParcelable("statusTextView", statusTextView.onSaveInstanceState());
        state.putParcelable("majorProgressBar", majorProgressBar.onSaveInstanceState());
        state.putParcelable("minorProgressBar", minorProgressBar.onSaveInstanceState());
        state.putString("synchroLog", synchroLog.toString());
        if (chooseProtocolDialog != null && chooseProtocolDialog.isShowing()) {
            state.putBoolean("isChooseProtocolShowing", true);
        }
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state not produced by onSaveInstanceState is passed straight to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            statusTextView.onRestoreInstanceState(bundle.getParcelable("statusTextView"));
            majorProgressBar.onRestoreInstanceState(bundle.getParcelable("majorProgressBar"));
            minorProgressBar.onRestoreInstanceState(bundle.getParcelable("minorProgressBar"));
            // The saved text is appended, so anything already in the log stays in front of it.
            synchroLog.append(bundle.getString("synchroLog"));
            // If a protocol dialog was open, the handler's event list is searched from the end.
            // Only the newest ChooseProtocolSynchroEvent gets its dialog shown again.
            if(AndroidSynchroHandler.instance != null && bundle.containsKey("isChooseProtocolShowing")) {
                for(int i = AndroidSynchroHandler.getInstance().events.size() - 1; i >= 0; i--) {
                    if(AndroidSynchroHandler.getInstance().events.get(i) instanceof AndroidChooseProtocol.ChooseProtocolSynchroEvent) {
                        handleChooseProtocolSynchroEvent(
                                (AndroidChooseProtocol.ChooseProtocolSynchroEvent) AndroidSynchroHandler.getInstance().events.get(i));
                        break;
                    }
                }
            }
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * A negative value switches a bar to indeterminate mode; otherwise the value becomes its
     * progress. Example: majorProcess -1 gives an indeterminate major bar, while 40 shows 40 of
     * 100.
     */
    protected void handleSynchroStatusEvent(SynchroStatusEvent event) {
        // A start event begins a fresh log, dropping the lines from the previous run.
        if(event instanceof SynchroStartEvent) {
            // reset synchro log
            synchroLog = new StringBuilder();
        }

        if(event.getMajorProcess() < 0) {
            majorProgressBar.setIndeterminate(true);
        } else {
            majorProgressBar.setIndeterminate(false);
            majorProgressBar.setProgress(event.getMajorProcess());
        }

        if(event.getMinorProcess() < 0) {
            minorProgressBar.setIndeterminate(true);
        } else {
            minorProgressBar.setIndeterminate(false);
            minorProgressBar.setProgress(event.getMinorProcess());
        }
    }

    /**
     * Messages with null text are neither shown nor logged; the warning and error handlers below
     * follow the same rule.
     */
    protected void handleInfoMesssageEvent(MessageEvent event) {
        if(event.getMessage() != null) {
            statusTextView.setText(event.getMessage());
            synchroLog.append("-I- ").append(event.getMessage()).append("\n");
        }
    }

    protected void handleWarningMessageEvent(WarningMessageEvent event) {
        if(event.getMessage() != null) {
            statusTextView.setText(event.getMessage());
            synchroLog.append("-W- ").append(event.getMessage()).append("\n");
        }
    }

    protected void handleErrorMessageEvent(ErrorMessageEvent event) {
        if(event.getMessage() != null) {
            statusTextView.setText(event.getMessage());
            synchroLog.append("-E- ").append(event.getMessage()).append("\n");
        }
    }

    @Override
    public void onSynchroEvent(SynchroEvent synchroEvent) {
        // The DelegateEvent constructor posts itself to the view, so the event is handled later on
        // the UI thread rather than within this call.
        new DelegateEvent(this, synchroEvent);
    }

    private static class DelegateEvent implements Runnable {

        private SynchroView view;
        private SynchroEvent event;

        public DelegateEvent(SynchroView view, SynchroEvent event) {
            this.view = view;
            this.event = event;
            view.post(this);
        }

        @Override
        public void run() {
            // Choose-protocol events skip message handling. ErrorMessageEvent and
            // WarningMessageEvent are tested before the general MessageEvent, so each gets its own
            // prefix.
            if (event instanceof AndroidChooseProtocol.ChooseProtocolSynchroEvent) {
                view.handleChooseProtocolSynchroEvent((AndroidChooseProtocol.ChooseProtocolSynchroEvent) event);
            } else {
                if (event instanceof ErrorMessageEvent) {
                    view.handleErrorMessageEvent((ErrorMessageEvent) event);
                } else if (event instanceof WarningMessageEvent) {
                    view.handleWarningMessageEvent((WarningMessageEvent) event);
                } else if (event instanceof MessageEvent) {
                    view.handleInfoMesssageEvent((MessageEvent) event);
                }
            }

            // This is a separate check rather than an else branch, so an event that is both a
            // message and a status event updates both the text and the bars.
            if (event instanceof SynchroStatusEvent) {
                view.handleSynchroStatusEvent((SynchroStatusEvent) event);
            }
        }
    }

    protected void handleChooseProtocolSynchroEvent(final AndroidChooseProtocol.ChooseProtocolSynchroEvent event) {
        // The answer map's values become the list labels in the map's iteration order. A clicked
        // index maps back to a label, and the first entry with that value supplies the key, so
        // duplicate labels resolve to the first matching key.
        final String[] answerArray = event.getAnswers().values().toArray(new String[event.getAnswers().size()]);

        // always ask the user
        chooseProtocolDialog = new AlertDialog.Builder(getContext())
                .setTitle(event.getQuestions())
                .setCancelable(false)
                .setItems(answerArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String answer = answerArray[which];
                        for (Map.Entry<String, String> entry : event.getAnswers().entrySet()) {
                            if (entry.getValue().equals(answer)) {
                                // send the key of the chosen answer
                                event.getCallback().setAnswer(entry.getKey());
                                return;
                            }
                        }
                        // no matching answer: just dismiss
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
