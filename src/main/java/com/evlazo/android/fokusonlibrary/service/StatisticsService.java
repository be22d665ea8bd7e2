package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractStatistics;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.model.StatisticEvent;
import com.evlazo.android.fokusonlibrary.model.StatisticSystemProperty;
import com.evlazo.android.fokusonlibrary.transformer.StatisticsTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Service for statistics
 */
public class StatisticsService extends BaseService {

    private static final String TAG = StatisticsService.class.getSimpleName();

    public static final boolean DEFAULT_VALUE_ACTIVATED = false;

    /**
     * 300000 ms is 5 × 60 × 1000. It is the fallback when no minimum interval is stored or the
     * stored text does not parse as a long.
     */
    public static final long DEFAULT_VALUE_MILLIS = 300000L; //Default 5 minutes

    public static final String DEFAULT_VALUE_URL = "";

    private Context mContext;

    /**
     * This is the fallback batch size when no stored value parses as an int.
     */
    public static final int DEFAULT_VALUE_BATCH_SIZE = 10; //Default value

    /**
     * Only the system property methods use the context kept here. The event methods use the
     * context passed to each call.
     */
    public StatisticsService(Context context){
        super();
        this.mContext = context;
    }


    /**
     * This method includes the data from the cursor into the list
     * @param context
     * @param maxBatchSize
     * @return
     */
    public List<StatisticEvent> getStatisticEvents(Context context, int maxBatchSize) {
        // Get all rows
        String selection = null;
        String[] selectionArgs = null;
        // With no selection and no sort order, every stored event is read in the provider's
        // default order. An empty table yields an empty list.
        Cursor cursor = context.getContentResolver().query(
                ContentProviderContractStatistics.CONTENT_URI,
                ContentProviderContractStatistics.PROJECTION,
                selection,
                selectionArgs,
                null);

        //Get statistics transformer
        StatisticsTransformer statisticsTransformer = new StatisticsTransformer();

        // Create a list of statistic events based on the data in the cursor
        ArrayList<StatisticEvent> statisticEvents = new ArrayList<StatisticEvent>();
        while (cursor.moveToNext()) {
            statisticEvents.add(statisticsTransformer.cursorToStatisticEvents(cursor));
        }

        // The cursor is closed only after every row has been converted, because the transformer
        // reads the cursor's current row.
        cursor.close();
        return statisticEvents;
    }


    /**
     * Insert a statistic event to database
     * @param statisticEvent
     * @param context
     */
    public StatisticEvent insertStatisticEvent(StatisticEvent statisticEvent, Context context){

        //Create statistic data transformer.
        StatisticsTransformer statisticsTransformer = new StatisticsTransformer();

        // Add statistic event to database using provider
        ContentValues cv = statisticsTransformer.statisticEventToContentValues(statisticEvent);

        //Get row
        long row = Long.valueOf(
                context.getContentResolver().insert(
                        ContentProviderContractStatistics.CONTENT_URI, cv)
                        .getLastPathSegment());
        //Set id to statistic event
        statisticEvent.setId(row);

        // The same instance is returned. It now carries the row id parsed from the last path
        // segment of the URI returned by the insert.
        return statisticEvent;
    }


    /**
     * Delete all statistics events from database
     * @param context
     * @return
     */
    public int deleteAllStatisticEvents(Context context) {

        // A null where clause removes every row. The count is whatever the provider reports.
        int deletedRows = context.getContentResolver().delete(ContentProviderContractStatistics.CONTENT_URI, null, null);

        return deletedRows;

    }

    /**
     * Delete the given statistics events from database
     * @param context
     * @return
     */
    public int deleteStatisticEvents(Context context, List<StatisticEvent> statisticEventList) {

        int deletedRows = 0;
        // There is one delete per event, matched on its row id. An empty list returns 0, and an id
        // that is already gone or listed twice adds 0.
        for(StatisticEvent statisticEvent : statisticEventList){

            String deleteConditions = "_id=?";
            String[] whereargs = {statisticEvent.getId() + ""};
            deletedRows += context.getContentResolver().delete(ContentProviderContractStatistics.CONTENT_URI, deleteConditions, whereargs);
        }

        return deletedRows;

    }

    /**
     * Insert system property in the databases
     * @param statisticSystemProperty
     */
    public void insertStatisticProperty(StatisticSystemProperty statisticSystemProperty){

        // Each insert replaces any earlier value for its key, so the four writes are independent.
        // The keys match those read in getStatisticProperty.
        SystemPropertyService systemPropertyService = new SystemPropertyService(this.mContext);
        systemPropertyService.insert(SystemPropertyService.KEY_STATISTICS_ACTIVATED, statisticSystemProperty.isActivated());
        systemPropertyService.insert(SystemPropertyService.KEY_STATISTICS_MINIMUM_INTERVAL_MILLIS, statisticSystemProperty.getMillis());
        systemPropertyService.insert(SystemPropertyService.KEY_STATISTICS_URL, statisticSystemProperty.getUrl());
        systemPropertyService.insert(SystemPropertyService.KEY_STATISTICS_BATCH_SIZE, statisticSystemProperty.getMaxBatchSize());

    }

    /**
     * Get statistic system property
     * @return
     */
    public StatisticSystemProperty getStatisticProperty(){

        SystemPropertyService systemPropertyService = new SystemPropertyService(this.mContext);
        StatisticSystemProperty statisticSystemProperty = new StatisticSystemProperty();
        // Any value that is missing or unparsable falls back to its default. With nothing stored
        // this gives inactive, 300000 ms and a batch size of 10.
        statisticSystemProperty.setActivated(systemPropertyService.get(SystemPropertyService.KEY_STATISTICS_ACTIVATED, DEFAULT_VALUE_ACTIVATED));
        statisticSystemProperty.setMillis(systemPropertyService.get(SystemPropertyService.KEY_STATISTICS_MINIMUM_INTERVAL_MILLIS, DEFAULT_VALUE_MILLIS));
        statisticSystemProperty.setUrl(systemPropertyService.get(SystemPropertyService.KEY_STATISTICS_URL, DEFAULT_VALUE_URL));
        statisticSystemProperty.setMaxBatchSize(systemPropertyService.get(SystemPropertyService.KEY_STATISTICS_BATCH_SIZE, DEFAULT_VALUE_BATCH_SIZE));

        return statisticSystemProperty;
    }


    /**
     * Builds a bracketed, comma-separated list of operator refs and skips empty ones. A null list
     * gives "[]". For refs "a", "", "b" the result is "[a,b]".
     */
    public String getCusGroupRefs(List<Product> products) {
        String cusGroupRefs = "[";

        //Null check
        if(products!=null){
            for(Product product : products){

                if(!product.getOperatorRef().equalsIgnoreCase("")){
                    // A comma goes before each ref but the first, so empty refs leave none behind.
                    if(cusGroupRefs.length() > 1){
                        cusGroupRefs += ",";
                    }
                    cusGroupRefs += product.getOperatorRef();
                }
            }
        }

        cusGroupRefs += "]";

        return cusGroupRefs;
    }


}
