package com.ralnoro.servlet.tbeans.datasource;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.util.ComponentSessionManager;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A field whose value is picked in a dialog: the field, a link that opens the dialog (which the
 * session then holds) and the page object {@code <id>_Obj} that the dialog gives the value to.
 */
public abstract class BaseDialogPicker extends BaseCompositeTransformation {
	private static final long serialVersionUID = 1L;

	/** @return the dialog, its caller id set to this picker's id. */
	protected abstract BaseCompositeTransformation getDialog();

	/** @return the script of the page object's members besides setValue, or "". */
	protected String getObjectMembers() {
		return "";
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		if (!isVisible())
			return;
		BaseCompositeTransformation dialog = getDialog();
		dialog.setRequest(getRequest());
		if (dialog.getActionProvider() == null)
			dialog.setActionProvider(getActionProvider() != null ? getActionProvider() : new HttpActionProvider());
		dialog.setLocale(getLocale());
		ComponentSessionManager.getSessionManager(getRequest()).put(dialog.getId(), dialog);
		out.print("<input type=\"text\" id=\"" + getId() + "\" name=\"" + getId() + "\" size=\"50\"/>");
		out.println("<a id=\"" + getId() + "_open\" target=\"_blank\" href=\"" + getRequest().getContextPath()
				+ "/MethodInvocationServlet?CLASS_PARAMETER=" + dialog.getClass().getName() + "&amp;METHOD=performAction&amp;id=" + dialog.getId()
				+ "\">...</a>");
		out.println("<script type=\"text/javascript\">var " + getId() + "_Obj = { setValue: function (v) { document.getElementById('" + getId()
				+ "').value = v; }" + getObjectMembers() + " };</script>");
	}
}
