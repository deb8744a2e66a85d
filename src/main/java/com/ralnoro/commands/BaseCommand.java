package com.ralnoro.commands;

/**
 * A command that an action runs. Its properties are set by name (bean setters) from the
 * action's attributes and from request parameters before execute is called.
 */
public abstract class BaseCommand {
	private String name;

	protected BaseCommand() {
	}

	protected BaseCommand(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Runs the command.
	 * @param element what the caller passes along, such as the writer of the response; may be null
	 */
	public abstract void execute(Object element);
}
