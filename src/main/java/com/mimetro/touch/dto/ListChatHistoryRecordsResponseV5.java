/*
 * Carries a list of chat history records; the list starts empty rather than null, so callers can
 * iterate or add to it without a check.
 */
package com.mimetro.touch.dto;

import java.util.ArrayList;
import java.util.List;

public class ListChatHistoryRecordsResponseV5 {

    private List<ChatHistoryRecordResponseV5> records = new ArrayList<>();

    // ******************** getters and setters ******************** //
    public List<ChatHistoryRecordResponseV5> getRecords() {
        return records;
    }

    public void setRecords(List<ChatHistoryRecordResponseV5> records) {
        this.records = records;
    }

}
