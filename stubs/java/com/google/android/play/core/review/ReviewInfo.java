package com.google.android.play.core.review;

/**
 * Stand-in for Play Core's ReviewInfo: the token a granted review request hands to launchReviewFlow.
 */
public final class ReviewInfo {

    ReviewInfo() {
    }
}
