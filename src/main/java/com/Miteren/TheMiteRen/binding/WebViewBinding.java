/*
 * Exposes the web screen's FrameLayout root, its WebView and its ProgressBar as typed fields and
 * binds no data. Its dirty-flag methods only cycle one bit through the rebind that the constructor
 * requests.
 */
package com.Miteren.TheMiteRen.binding;

import android.view.View;

import com.Miteren.TheMiteRen.R;

public class WebViewBinding extends android.databinding.ViewDataBinding  {

private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
/**
 * webView takes slot 1 and progressBar slot 2; with the root FrameLayout at slot 0, that gives the
 * array size of 3 used in the constructor.
 */
private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
static {
        sViewsWithIds.put(R.id.webView, 1);
        sViewsWithIds.put(R.id.progressBar, 2);
        }
// views
        public final android.widget.ProgressBar progressBar;
public final android.widget.FrameLayout container;
public final android.webkit.WebView webView;

        public WebViewBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.progressBar = (android.widget.ProgressBar) bindings[2];
        this.container = (android.widget.FrameLayout) bindings[0];
        this.container.setTag(null);
        this.webView = (android.webkit.WebView) bindings[1];
        setRootTag(root);
        invalidateAll();
        }

public void invalidateAll() {
synchronized(this) {
        mDirtyFlags = 0x1L;
        }
        requestRebind();
        }

@Override
public boolean setVariable(int variableId, Object variable) {
    // Accepts every id without storing anything, as the layout has no variables.
    return true;
}

@Override
public boolean hasPendingBindings() {
synchronized(this) {
        // Only the pending rebind from invalidateAll can make this true; it turns false once
        // executeBindings runs.
        if (mDirtyFlags != 0) {
        return true;
        }
        }
        return false;
        }



@Override
protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        return false;
        }

@Override
protected void executeBindings() {
        // nothing is bound in this layout, only the dirty flags are cleared
        synchronized(this) {
        mDirtyFlags = 0;
        }
        }
        // dirty flag
        private  long mDirtyFlags = 0xffffffffffffffffL;
/* flag mapping
        flag 0 (0x1L): null
flag mapping end*/
        }
