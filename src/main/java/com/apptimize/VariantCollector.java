package com.apptimize;

import java.util.List;

class VariantCollector extends ConfigVisitor {

	final ConfigBuilder configBuilder;
	final List variants;

	VariantCollector(ConfigBuilder configBuilder, List variants) {
		this.configBuilder = configBuilder;
		this.variants = variants;
	}

	@Override
	public boolean acceptVariant(User user) {
		variants.add(user);
		return true;
	}

	@Override
	public boolean acceptExperiment(Event experiment) {
		variants.add(experiment);
		return true;
	}

}
