package com.lorradex.template;

import com.lorradex.model.AdTemplateData;

/**
 * Gives the layout template text of a native ad.
 */
public abstract class TemplateProvider {

    public abstract String renderTemplate(AdTemplateData data, int type, int templateId);
}
