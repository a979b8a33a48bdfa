/* Stand-in for the maker's application framework: the refresh action's name and icons; the subclass places it and does the refresh. */
package com.sshtools.appframework.actions;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

public abstract class AbstractRefreshAction extends AbstractAppAction {
	private static final long serialVersionUID = 1L;

	public AbstractRefreshAction() {
		putValue(NAME, "Refresh");
		putValue(SMALL_ICON, loadIcon(CarbonIcons.RENEW, 16));
		putValue("ToolIcon", loadIcon(CarbonIcons.RENEW, 24));
	}
}
