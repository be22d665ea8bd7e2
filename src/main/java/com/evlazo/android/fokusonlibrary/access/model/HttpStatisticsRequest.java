package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.model.StatisticEvent;

import java.util.List;

/**
 * Statistics upload. The whole object is serialized with plain Gson into the "body" parameter, so
 * the field names below are the JSON keys (the url of the base class is transient and stays out).
 */
public class HttpStatisticsRequest extends HttpBaseRequest {

    private MasterData masterData;
    private List<StatisticEvent> events;

    public void setMasterData(MasterData masterData) {
        this.masterData = masterData;
    }

    public void setEvents(List<StatisticEvent> events) {
        this.events = events;
    }

    /**
     * Customer and device data sent with every batch. Created through the request instance
     * (request.new MasterData()); Gson skips the synthetic reference to the outer object.
     */
    public class MasterData {

        private String cusGroupRefs;
        private String cusRef;
        private String devModel;
        private String devType;
        private String devRef;
        private String timeZone;

        public void setCusGroupRefs(String cusGroupRefs) {
            this.cusGroupRefs = cusGroupRefs;
        }

        public void setCusRef(String cusRef) {
            this.cusRef = cusRef;
        }

        public void setDevModel(String devModel) {
            this.devModel = devModel;
        }

        public void setDevType(String devType) {
            this.devType = devType;
        }

        public void setDevRef(String devRef) {
            this.devRef = devRef;
        }

        public void setTimeZone(String timeZone) {
            this.timeZone = timeZone;
        }
    }
}
