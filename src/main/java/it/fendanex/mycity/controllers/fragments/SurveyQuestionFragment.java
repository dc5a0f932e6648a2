/*
 * Renders one survey question in one of two forms: a pie chart with a legend of results, or a set
 * of radio buttons to answer with. newInstance packs the question and an open flag into the
 * arguments. onCreateView unpacks them and binds the views, and onViewCreated builds whichever
 * form the flag selects. In the answerable form, each choice is reported to the host
 * SurveyQuestionsActivity through markAnswer. In the results form, onResume tells the chart it may
 * draw.
 */
package it.fendanex.mycity.controllers.fragments;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valmetra.pacpiechart.library.Pacpie;
import com.valmetra.pacpiechart.library.PacpieSlice;
import com.valmetra.pacpiechart.library.PacpieState;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.surveys.SurveyQuestionsActivity;
import it.fendanex.mycity.model.SurveyAnswer;
import it.fendanex.mycity.model.SurveyQuestion;
import it.fendanex.mycity.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SurveyQuestionFragment extends Fragment {

    TextView question;
    RadioGroup radioGroup;
    LinearLayout linearLayout;
    Pacpie chartView;
    TextView questionLabel;

    private SurveyQuestion surveyQuestion;
    private boolean isOpen;
    private SurveyQuestionsActivity surveyQuestionsActivity;

    public static SurveyQuestionFragment newInstance(SurveyQuestion surveyQuestion, boolean isOpen) {
        Bundle args = new Bundle();
        args.putSerializable("SURVEY_QUESTION", surveyQuestion);
        args.putSerializable("IS_OPEN", isOpen);
        SurveyQuestionFragment fragment = new SurveyQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Keeps this instance across configuration changes, so the fields read below survive while
        // the view is rebuilt.
        setRetainInstance(true);
        View v = inflater.inflate(R.layout.fragment_survey_question, container, false);

        question = v.findViewById(R.id.fragment_survey_question_question);
        radioGroup = v.findViewById(R.id.fragment_survey_question_radiogroup);
        chartView = v.findViewById(R.id.fragment_survey_question_anychartview);
        questionLabel = v.findViewById(R.id.fragment_survey_question_radiogroup_label);
        linearLayout = v.findViewById(R.id.fragment_survey_question_legend);
        // The host must be a SurveyQuestionsActivity. It supplies the context for inflating rows
        // and buttons, the primary colour and the answer callback.
        surveyQuestionsActivity = ((SurveyQuestionsActivity) getActivity());
        surveyQuestion = (SurveyQuestion) getArguments().getSerializable("SURVEY_QUESTION");
        isOpen = getArguments().getBoolean("IS_OPEN");

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        question.setText(surveyQuestion.text);

        if (!isOpen) {
            List<PacpieSlice> data = new ArrayList<>();
            // Only answers with votes become slices, but every answer gets a legend row, so an
            // option with zero votes still shows its percentage.
            for (SurveyAnswer surveyAnswer : surveyQuestion.options) {
                PacpieSlice item = new PacpieSlice();
                if (surveyAnswer.answers_count > 0) {
                    item.count = surveyAnswer.answers_count;
                    // Color.parseColor throws IllegalArgumentException if the answer's colour
                    // string is not in a recognised format.
                    item.color = Color.parseColor(surveyAnswer.color);

                    data.add(item);
                }

                View legenditem = LayoutInflater.from(surveyQuestionsActivity).inflate(R.layout.item_answer_legend, linearLayout, false);
                final TextView itemTitle = legenditem.findViewById(R.id.item_answer_legend_title);
                ImageView itemColor = legenditem.findViewById(R.id.item_answer_legend_color);
                // The percent figure and its trailing space are bolded. For 40 the prefix is "40%
                // ", four characters long, so the span covers indices 0 to 4 and leaves the answer
                // text plain.
                String percentage = surveyAnswer.answers_percentage + "% ";
                SpannableString spannableString = new SpannableString(percentage + surveyAnswer.text);
                StyleSpan bss = new StyleSpan(Typeface.BOLD);
                spannableString.setSpan(bss, 0, percentage.length(), 0);
                itemTitle.setText(spannableString, TextView.BufferType.SPANNABLE);
                itemColor.setColorFilter(Color.parseColor(surveyAnswer.color));
                linearLayout.addView(legenditem);
            }
            radioGroup.setVisibility(View.GONE);
            // With no votes at all, the chart keeps its layout visibility and the label shows a
            // fixed message instead.
            if (data.size() > 0) {
                chartView.setValues(data);
                chartView.setVisibility(View.VISIBLE);
                questionLabel.setVisibility(View.GONE);
            } else {
                questionLabel.setText("Nessun voto registrato.");
            }
        } else {
            questionLabel.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.VISIBLE);
            chartView.setVisibility(View.GONE);
            // States are matched in order. The first row selects buttons that are not enabled,
            // which draw black; the second selects enabled ones, which use the app's primary
            // colour.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled}, //disabled
                            new int[]{android.R.attr.state_enabled} //enabled
                    },
                    new int[]{
                            Color.BLACK, //disabled
                            surveyQuestionsActivity.myCityApplication.PRIMARY_COLOR //enabled
                    }
            );
            for (SurveyAnswer surveyAnswer : surveyQuestion.options) {
                RadioButton rbn = new RadioButton(surveyQuestionsActivity);
                rbn.setText(surveyAnswer.text);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                int margin = Utils.dpToPx(surveyQuestionsActivity, 8);
                params.setMargins(margin, margin, margin, margin);
                // Because the answer id is used as the view id, the checkedId passed to the group
                // listener is that answer's id.
                rbn.setId(surveyAnswer.id);
                rbn.setTextAppearance(surveyQuestionsActivity, R.style.BlackText);
                rbn.setLayoutParams(params);
                rbn.setButtonTintList(colorStateList);
                radioGroup.addView(rbn);
            }

            // Each change of selection calls markAnswer with the new id. RadioGroup also reports
            // -1 when the selection is cleared.
            radioGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> surveyQuestionsActivity.markAnswer(surveyQuestion, checkedId));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the results form has a chart. It is marked ready and invalidated so that it
        // repaints each time the fragment resumes.
        if (!isOpen) {
            chartView.setState(PacpieState.IS_READY_TO_DRAW);
            chartView.invalidate();
        }
    }
}
