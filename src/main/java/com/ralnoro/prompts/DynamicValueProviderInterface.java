package com.ralnoro.prompts;

import com.ralnoro.storage.valueprovider.ValueProviderInterface;

/**
 * A value provider whose values depend on the values of other prompts, read through the prompts'
 * context.
 */
public interface DynamicValueProviderInterface extends ValueProviderInterface {
	void setDynamicPromptValueContext(DynamicPromptValueContextInterface context);
}
