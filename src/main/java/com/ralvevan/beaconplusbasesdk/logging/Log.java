/*
 * Base type for SDK log records. Each record carries a type, a deployment ID and a text message
 * that the concrete subclass builds in buildLogMessage by joining fields with LOG_SEPARATOR. The
 * nested TableSchema enum describes the columns of the table the records are stored in and renders
 * its CREATE TABLE statement.
 */
package com.ralvevan.beaconplusbasesdk.logging;

import com.ralvevan.beaconplusbasesdk.BPDevice;

public abstract class Log {
    // Default deployment ID
    public static final long DEFAULT_DEPLOYMENT_ID = 0;
    // Log categories
    public static final int LOG_CATEGORY_FRESH = 0;
    public static final int LOG_CATEGORY_ERROR_BACKUP = 1;
    // Logs separation constants
    public static final String LOG_SEPARATOR = ",";
    public static final String LOG_LINE_SEPARATOR = "\n";
    private final long deploymentId;
    private final LogType logType;
    String logMessage;

     /**
      * Subclass constructors call buildLogMessage after this constructor, which is what fills
      * logMessage. Until then it is null.
      */
     protected Log(LogType logType, long deploymentId) {
        this.logType = logType;
        this.deploymentId = deploymentId;
    }

    LogType getLogType() {
        return logType;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public long getDeploymentId() {
        return deploymentId;
    }

    abstract void buildLogMessage(BPDevice bpDevice);

      public enum TableSchema {

        LogId("logId", "INTEGER", "PRIMARY KEY AUTOINCREMENT"),
        DeploymentId("deploymentId", "INTEGER", "DEFAULT 0"),
        LogMessage("logMessage", "TEXT",""),
        LogType("logType","INTEGER", "DEFAULT 0");

        private static final String TABLE_NAME = "Logs";

        private final String columnName;
        private final String columnDataType;
        private final String columnConstraints;

        TableSchema(String columnName, String columnDataType, String columnConstraints) {
            this.columnName = columnName;
            this.columnDataType = columnDataType;
            this.columnConstraints = columnConstraints;
        }

        /**
         * The index is the constant's declaration order: LogId 0, DeploymentId 1, LogMessage 2,
         * LogType 3. Reordering the constants changes both the indexes and the column order of the
         * created table.
         */
        public int getColumnIndex() {
            return this.ordinal();
        }

        public String getColumnName() {
            return columnName;
        }

        public String getColumnDataType() {
            return columnDataType;
        }

        public String getColumnConstraints() {
            return columnConstraints;
        }

        /**
         * Each column is appended as quoted name, type, constraints and a comma, and then the last
         * comma is cut off. The result is " CREATE TABLE IF NOT EXISTS 'Logs' ('logId' INTEGER
         * PRIMARY KEY AUTOINCREMENT,'deploymentId' INTEGER DEFAULT 0,'logMessage' TEXT ,'logType'
         * INTEGER DEFAULT 0)". The empty constraint leaves the extra space after TEXT.
         */
        public static String getCreateTableQuery() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" CREATE TABLE IF NOT EXISTS '").append(getTableName()).append("'").append(" (");
            for (TableSchema tableSchema : TableSchema.values()) {
                stringBuilder.append("'").append(tableSchema.getColumnName()).append("'").append(" ");
                stringBuilder.append(tableSchema.getColumnDataType()).append(" ").
                        append(tableSchema.getColumnConstraints()).append(",");
            }
            stringBuilder.setLength(Math.max(stringBuilder.length() - 1, 0));
            stringBuilder.append(")");
            return stringBuilder.toString();
        }

          public static String getTableName() { return TABLE_NAME; }

    }

}
