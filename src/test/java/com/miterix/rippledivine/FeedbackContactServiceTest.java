package com.miterix.rippledivine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FeedbackContactServiceTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Api.up();
        main = AppStart.start();
    }

    /** Opens the screen the main screen's button leads to, as the app does. */
    private <T extends AppCompatActivity> T open(int button, Class<T> screen) {
        main.findViewById(button).performClick();
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private String submit(FeedbackActivity feedback, String... form) {
        int[] fields = {R.id.editName, R.id.editContact, R.id.editEmail, R.id.editMessage};
        for (int i = 0; i < form.length; i++) {
            ((EditText) feedback.findViewById(fields[i])).setText(form[i]);
        }
        ShadowToast.reset();
        feedback.findViewById(R.id.txtSubmit).performClick();
        AppStart.waitFor(main, () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void submitPostsTheTrimmedFormAndClearsIt() throws Exception {
        FeedbackActivity feedback = open(R.id.imgFeedback, FeedbackActivity.class);
        assertEquals("Feedback send successfully", submit(feedback, " Asha ", "9876543210", " asha@example.com ", " Hello\n"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Asha\t9876543210\tasha@example.com\tHello\n",
                new String(Files.readAllBytes(Api.data.resolve("feedback.tsv")), StandardCharsets.UTF_8));
        assertEquals("", ((EditText) feedback.findViewById(R.id.editMessage)).getText().toString());
        assertTrue(feedback.findViewById(R.id.editName).isFocused());
    }

    @Test
    public void checksRunInFormOrderAndFocusTheFirstFailure() throws Exception {
        FeedbackActivity feedback = open(R.id.imgFeedback, FeedbackActivity.class);
        String[][] cases = {
                {"enter_your_full_name", "editName", "  ", "9876543210", "a@b.co", "Hi"},
                {"enter_your_mobile_number", "editContact", "Asha", " ", "a@b.co", "Hi"},
                {"enter_your_mobile_number", "editContact", "Asha", "987654321", "a@b.co", "Hi"},
                {"enter_your_email_address", "editEmail", "Asha", "9876543210", "", "Hi"},
                {"enter_your_email_address", "editEmail", "Asha", "9876543210", "a@b", "Hi"},
                {"enter_your_message", "editMessage", "Asha", "9876543210", "a@b.co", " "}};
        for (String[] c : cases) {
            String message = feedback.getString(feedback.getResources().getIdentifier(c[0], "string", feedback.getPackageName()));
            assertEquals(message, submit(feedback, c[2], c[3], c[4], c[5]));
            assertTrue(c[1], feedback.findViewById(feedback.getResources().getIdentifier(c[1], "id", feedback.getPackageName())).isFocused());
        }
        assertFalse(Files.exists(Api.data.resolve("feedback.tsv")));
        assertTrue(FeedbackActivity.isValidEmail("asha.k@mail.example.org"));
        assertFalse(FeedbackActivity.isValidEmail(null));
    }

    @Test
    public void submitToastsWhenTheServerFailsOrIsDown() throws Exception {
        FeedbackActivity feedback = open(R.id.imgFeedback, FeedbackActivity.class);
        Files.createDirectory(Api.data.resolve("feedback.tsv"));
        assertEquals(feedback.getString(R.string.something_wrong) + " Not Found", submit(feedback, "Asha", "9876543210", "a@b.co", "Hi"));
        assertEquals("Asha", ((EditText) feedback.findViewById(R.id.editName)).getText().toString());
        Api.down();
        assertEquals(feedback.getString(R.string.check_internet), submit(feedback));
    }

    @Test
    public void rateOpensTheStorePageAndBackCloses() {
        FeedbackActivity feedback = open(R.id.imgFeedback, FeedbackActivity.class);
        feedback.findViewById(R.id.txtRate).performClick();
        Intent store = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.miterix.rippledivine", store.getDataString());
        feedback.findViewById(R.id.imgBack).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void contactOpensAndBackCloses() {
        ContactActivity contact = open(R.id.imgContact, ContactActivity.class);
        contact.findViewById(R.id.imgBack).performClick();
        assertTrue(contact.isFinishing());
    }

    @Test
    public void everyBindGetsTheOneBinder() {
        AudioServiceClass service = Robolectric.buildService(AudioServiceClass.class).create().get();
        IBinder binder = service.onBind(new Intent(main, AudioServiceClass.class));
        assertTrue(binder instanceof AudioServiceBinder);
        assertSame(binder, service.onBind(new Intent()));
    }
}
