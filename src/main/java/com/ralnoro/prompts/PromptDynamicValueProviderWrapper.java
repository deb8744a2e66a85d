/*
 * Wraps a prompt's value provider so that each read of values first hands a dynamic provider the
 * prompts' context, through which it reads the values of the prompts it depends on.
 * isValueDisplayed passes straight through. The prompt is kept only for getPrompt.
 */
package com.ralnoro.prompts;

import com.ralnoro.prompts.components.webapp.visuals.model.PromptComponentModelInterface;
import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;

import java.util.List;
import java.util.Locale;

/**
 * The value provider of a prompt, given the prompts' context before its values are read (when it
 * is a dynamic provider).
 */
public class PromptDynamicValueProviderWrapper implements ValueProviderInterface {
	private final ValueProviderInterface provider;
	private final DynamicPromptValueContextInterface context;
	private final PromptComponentModelInterface prompt;

	public PromptDynamicValueProviderWrapper(ValueProviderInterface provider, DynamicPromptValueContextInterface context,
			PromptComponentModelInterface prompt) {
		this.provider = provider;
		this.context = context;
		this.prompt = prompt;
	}

	public PromptComponentModelInterface getPrompt() {
		return prompt;
	}

	/**
	 * The context is set again on every call, just before the read, so each read uses this
	 * wrapper's context. A provider that is not dynamic is called unchanged.
	 */
	public List getValues(SearchCriteria criteria, int maxCount, Locale locale) throws ValueProviderException {
		if (provider instanceof DynamicValueProviderInterface)
			((DynamicValueProviderInterface) provider).setDynamicPromptValueContext(context);
		return provider.getValues(criteria, maxCount, locale);
	}

	public boolean isValueDisplayed() {
		return provider.isValueDisplayed();
	}
}
