package com.pelvarex.card.app.entity;

/**
 * Posted when a template has been saved, so that template lists reload.
 */
public class TemplateChangeSuccessEvent {
}
