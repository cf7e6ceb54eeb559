package com.apptimize;

import java.util.List;

class StyleCollector extends Visitor2 {

	final ConfigBuilder configBuilder;
	final List styles;

	StyleCollector(ConfigBuilder configBuilder, List styles) {
		this.configBuilder = configBuilder;
		this.styles = styles;
	}

	@Override
	public boolean acceptStyleCollection(DebugFlags2 styleCollection) {
		styleCollection.addStylesTo(styles);
		return true;
	}

	@Override
	public boolean acceptStyle(ConditionEntry style) {
		styles.add(style.getStyle());
		return true;
	}

}
