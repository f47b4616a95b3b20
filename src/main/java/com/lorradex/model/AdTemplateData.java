package com.lorradex.model;

/**
 * The native ad data that a template is rendered for.
 */
public class AdTemplateData {
}
