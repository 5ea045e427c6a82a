package com.Miteren.TheMiteRen.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.Miteren.TheMiteRen.R;

public class ProgressBarHelper {

    /**
     * Tints the bar by value. 31 to 100 is lime, 20 to 30 light yellow, and 1 to 19 light orange.
     * Anything else, such as 0, a negative value or one above 100, is dark grey.
     */
    public static void setProgressColored(ProgressBar view, int progress) {


        Context context = view.getContext();

        // mutate() keeps the tint from spreading to other bars that share the same drawable state.
        Drawable progressDrawable = view.getProgressDrawable().mutate();
        progressDrawable.setColorFilter(progress > 30 && progress <= 100 ? ContextCompat.getColor(context, R.color.brand_lime) : progress >= 20 && progress <= 30 ?
                ContextCompat.getColor(context, R.color.brand_yellow_light) :
                progress >= 1 && progress < 20 ?
                        ContextCompat.getColor(context, R.color.brand_orange_light) : ContextCompat.getColor(context, R.color.dark_grey_color)
                , PorterDuff.Mode.SRC_IN);
        view.setProgressDrawable(progressDrawable);

        view.setProgress(progress);
    }


    /**
     * Returns a new array one longer than the given one, with the capitalizing filter in the last
     * slot. The given array is left unchanged.
     */
    public static InputFilter[] appendCapitalizeFilter(InputFilter[] inputFilterArray) {

        InputFilter secondaryInputFilter[] = new InputFilter[(inputFilterArray.length + 1)];

        // arraycopy() from first given array to secondary array.
        System.arraycopy(inputFilterArray, 0, secondaryInputFilter, 0, inputFilterArray.length);

        InputFilter newInputFilter = (source, start, end, dest, dstart, dend) -> {

            // Input of one character or none, such as a single keystroke, returns null, so the
            // edit is kept as typed.
            if (source.length() > 1) {
                StringBuilder result = new StringBuilder(end - start);
                // Appending each character that comes through source to result

                // first character should be in CAPS.
                result.append(Character.toUpperCase(source.charAt(start)));
                // for rest of them we can change to LOWERCASE.
                for (int i = start + 1; i < end; i++) {
                    result.append(Character.toLowerCase(source.charAt(i)));
                }
                // The word miteren in any case gets the brand casing MiteRen by upper-casing the
                // characters at index 0 and 4.
                if(source.toString().trim().equalsIgnoreCase("miteren")){
                    result.replace(0,1,"M");
                    result.replace(4,5,"R");
                }
                // In case our source string is Spanned (In case source string is styled by CharacterStyle classes, (StrikeThroughStyle, BoldStyle etc)
                if (source instanceof Spanned) {
                    // We have to store those style information. So we create new SpannableString instance.
                    SpannableString sp = new SpannableString(result);
                    // Copy spans from source string to our result.
                    TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                    return sp;
                } else {
                    // Else just return the capitalized result
                    return result;
                }
            } else {
                return null;
            }

        };

        // Assign last position of our array with newly created InputFilter for setting CAPITALISE behavior.
        secondaryInputFilter[inputFilterArray.length] = newInputFilter;
        return secondaryInputFilter;
    }

}
