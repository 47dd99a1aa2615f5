/*
 * Asks whether the last feedback should be fetched from the server, then moves on to one of two
 * follow-up fragments whose classes and arguments are kept in the argument bundle. Yes starts
 * SynchroActivity with the serviceday and the article sortiment flag, then shows the prefill
 * follow-up. No shows the normal follow-up and starts no sync.
 */
package com.ge.s24.questionaire.serviceday;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ge.s24.R;
import com.ge.s24.SynchroActivity;
import com.ge.s24.domain.Serviceday;

public class PrefillAnswersFromServicedayDialogFragement extends Fragment {

    /**
     * Bundle keys for the normal follow-up and for the follow-up shown after choosing to fetch
     * from the server.
     */
    private static final String FRAGMENT_ARGS = "fragment_args";
    private static final String FRAGMENT_CLASS = "fragment_class";
    private static final String PREFILL_FRAGMENT_ARGS = "prefill_fragment_args";
    private static final String PREFILL_FRAGMENT_CLASS = "prefill_fragment_class";

    Serviceday serviceday;
    boolean hasArticleSortimentQuestion;

    /**
     * Either follow-up may be null, which leaves its keys out. Pressing the matching button then
     * ends in a RuntimeException from showNextFragment.
     */
    public static PrefillAnswersFromServicedayDialogFragement newInstance(final Serviceday serviceday, final Fragment nextFragement,
                                                                          final Fragment nextFragementPrefill, final boolean hasArticleSortimentQuestion) {
        final Bundle args = new Bundle();
        if (nextFragement != null) {
            args.putSerializable(FRAGMENT_CLASS, nextFragement.getClass());
            args.putBundle(FRAGMENT_ARGS, nextFragement.getArguments());
        }
        if (nextFragementPrefill != null) {
            args.putSerializable(PREFILL_FRAGMENT_CLASS, nextFragementPrefill.getClass());
            args.putBundle(PREFILL_FRAGMENT_ARGS, nextFragementPrefill.getArguments());
        }

        args.putSerializable("serviceday", serviceday);
        args.putSerializable("hasArticleSortimentQuestion", hasArticleSortimentQuestion);
        final PrefillAnswersFromServicedayDialogFragement f = new PrefillAnswersFromServicedayDialogFragement();
        f.setArguments(args);
        return f;
    }

    public PrefillAnswersFromServicedayDialogFragement() {
    }

    @Override
    public void setArguments(final Bundle args) {
        super.setArguments(args);
        serviceday = (Serviceday) args.getSerializable("serviceday");
        // The flag is stored as a boxed Boolean and unboxed here, so a bundle without it throws at
        // this line.
        hasArticleSortimentQuestion = (Boolean) args.getSerializable("hasArticleSortimentQuestion");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Reuses the layout of the answer prefill dialog and only replaces its question text.
        final View view = inflater.inflate(R.layout.prefill_answers_fragment, container, false);

        final TextView textView = view.findViewById(R.id.textView1);
        textView.setText(R.string.synchroLastFeedbackFromServer);

        view.findViewById(R.id.yesButton).setOnClickListener(yesListener);
        view.findViewById(R.id.noButton).setOnClickListener(noListener);

        return view;
    }

    /**
     * key and argsKey choose which stored follow-up is rebuilt; the class needs a public
     * no-argument constructor.
     */
    private void showNextFragment(final String key, final String argsKey) {
        final Bundle args = getArguments();
        try {
            final Class<Fragment> c = (Class<Fragment>) args.getSerializable(key);
            final Fragment f = c.newInstance();
            f.setArguments(args.getBundle(argsKey));
            final FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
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
            // startActivity returns without waiting, so the prefill follow-up replaces this
            // fragment at once while the sync screen opens.
            getLastFeedbackFromServer();
            showNextFragment(PREFILL_FRAGMENT_CLASS, PREFILL_FRAGMENT_ARGS);
        }
    };

    View.OnClickListener noListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showNextFragment(FRAGMENT_CLASS, FRAGMENT_ARGS);
        }
    };

    private void getLastFeedbackFromServer() {

        // The sync screen receives the serviceday and the flag as extras under the same names used
        // in the bundle.
        final Intent intent = new Intent(getActivity(), SynchroActivity.class);
        intent.putExtra("serviceday", serviceday);
        intent.putExtra("hasArticleSortimentQuestion", hasArticleSortimentQuestion);
        startActivity(intent);
    }
}
