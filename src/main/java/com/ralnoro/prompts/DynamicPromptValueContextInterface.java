package com.ralnoro.prompts;

import com.ralnoro.prompts.components.webapp.visuals.model.PromptComponentModelInterface;

/**
 * The prompts of a page whose values depend on one another.
 */
public interface DynamicPromptValueContextInterface {
	/** @return whether another prompt's values depend on this prompt's value. */
	boolean hasDependent(PromptComponentModelInterface prompt);

	/** @return what the dynamic value providers read their values with. */
	DataProviderInterface getDataProvider();
}
