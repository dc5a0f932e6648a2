/*
 * Robolectric tests of SurveyQuestionsActivity that load a survey through the app's API, start the
 * activity with it, and drive the ViewPager pages of its questions by clicking answer views. One
 * test answers both questions, then checks the answers the server received, the hidden send button
 * and the pie chart drawn on a canvas. A second test checks that a closed survey shows only its
 * results. A third checks that a missing answer blocks the send. logIn stores a city account
 * before each test.
 */
package it.fendanex.mycity.controllers.activities.surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import it.fendanex.mycity.R;
import it.fendanex.mycity.StandInApplication;
import it.fendanex.mycity.Wait;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.model.SurveyQuestion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SurveyQuestionsActivityTest {

    /**
     * The running application, cast to StandInApplication for its api and storeCity helpers; the
     * cast throws ClassCastException if the test setup runs a different application class.
     */
    private final StandInApplication app = (StandInApplication) RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws IOException {
        app.storeCity("mario.rossi@example.org", "mycity123");
    }

    /** Started as DetailActivity starts it: SURVEY = the survey it loaded, with is_open set. */
    private SurveyQuestionsActivity open(int id, boolean isOpen) throws IOException {
        // execute() runs the request synchronously on the test thread, and Retrofit's body() is
        // null on an error response, so a failed load shows up here as a NullPointerException.
        Info survey = app.api.content(1201, "surveys", id, "?include=gallery,pois,attachments,questions,related").execute().body().getData();
        // is_open is overwritten after loading, so the same survey id can be opened either as open
        // or as closed.
        survey.is_open = isOpen;
        Intent intent = new Intent(app, SurveyQuestionsActivity.class);
        intent.putExtra("SURVEY", survey);
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so views get measured and laid out, which the chart-width wait below relies on.
        return Robolectric.buildActivity(SurveyQuestionsActivity.class, intent).setup().visible().get();
    }

    /** The page (fragment view) of this question. */
    private static View page(SurveyQuestionsActivity activity, int questionId) {
        // Matches fragments by the id of their SurveyQuestion argument and skips those with no
        // view yet, so a question whose page has not been built raises the AssertionError below.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (((SurveyQuestion) fragment.getArguments().getSerializable("SURVEY_QUESTION")).id == questionId && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page for question " + questionId);
    }

    /**
     * Row 0 is the legend's first child; the title text holds the percentage followed by the
     * answer label.
     */
    private static String legend(View page, int row) {
        LinearLayout legend = page.findViewById(R.id.fragment_survey_question_legend);
        return ((TextView) legend.getChildAt(row).findViewById(R.id.item_answer_legend_title)).getText().toString();
    }

    @Test
    public void answersAreSentAndTheResultsDrawn() throws IOException {
        SurveyQuestionsActivity activity = open(801, true);
        // Answer views are found by the answer's id, so clicking view 8112 selects answer 8112,
        // the value expected later as answer_id.
        page(activity, 811).findViewById(8112).performClick();
        ((ViewPager) activity.findViewById(R.id.activity_survey_questions_viewpager)).setCurrentItem(1);
        page(activity, 812).findViewById(8122).performClick();

        activity.findViewById(R.id.activity_survey_questions_send).performClick();

        // The send completes asynchronously, so the test polls until the activity sets RESULT_OK
        // and only then reads what the server received.
        Wait.until(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        List<Map<String, String>> sent = StandInApplication.server.surveyAnswers();
        // One entry per question, in page order: 8112 for question 811, then 8122 for question
        // 812.
        assertEquals(2, sent.size());
        assertEquals("8112", sent.get(0).get("answer_id"));
        assertEquals("8122", sent.get(1).get("answer_id"));
        assertEquals(View.GONE, activity.findViewById(R.id.activity_survey_questions_send).getVisibility());
        ((ViewPager) activity.findViewById(R.id.activity_survey_questions_viewpager)).setCurrentItem(0);
        // A non-zero width means the chart has been laid out, so drawing it into a canvas below
        // records real arcs.
        Wait.until(() -> page(activity, 811).findViewById(R.id.fragment_survey_question_anychartview).getWidth() > 0);
        View results = page(activity, 811);
        // Each legend row shows the answer's share of the votes with one decimal: 3 of 5 votes
        // gives 60.0%, and 2 of 5 gives 40.0%.
        assertEquals("60.0% Parco comunale", legend(results, 0));
        assertEquals("40.0% Lungolago", legend(results, 1));
        // Drawn from the top clockwise: 3 of 5 votes, then 2 of 5.
        Canvas canvas = new Canvas();
        // ShadowCanvas records each arc drawn. In Canvas angles, 0° is at three o'clock and
        // positive angles turn clockwise, so a start of -90° means twelve o'clock.
        results.findViewById(R.id.fragment_survey_question_anychartview).draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals(2, drawn.getArcPaintHistoryCount());
        assertEquals(-90f, drawn.getDrawnArc(0).startAngle, 0.01);
        // Each sweep is the share times 360: 0.6 × 360 = 216 and 0.4 × 360 = 144, which together
        // close the circle.
        assertEquals(216f, drawn.getDrawnArc(0).sweepAngle, 0.01);
        assertEquals(144f, drawn.getDrawnArc(1).sweepAngle, 0.01);
    }

    @Test
    public void aClosedSurveyShowsItsResultsOnly() throws IOException {
        SurveyQuestionsActivity activity = open(802, false);

        assertEquals(View.GONE, activity.findViewById(R.id.activity_survey_questions_send).getVisibility());
        View voted = page(activity, 821);
        assertEquals(View.VISIBLE, voted.findViewById(R.id.fragment_survey_question_anychartview).getVisibility());
        // Question 821 has votes, so its chart is shown and the radio group for answering is
        // hidden.
        assertEquals(View.GONE, voted.findViewById(R.id.fragment_survey_question_radiogroup).getVisibility());
        assertEquals("75.0% Sì", legend(voted, 0));
        View noVotes = page(activity, 822);
        // Question 822 has no votes, so its chart is hidden too and the radio group label carries
        // the no-votes text instead.
        assertEquals(View.GONE, noVotes.findViewById(R.id.fragment_survey_question_anychartview).getVisibility());
        assertEquals("Nessun voto registrato.",
                ((TextView) noVotes.findViewById(R.id.fragment_survey_question_radiogroup_label)).getText().toString());
    }

    @Test
    public void anUnansweredQuestionStopsTheSending() throws IOException {
        SurveyQuestionsActivity activity = open(801, true);
        // Only question 811 is answered; question 812 is left blank.
        page(activity, 811).findViewById(8111).performClick();

        activity.findViewById(R.id.activity_survey_questions_send).performClick();

        // The expected text comes from the app's string resource, so the check follows whatever
        // that resource holds.
        assertEquals(app.getString(R.string.message_survey_answer_all), ShadowToast.getTextOfLatestToast());
        // The pager is moved to the unanswered question, index 1 (question 812), and nothing
        // reaches the server.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.activity_survey_questions_viewpager)).getCurrentItem());
        assertTrue(StandInApplication.server.surveyAnswers().isEmpty());
    }
}
