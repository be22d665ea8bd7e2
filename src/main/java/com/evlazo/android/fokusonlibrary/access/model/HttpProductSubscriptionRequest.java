package com.evlazo.android.fokusonlibrary.access.model;

/**
 * GET of the customer's product subscriptions. Only the URL is used.
 */
public class HttpProductSubscriptionRequest extends HttpBaseRequest {
}
