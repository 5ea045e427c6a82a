/*
 * Runs the sign-in screen over an AccountVM bound to the layout. Field errors update live through
 * property callbacks on the view model's email and password. They are checked again, with a shake,
 * when login or forgot password is tapped. A valid login shows the progress dialog, calls login
 * and on success opens the main screen as a fresh task. Forgot password confirms the address in a
 * dialog before asking for a reset, and create account replaces this screen with sign-up.
 */
package com.Miteren.TheMiteRen.view.activity.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.Observable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.SigninBinding;
import com.Miteren.TheMiteRen.callback.ResultCallback;
import com.Miteren.TheMiteRen.view.activity.BaseActivity;
import com.Miteren.TheMiteRen.view.activity.DrawerMainActivity;
import com.Miteren.TheMiteRen.vm.AccountVM;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class SigninActivity extends BaseActivity
{
    SigninBinding binding;
    AccountVM viewModel;
    Context context;
    Activity activity;

    /**
     * Stays true until the email field first loses focus. Until then the live email error is
     * suppressed, so the user is not warned while still typing.
     */
    boolean emailUntouched = true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;

        // # 1 - Bind extras, set layout using databinding
        binding = DataBindingUtil.setContentView(this, R.layout.activity_signin);

        // # 2 - Bind viewmodel
        viewModel = new AccountVM();
        binding.setViewModel( viewModel );

        // # 3 - Bind keyboard dismiss
        attachKeyboardDismiss(binding.root);

        // # 4 - Bind listeners
        bindListeners();

        // # 5 - Bind property changes listeners
        observeValidation();
    }


    /*
     * # 4
     * Binding buttons Listeners
     */
    private void bindListeners()
    {
        // Only onSuccess is overridden here; it hides the progress dialog and opens the main
        // screen.
        binding.btnLogin.setOnClickListener( v -> {

            if ( validateInputs() )
            {
                showProgress();
                viewModel.login( new ResultCallback(this) {
                    @Override
                    public void onSuccess() {
                        hideProgress();
                        goToMain();
                    }
                });
            }
        });

        binding.etEmail.setOnFocusChangeListener( (v, hasFocus) -> {
           if ( !hasFocus )
               emailUntouched = false;
        });

        // Only the email has to be valid for a reset. The confirm dialog shows the address from
        // viewModel.email, and only Confirm sends the request; Cancel just closes the dialog.
        binding.tvForgotPassword.setOnClickListener(view ->  {

            if ( validateEmail() )
            {
                new AlertDialog.Builder(context)
                    .setTitle( R.string.signin_forgot_password )
                    .setMessage( String.format(getResourceString(R.string.signin_dialog_forgot_msg), viewModel.email.get()) )
                    .setPositiveButton( R.string.confirm ,
                        (dialog, which) ->
                        {
                            showProgress();
                            viewModel.requestPasswordReset( new ResultCallback(this) {
                                @Override
                                public void onSuccess() {
                                    hideProgress();
                                    // Success is reported with a short snackbar on the root view.
                                    Snackbar.make(binding.root, R.string.signin_forgot_success, Snackbar.LENGTH_SHORT)
                                            .show();
                                }
                            });
                    })
                    .setNegativeButton( R.string.cancel, null)
                    .show();
            }
           });

        // Create Account
        binding.tvCreateAccount.setOnClickListener( v -> {

            // finish removes sign-in from the back stack, so backing out of sign-up does not
            // return to it.
            Intent intent = new Intent( context, SignupActivity.class);
            startActivity( intent );
            finish();
        });
    }


    /*
     * # 5
     * Validating inputs on onPropertyChanges
     */

    private void observeValidation()
    {
        // Add onPropertyChanged callback for email field
        viewModel.email.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int propertyId) {

                // Example: with invalid email text and emailUntouched still true, the error is
                // cleared instead of shown. After the first blur, the same text shows the error.
                if (!viewModel.isEmailValid() && !emailUntouched ) {
                    binding.tilEmail.setError(getResourceString(R.string.signin_error_email));
                } else {
                    binding.tilEmail.setError(null);
                }
            }
        });

        // Add onPropertyChanged callback for password field
        viewModel.password.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int propertyId) {
                // Only an empty password counts as an error; any non-empty text clears it.
                if ( viewModel.password.get().equals("") ) {
                    binding.tilPassword.setError(getResourceString(R.string.signin_error_password));
                } else {
                    binding.tilPassword.setError(null);
                }
            }
        });
    }


    /*
     * # 6
     * Validating Before Submit
     */
    private boolean validateInputs()
    {
        // Every check runs even after one fails, so all invalid fields shake and show their errors
        // at once. On submit the email error is set whatever emailUntouched holds, and the check
        // uses canSubmitEmail instead of the isEmailValid used by the live check.
        boolean inputValid = true;

        if ( !viewModel.canSubmitEmail() )
        {
            YoYo.with( Techniques.Shake  )
                    .duration( 500 )
                    .playOn( binding.etEmail );
            binding.tilEmail.setError( getResourceString( R.string.signin_error_email ));
            inputValid = false;
        }

        if  ( viewModel.password.get().equals( ""  ))
        {
            YoYo.with( Techniques.Shake  )
                    .duration( 500 )
                    .playOn( binding.etPassword );
            binding.tilPassword.setError( getResourceString( R.string.signin_error_password ));
            inputValid = false;
        }

        return inputValid;
    }

    /**
     * Email-only check used by forgot password. It shakes the email field and sets its error but
     * leaves the password field alone.
     */
    private boolean validateEmail()
    {
        if ( !viewModel.canSubmitEmail() )
        {
            YoYo.with( Techniques.Shake  )
                    .duration( 500 )
                    .playOn( binding.etEmail );
            binding.tilEmail.setError( getResourceString( R.string.signin_error_email ));
            return false;
        }

        return true;
    }


    private void goToMain()
    {
        // NEW_TASK together with CLEAR_TASK clears this task's back stack, so back from the main
        // screen does not return to sign-in or intro, and no finish call is needed.
        Intent restartIntent = new Intent(context, DrawerMainActivity.class);
        restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(restartIntent);
    }
}
