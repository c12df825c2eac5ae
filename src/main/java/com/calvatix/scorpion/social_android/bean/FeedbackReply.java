/*
 * Empty data class with no fields, methods or constructors of its own.
 */
package com.calvatix.scorpion.social_android.bean;

public class FeedbackReply {
}
