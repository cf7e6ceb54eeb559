/*
 * Visitor that gathers styles into the caller's list: a style collection adds all of its styles, a
 * condition entry adds its single style, and both return true.
 */
package com.apptimize;

import java.util.List;

class StyleCollector extends ConfigVisitor {

	final Metadata metadata;
	final List styles;

	StyleCollector(Metadata metadata, List styles) {
		this.metadata = metadata;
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
