package com.ralnoro.prompts.components.webapp.visuals.model;

import java.util.List;

/**
 * A group of prompts of a page; a modal group shows one of its subgroups, chosen by a prompt.
 */
public interface PromptGroupPanelModelInterface {
	String getLabel();

	/** @return the value that chooses this subgroup in its modal group. */
	String getModalChoiceGroupValue();

	/** @return whether the group is not shown. */
	boolean isHiddenGroup();

	/** @return the subgroups (PromptGroupPanelModelInterface) that the prompt chooses between. */
	List getModalGroups(PromptComponentModelInterface prompt);
}
