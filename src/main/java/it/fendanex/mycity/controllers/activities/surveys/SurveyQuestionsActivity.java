/*
 * Shows a survey's questions as ViewPager pages, each a SurveyQuestionFragment created for that
 * question and the survey's open flag. Answers are recorded through markAnswer into a map keyed by
 * question id. sendAnswers first checks that every question has an answer, then posts them as
 * answers[questionId]=answerId. A successful send sets RESULT_OK and rebuilds the pager from the
 * questions in the returned survey, read-only and with the send button hidden.
 */
package it.fendanex.mycity.controllers.activities.surveys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.controllers.fragments.SurveyQuestionFragment;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.model.SurveyQuestion;
import it.fendanex.mycity.util.Env;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The questions of the survey in the SURVEY extra, one page each: answerable when the survey is
 * open, as results otherwise. Sending the answers returns RESULT_OK and shows the results.
 */
public class SurveyQuestionsActivity extends MyCityActivity {

    private Info survey;
    // Latest answer id per question id.
    private final Map<Integer, Integer> answers = new LinkedHashMap<>();
    private ViewPager viewPager;
    private Button send;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_questions);

        survey = (Info) getIntent().getSerializableExtra(Env.INTENT_EXTRAS_SURVEY);
        initBackToolbar(findViewById(R.id.toolbar_simple), survey.title);
        viewPager = findViewById(R.id.activity_survey_questions_viewpager);
        send = findViewById(R.id.activity_survey_questions_send);
        send.setOnClickListener(v -> sendAnswers());

        // The open flag from the intent decides whether the pages take answers and whether send is
        // shown.
        showQuestions(survey.questions, survey.is_open);
    }

    private void showQuestions(List<SurveyQuestion> questions, boolean isOpen) {
        // Setting a new adapter replaces every page; only the visible page's fragment is resumed.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // A fresh fragment is built per position from the captured list, so the rebuild
                // after sending shows the returned questions.
                return SurveyQuestionFragment.newInstance(questions.get(position), isOpen);
            }

            @Override
            public int getCount() {
                return questions.size();
            }
        });
        send.setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }

    public void markAnswer(SurveyQuestion question, int answerId) {
        // put replaces any earlier answer for the same question, so only the latest choice is
        // sent.
        answers.put(question.id, answerId);
    }

    private void sendAnswers() {
        // Every question needs an answer: show the first one still unanswered.
        for (int i = 0; i < survey.questions.size(); i++) {
            // The check runs over the questions from the intent. On the first gap the pager jumps
            // to that page and nothing is sent.
            if (!answers.containsKey(survey.questions.get(i).id)) {
                viewPager.setCurrentItem(i);
                Toast.makeText(this, R.string.message_survey_answer_all, Toast.LENGTH_LONG).show();
                return;
            }
        }

        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<Integer, Integer> answer : answers.entrySet()) {
            // Each entry becomes one field. For example, question 12 answered with id 45 gives
            // answers[12]=45.
            body.add("answers[" + answer.getKey() + "]", String.valueOf(answer.getValue()));
        }
        // Disabled until the request answers, so a second tap cannot send twice. It is re-enabled
        // only on failure; after success it stays disabled and is hidden.
        send.setEnabled(false);
        myCityApplication.api.surveySendAnswers(myCityApplication.city.id, survey.id, body.build()).enqueue(new Callback<APIResponse<Info>>() {
            @Override
            public void onResponse(Call<APIResponse<Info>> call, Response<APIResponse<Info>> response) {
                if (APIUtils.checkAPIResponseNoDialog(SurveyQuestionsActivity.this, call, this, response)) {
                    setResult(RESULT_OK);
                    // Passing false for isOpen makes the rebuilt pages show results and hides the
                    // send button.
                    showQuestions(response.body().getData().questions, false);
                } else if (response.code() != 401) {
                    send.setEnabled(true);
                    Toast.makeText(SurveyQuestionsActivity.this, R.string.message_survey_send_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<APIResponse<Info>> call, Throwable t) {
                send.setEnabled(true);
                Toast.makeText(SurveyQuestionsActivity.this, R.string.message_survey_send_error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
