/*
 * Defers a metadata refresh to a task. On each run it passes the metadata, URL hash, etag and
 * force flag captured at construction straight to environment.refreshMetadata, in that order.
 */
package com.apptimize;

class RefreshMetadataTask extends ApptimizeTask
{
    final Environment environment;
    final Metadata metaData;
    final String urlHash;
    final String etag;
    final boolean force;

    RefreshMetadataTask(final Environment environment,
        final Metadata metaData,
        final String urlHash,
        final String etag,
        final boolean force) {
        this.environment = environment;
        this.metaData = metaData;
        this.urlHash = urlHash;
        this.etag = etag;
        this.force = force;
    }

    public void run()
    {
        environment.refreshMetadata(metaData, urlHash, etag, force);
    }
}
