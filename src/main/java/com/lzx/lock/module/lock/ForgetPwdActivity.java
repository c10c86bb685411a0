/*
 * Lets the user either record a security question with a date as its answer, or later answer that
 * question to get to gesture creation after forgetting the password. The two static starters put
 * the mode into the Intent, and onCreate reads it back; initToolBar and initViews both branch on
 * it. In set mode, the chosen spinner position and the picked date are stored through SpUtil under
 * two keys. Answer mode reads those keys back, shows the stored question and compares a freshly
 * picked date string against the saved one.
 */
package com.lzx.lock.module.lock;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.lzx.lock.base.BaseActivity;
import com.lzx.lock.statistics.StatisticManager;
import com.lzx.lock.utils.SpUtil;

import fast.junk.cleaner.applock.R;

public class ForgetPwdActivity extends BaseActivity {
    private static final String TAG = ForgetPwdActivity.class.getSimpleName();

    public static final int MODE_SET_SECURITY_QUESTION = 0;
    public static final int MODE_ANSWER_SECURITY_QUESTION = 1;
    public static final String BUNDLE_KEY_MODE = "mode";

    /**
     * Holds MODE_SET_SECURITY_QUESTION or MODE_ANSWER_SECURITY_QUESTION as passed in the Intent.
     */
    private int mode;
    private AppCompatSpinner questionSpinner;
    private DatePicker datePicker;
    private AppCompatButton btnConfirm;

    public static void startSetSecurityQuestion(Context context) {
        Intent intent = new Intent(context, ForgetPwdActivity.class);
        intent.putExtra(BUNDLE_KEY_MODE, MODE_SET_SECURITY_QUESTION);
        context.startActivity(intent);
    }

    public static void startAnswerSecurityQuestion(Context context) {
        Intent intent = new Intent(context, ForgetPwdActivity.class);
        intent.putExtra(BUNDLE_KEY_MODE, MODE_ANSWER_SECURITY_QUESTION);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.applock_activity_forget_pwd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the field is set before any setup runs. A missing extra
        // falls back to set mode, and any value other than 0 is treated as answer mode by
        // initToolBar and initViews.
        mode = getIntent().getIntExtra(BUNDLE_KEY_MODE, MODE_SET_SECURITY_QUESTION);
        Log.d(TAG, "onCreate mode:" + mode);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        // The action bar may be absent, so the title is only set when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(
                    mode == MODE_SET_SECURITY_QUESTION
                            ? R.string.al_title_set_security_question
                            : R.string.al_title_answer_security_question);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (mode == MODE_SET_SECURITY_QUESTION) {
            initSetSecurityQuestionViews();
        } else {
            initAnswerSecurityQuestionViews();
        }
    }

    private void initSetSecurityQuestionViews() {
        Log.d(TAG, "initSetSecurityQuestionViews");
        findViewById(R.id.question).setVisibility(View.GONE);
        questionSpinner = (AppCompatSpinner) findViewById(R.id.question_spinner);
        questionSpinner.setVisibility(View.VISIBLE);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.al_set_security_question_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.applock_spinner_item);
        questionSpinner.setAdapter(adapter);

        btnConfirm = (AppCompatButton) findViewById(R.id.btn_confirm);
        // Multiplies the primary colour into the button's background drawable to tint it; answer
        // mode applies the same tint.
        btnConfirm.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary),
                PorterDuff.Mode.MULTIPLY);
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner position is stored as the question; answer mode later uses it as an
                // index into the same string array. DatePicker months start at 0, so 5 March 2001
                // is saved as "2001:3:5" with no zero padding.
                int questionIndex = questionSpinner.getSelectedItemPosition();
                // The answer is a date stored as "year:month:day"
                String date = String.valueOf(datePicker.getYear())
                        + ":" + (datePicker.getMonth() + 1) + ":"
                        + datePicker.getDayOfMonth();
                Log.d(TAG, "selPos:" + questionIndex);
                SpUtil.getInstance().putInt("key_security_question_index", questionIndex);
                SpUtil.getInstance().putString("key_security_question_answer", date);
                // The statistics call after finish still runs, because finish only asks for the
                // activity to close.
                finish();
                StatisticManager.reportForgetPassword("security_question_ok");
            }
        });
    }

    private void initAnswerSecurityQuestionViews() {
        Log.d(TAG, "initAnswerSecurityQuestionViews");
        ((TextView) findViewById(R.id.tips_label)).setText(R.string.al_set_security_question_label);
        TextView question = (TextView) findViewById(R.id.question);
        question.setVisibility(View.VISIBLE);
        questionSpinner = (AppCompatSpinner) findViewById(R.id.question_spinner);
        questionSpinner.setVisibility(View.GONE);
        // With no saved index the first question is shown. The stored value indexes the array
        // directly, so it must stay within that array's bounds.
        int index = SpUtil.getInstance().getInt("key_security_question_index", 0);
        question.setText(getResources().getStringArray(R.array.al_set_security_question_array)[index]);

        btnConfirm = (AppCompatButton) findViewById(R.id.btn_confirm);
        btnConfirm.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary),
                PorterDuff.Mode.MULTIPLY);
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built exactly as in set mode so that the same picked date yields an identical
                // string.
                String date = String.valueOf(datePicker.getYear())
                        + ":" + (datePicker.getMonth() + 1) + ":"
                        + datePicker.getDayOfMonth();
                // When no answer was ever saved, this fallback text can never equal a
                // "year:month:day" string, so every attempt is rejected.
                String savedAnswer = SpUtil.getInstance().getString(
                        "key_security_question_answer", "key_security_question_answer_not_set");
                Log.d(TAG, "checking security answer");
                // The null check also rejects a null result from SpUtil instead of throwing.
                if (savedAnswer == null || !savedAnswer.equals(date)) {
                    Toast.makeText(ForgetPwdActivity.this, R.string.al_set_security_wrong_answer_toast,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // A correct date opens GestureCreateActivity to set a new pattern and closes
                    // this screen, so Back does not return to the question.
                    startActivity(new Intent(ForgetPwdActivity.this, GestureCreateActivity.class));
                    finish();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The mode is sent as a number inside the event text, for example "forget_password mode =
        // 1".
        StatisticManager.reportForgetPassword("forget_password mode = "+mode);
    }

    /**
     * Left empty because all click handling is wired in the two view setup methods.
     */
    @Override
    protected void initAction() {

    }
}
