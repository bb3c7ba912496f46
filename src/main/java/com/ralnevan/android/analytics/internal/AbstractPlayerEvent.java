package com.ralnevan.android.analytics.internal;

import com.ralnevan.global.android.models.JsonModel;

/**
 * Base of the events that tell of the player's own doings. Class and source come from
 * AbstractAnalyticsEvent unless the event names its own.
 */
@JsonModel
public abstract class AbstractPlayerEvent extends AbstractAnalyticsEvent
{
}
