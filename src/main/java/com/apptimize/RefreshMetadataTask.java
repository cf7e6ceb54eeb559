package com.apptimize;

class RefreshMetadataTask extends ApptimizeTask
{
    final Environment environment;
    final ConfigBuilder metaData;
    final String urlHash;
    final String etag;
    final boolean force;

    RefreshMetadataTask(final Environment environment,
        final ConfigBuilder p,
        final String s,
        final String s1,
        final boolean z) {
        this.environment = environment;
        this.metaData = p;
        this.urlHash = s;
        this.etag = s1;
        this.force = z;
    }

    public void run()
    {
        environment.refreshMetadata(metaData, urlHash, etag, force);
    }
}
