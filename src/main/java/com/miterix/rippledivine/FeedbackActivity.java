/*
 * Collects a name, phone, email and message, checks them in order when submit is tapped, and posts
 * them through ApiInterface.sendFeedback. Only the first failing check is reported, as a toast and
 * focus on that field, and no request is sent. A valid form shows a blocking progress dialog and
 * enqueues the call. The callback dismisses the dialog, then either clears the form or shows an
 * error toast.
 */
package com.miterix.rippledivine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.miterix.models.ResponseModel;
import com.miterix.retro.ApiClient;
import com.miterix.retro.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends AppCompatActivity {

    EditText editName, editContact, editEmail, editMessage;
    /**
     * True only for non-empty text that matches the platform email pattern; the emptiness test
     * runs first, so the matcher never sees null or empty input.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        editName = findViewById(R.id.editName);
        editContact = findViewById(R.id.editContact);
        editEmail = findViewById(R.id.editEmail);
        editMessage = findViewById(R.id.editMessage);

        findViewById(R.id.imgBack).setOnClickListener(view -> finish());

        findViewById(R.id.txtRate).setOnClickListener(view ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()))));

        findViewById(R.id.txtSubmit).setOnClickListener(view -> {

            // Trimmed, so input of only spaces counts as empty below.
            String feedname = editName.getText().toString().trim();
            String feedphone = editContact.getText().toString().trim();
            String feedemail = editEmail.getText().toString().trim();
            String feedmsg = editMessage.getText().toString().trim();

            if (TextUtils.isEmpty(feedname)) {
                Toast.makeText(this, getString(R.string.enter_your_full_name), Toast.LENGTH_SHORT).show();
                editName.requestFocus();
            } else if (TextUtils.isEmpty(feedphone)) {
                Toast.makeText(this, getString(R.string.enter_your_mobile_number), Toast.LENGTH_SHORT).show();
                editContact.requestFocus();
            } else if (feedphone.length() != 10) {
                Toast.makeText(this, getString(R.string.enter_your_mobile_number), Toast.LENGTH_SHORT).show();
                editContact.requestFocus();
            } else if (TextUtils.isEmpty(feedemail)) {
                Toast.makeText(this, getString(R.string.enter_your_email_address), Toast.LENGTH_SHORT).show();
                editEmail.requestFocus();
            } else if (!isValidEmail(feedemail)) {
                Toast.makeText(this, getString(R.string.enter_your_email_address), Toast.LENGTH_SHORT).show();
                editEmail.requestFocus();
            } else if (TextUtils.isEmpty(feedmsg)) {
                Toast.makeText(this, getString(R.string.enter_your_message), Toast.LENGTH_SHORT).show();
                editMessage.requestFocus();
            } else {

                // Not cancelable, so the back key cannot dismiss it; only the callbacks below
                // close it.
                final ProgressDialog dialog = ProgressDialog.show(this, null, "Please Wait", false, false);
                // A new ApiInterface proxy is created from ApiClient.getClient() on each valid
                // submit.
                ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                Call<ResponseModel> call = apiInterface.sendFeedback(feedname, feedphone, feedemail, feedmsg);

                // enqueue runs the request off the main thread, and Retrofit on Android delivers
                // these callbacks on the main thread, so they can update views and show toasts
                // directly.
                call.enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Only status 200 counts as success; other 2xx codes fall to the error
                        // branch.
                        if (response.code() == 200) {

                            // The form is cleared only when the validation string is exactly
                            // "true"; any other value keeps the fields and shows no toast.
                            if (response.body().getValidation().equals("true")) {
                                Toast.makeText(FeedbackActivity.this, "Feedback send successfully", Toast.LENGTH_SHORT).show();
                                editName.setText("");
                                editContact.setText("");
                                editEmail.setText("");
                                editMessage.setText("");
                                editName.requestFocus();
                            }
                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Appends the HTTP reason text from response.message() to the generic
                            // error string.
                            Toast.makeText(FeedbackActivity.this, getString(R.string.something_wrong) + " " + response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Retrofit calls onFailure for network errors and for failures to parse
                        // the reply, so both show the connectivity message.
                        Toast.makeText(FeedbackActivity.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    }
                });
            }

        });
    }
}
