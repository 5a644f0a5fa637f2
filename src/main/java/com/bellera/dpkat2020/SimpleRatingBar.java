package com.bellera.dpkat2020;

import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;

/**
 * Contract for a star rating control: rating value, star count, spacing, and the drawables used
 * for empty and filled stars.
 */
interface SimpleRatingBar {
    float getRating();

    void setRating(float rating);

    void setNumStars(int numStars );//the number of stars to display
    int getNumStars();

    int getStarPadding();
    void setStarPadding(int starPadding);//the padding between stars

    void setEmptyDrawable(Drawable drawable);
    void setEmptyDrawableRes(@DrawableRes int res);
    void setFilledDrawableRes(@DrawableRes int res);// drawables representing a filled star
    void setFilledDrawable(Drawable drawable);



}
