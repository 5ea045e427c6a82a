/*
 * Runs the registration screen the same way sign-in works: an AccountVM bound to the layout, live
 * error messages from property callbacks on name, email and password, and a full check with
 * shaking fields when submit is tapped. A valid submit shows the progress dialog and calls
 * register. On success a dialog confirms the sign-up, and its OK button goes back as if the back
 * key were pressed.
 */
package com.Miteren.TheMiteRen.view.activity.auth;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.Observable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.RegisterBinding;
import com.Miteren.TheMiteRen.callback.ResultCallback;
import com.Miteren.TheMiteRen.view.activity.BaseActivity;
import com.Miteren.TheMiteRen.vm.AccountVM;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class SignupActivity extends BaseActivity
{
    RegisterBinding binding;
    AccountVM viewModel;
    Context context;
    Activity activity;

    /**
     * Suppresses the live email error until the email field first loses focus.
     */
    boolean emailUntouched = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;

        // # 1 - Bind extras, set layout using databinding
        binding = DataBindingUtil.setContentView(this, R.layout.activity_signup);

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
        // Only onSuccess is overridden; it hides the progress dialog before showing the success
        // message.
        binding.btnSubmit.setOnClickListener( v -> {

            if ( validateInputs() )
            {
                showProgress();
                viewModel.register( new ResultCallback(this)
                {
                    @Override
                    public void onSuccess()
                    {
                        hideProgress();
                        // onBackPressed finishes this screen and returns to whatever lies below
                        // it. When sign-up was opened from sign-in, that screen has already
                        // finished.
                        new AlertDialog.Builder( context )
                            .setMessage( R.string.signup_success_msg )
                            .setPositiveButton(R.string.ok, (dialogInterface, which) -> SignupActivity.this.onBackPressed() )
                                .show();
                    }
                });
            }
        });

        binding.etEmail.setOnFocusChangeListener( (v, hasFocus) -> {
            if ( !hasFocus )
                emailUntouched = false;
        });
    }


    /*
     * # 5
     * Validating inputs on onPropertyChanges
     */

    private void observeValidation()
    {
        // Add onPropertyChanged callback for name field
        viewModel.name.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int propertyId) {

                // Unlike email, the name error shows from the first change, with no focus check.
                if (!viewModel.hasName() ) {
                    binding.tilName.setError(getResourceString(R.string.signup_error_name));
                } else {
                    binding.tilName.setError(null);
                }
            }
        });

        // Add onPropertyChanged callback for email field
        viewModel.email.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int propertyId) {

                if (!viewModel.isEmailValid() && !emailUntouched ) {
                    binding.tilEmail.setError(getResourceString(R.string.signup_error_email));
                } else {
                    binding.tilEmail.setError(null);
                }
            }
        });

        // Add onPropertyChanged callback for password field
        viewModel.password.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int propertyId) {
                // The live check uses isPasswordValid while submit uses canSubmitPassword. Each
                // one sets or clears the same error.
                if (!viewModel.isPasswordValid() ) {
                    binding.tilPassword.setError(getResourceString(R.string.signup_error_password));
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
        // All three checks run, so every invalid field shakes and shows its error in one pass, and
        // the result is true only if none failed. Example: an empty name with a valid email and
        // password gives one shake and false.
        boolean inputValid = true;

        if ( !viewModel.hasName() )
        {
            YoYo.with( Techniques.Shake  )
                    .duration( 500 )
                    .playOn( binding.etName );
            binding.tilName.setError( getResourceString( R.string.signup_error_name ));
            inputValid = false;
        }

        if ( !viewModel.canSubmitEmail() )
        {
            YoYo.with( Techniques.Shake  )
                    .duration( 500 )
                    .playOn( binding.etEmail );
            binding.tilEmail.setError( getResourceString( R.string.signup_error_email ));
            inputValid = false;
        }

        if ( !viewModel.canSubmitPassword() )
        {
            YoYo.with( Techniques.Shake  )
                    .duration( 500 )
                    .playOn( binding.etPassword );
            binding.tilPassword.setError( getResourceString( R.string.signup_error_password ));
            inputValid = false;
        }

        return inputValid;
    }
}
