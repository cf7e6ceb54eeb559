/*
 * Visitor that appends each visited variant and each visited experiment to the caller's list, in
 * the order visited, and returns true from both.
 */
package com.apptimize;

import java.util.List;

class VariantCollector extends ConfigVisitor {

	final Metadata metadata;
	final List variants;

	VariantCollector(Metadata metadata, List variants) {
		this.metadata = metadata;
		this.variants = variants;
	}

	@Override
	public boolean acceptVariant(Variant variant) {
		variants.add(variant);
		return true;
	}

	@Override
	public boolean acceptExperiment(Event experiment) {
		variants.add(experiment);
		return true;
	}

}
