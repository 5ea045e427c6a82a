package com.Miteren.TheMiteRen.callback;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.view.activity.BaseActivity;

/**
 * What the caller of a view-model request is told. By default, when the context is a BaseActivity,
 * every outcome hides its progress dialog, and an error or failure is shown in a dialog; with any
 * other context (or none) nothing is shown.
 */
public class ResultCallback {
    protected final Context context;

    public ResultCallback(Context context) {
        this.context = context;
    }

    public void onSuccess() {
        hideProgress();
    }

    public void onError(String message) {
        hideProgress();
        showMessage(message);
    }

    public void onFailure(String message) {
        hideProgress();
        showMessage(message);
    }

    /** Called after onSuccess. */
    public void onResult() {
        hideProgress();
    }

    /** Called after onResult. */
    public void onComplete() {
        hideProgress();
    }

    private void hideProgress() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).hideProgress();
        }
    }

    private void showMessage(String message) {
        if (context instanceof BaseActivity) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.oops)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }
}
