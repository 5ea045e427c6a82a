/*
 * Holds the sign-in form state (name, email, password) as bindable fields and sends login,
 * registration and password-reset requests through the injected API service. Each request reports
 * through the caller's ResultCallback, wrapped in ApiCallback. A successful login writes the
 * session (id, name, email, auth header) into AppPreferences. Logout clears that session,
 * remembers the email as the last one and disconnects devices through the scanner, and the next
 * login compares against that remembered email to decide whether cached history is cleared. The
 * other methods check the form fields with inherited validators or pass preference flags straight
 * through.
 */
package com.Miteren.TheMiteRen.vm;

import android.databinding.ObservableField;

import com.Miteren.TheMiteRen.connection.MiterenScanner;
import com.Miteren.TheMiteRen.network.ApiCallback;
import com.Miteren.TheMiteRen.network.MiterenApiService;
import com.Miteren.TheMiteRen.callback.ResultCallback;
import com.Miteren.TheMiteRen.inject.MiterenRepository;
import com.Miteren.TheMiteRen.inject.AppPreferences;
import com.Miteren.TheMiteRen.model.apiModel.mMessage;
import com.Miteren.TheMiteRen.model.businessModel.mUser;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Response;

public class AccountVM extends BaseViewModel {

    @Inject
    MiterenApiService webServiceManager;

    @Inject
    AppPreferences prefs;

    @Inject
    MiterenScanner scanner;

    @Inject
    MiterenRepository historyRepository;

    public ObservableField<String> name = new ObservableField<>();
    public ObservableField<String> email = new ObservableField<>();
    public ObservableField<String> password = new ObservableField<>();
    public mUser user;

    public AccountVM() {
        // Injection runs first so later calls have their collaborators, and user must exist before
        // initFields reads its name and email into the bound fields.
        injectDependencies();

        user = new mUser();

        initFields();
    }

    private void injectDependencies() {
        // The component injects only while at least one of the four fields is still null, so a
        // repeat call does nothing once all are set.
        if (webServiceManager == null || prefs == null || scanner == null || historyRepository == null) {
            this.getComponent().inject(this);
        }
    }

    private void initFields() {
        name.set(user.getName());
        email.set(user.getEmail());
        // The password starts empty rather than coming from the user model, so canSubmitPassword
        // is false until the user types one.
        password.set("");
    }

    /**
     * Sends the current email and password fields; only onResponse is overridden here, so failures
     * go through ApiCallback and the callback it wraps.
     */
    public void login(ResultCallback callback) {
        webServiceManager.login(email.get(), password.get())
                .enqueue(new ApiCallback<mUser>(callback) {

                    @Override
                    public void onResponse(Call<mUser> call, Response<mUser> response) {
                        // The session values come from the response body and are written before
                        // the last-email check below, which reads a separate preference that only
                        // logout sets.
                        prefs.setAuthenticated(true);
                        prefs.setUserId(response.body().getId());
                        prefs.setUserName(response.body().getName());
                        prefs.setUserEmail(response.body().getEmail());
                        prefs.setAuthHeader(response.body().getAuthHeader());

                        // another account than the last one: drop its cached history
                        if (!prefs.getLastEmail().equals(response.body().getEmail()))
                            historyRepository.clearAll();
                    }
                });
    }

    public void register(ResultCallback callback) {
        // The onResponse override is empty, so a successful registration stores nothing locally
        // and any reaction is left to ApiCallback and the wrapped callback.
        webServiceManager.register(email.get(), password.get(), name.get())
                .enqueue(new ApiCallback<mUser>(callback) {

                    @Override
                    public void onResponse(Call<mUser> call, Response<mUser> response) {
                    }
                });
    }

    public void requestPasswordReset(ResultCallback callback) {
        // When the form email is empty, the stored session email is copied into the field first,
        // so a signed-in user can request a reset without typing it.
        if (email.get().isEmpty())
            email.set(getStoredEmail());

        webServiceManager.resetPassword(email.get())
                .enqueue(new ApiCallback<mMessage>(callback) {
                    @Override
                    public void onResponse(Call<mMessage> call, Response<mMessage> response) {
                    }
                });
    }

    public void logout() {
        prefs.clearUserId();
        prefs.clearAuthHeader();
        prefs.clearUserName();
        // setLastEmail must read the user email before clearUserEmail runs, or the account that
        // signed out would not be remembered and the next login could not tell whether to clear
        // history.
        prefs.setLastEmail(prefs.getUserEmail());
        prefs.clearUserEmail();
        prefs.setAuthenticated(false);
        scanner.disconnectDevices(null, false);
    }

    public boolean isLoggedIn() {
        return prefs.isLoggedIn();
    }

    public boolean isSyncEnabled() {
        return prefs.isSyncEnabled();
    }

    public void disableSync() {
        prefs.setSyncEnabled(false);
    }

    public boolean hasName() {
        return !name.get().equals("");
    }

    public boolean canSubmitEmail() {
        // Submission needs both a valid format and a non-empty field; the explicit empty check
        // stops an empty email from passing on format alone.
        return isEmailValid() && !email.get().equals("");
    }

    public boolean isEmailValid() {
        return validateEmailAddress(email.get());
    }

    public boolean canSubmitPassword() {
        return isPasswordValid() && !password.get().equals("");
    }

    public boolean isPasswordValid() {
        String pwdText = password.get();
        // All four inherited checks must pass, with 6 given as the length argument; the && chain
        // stops at the first check that fails.
        return validatePasswordHasLowerCase(pwdText) &&
                validatePasswordHasUpperCase(pwdText) &&
                validatePasswordHasNumber(pwdText) &&
                validatePasswordLength(pwdText, 6);
    }

    public String getStoredEmail() {
        return prefs.getUserEmail();
    }

    public String getStoredName() {
        return prefs.getUserName();
    }

    public String getStoredToken() {
        return prefs.getAuthHeader();
    }

    public void setUseFingerprint(boolean useFingerprint) {
        prefs.setUseFingerprint(useFingerprint);
    }

    public boolean isUseFingerprint() {
        return prefs.isUseFingerprint();
    }

    public void setHighSecurityLevel(boolean highSecurityLevel) {
        prefs.setHighSecurityLevel(highSecurityLevel);
    }

    public boolean isHighSecurityLevel() {
        return prefs.isHighSecurityLevel();
    }
}
