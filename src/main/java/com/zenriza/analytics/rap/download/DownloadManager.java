/*
 * Keeps a map from string ids to download handlers; add, get and remove are synchronized on the
 * manager, so threads sharing one instance see a consistent map.
 */
package com.zenriza.analytics.rap.download;

import java.util.HashMap;
import java.util.Map;

public class DownloadManager
{
    private final Map<String, DownloadHandler> downloads = new HashMap<String, DownloadHandler>();

    public synchronized void add( final String id,
                                  final DownloadHandler downloadHandler )
    {
        // A second add with the same id replaces the earlier handler.
        downloads.put( id, downloadHandler );
    }

    public synchronized DownloadHandler get( final String id )
    {
        return downloads.get( id );
    }

    public synchronized void remove( final String id )
    {
        downloads.remove( id );
    }
}
