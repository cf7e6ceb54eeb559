package com.apptimize;

import java.util.List;

class StyleCollector extends ConfigVisitor {

	final ConfigBuilder configBuilder;
	final List styles;

	StyleCollector(ConfigBuilder configBuilder, List styles) {
		this.configBuilder = configBuilder;
		this.styles = styles;
	}

	@Override
	public boolean acceptStyleCollection(VariantValue styleCollection) {
		styleCollection.addStylesTo(styles);
		return true;
	}

	@Override
	public boolean acceptStyle(ConditionEntry style) {
		styles.add(style.getStyle());
		return true;
	}

}
