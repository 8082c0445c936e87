/*
 * A reminder row as a bean, Serializable so that FixedFinanceProduct can write it into a Parcel
 * with writeSerializable.
 */
package com.lormevio.accounting.db;

import java.io.Serializable;
import java.util.Date;

/**
 * A reminder; operationType 2 marks it deleted.
 */
public class Remind implements Serializable {

    private String remindId;
    private String name;
    /**
     * Stored as epoch millis in the INTEGER startDate column.
     */
    private Date startDate;
    private int state;
    /**
     * RemindService.getReminds returns rows that have 2 here as well, so callers must filter them.
     */
    private int operationType;

    public String getRemindId() { return remindId; }
    public void setRemindId(String remindId) { this.remindId = remindId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Date getStartDate() { return startDate; }
    public void setStartDate(Date startDate) { this.startDate = startDate; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getOperationType() { return operationType; }
    public void setOperationType(int operationType) { this.operationType = operationType; }
}
