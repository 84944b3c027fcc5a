/*
 * Gathers table and column names as shared string constants: the nurse table with its time, type
 * and amount columns, plus a special_day table name and a time column.
 */
package com.ralbetec.babybus.nursingplan.sql;

/**
 * 数据库使用的常量
 */
public class SQLConstants {
  // nurse表
  public static final String TABLE_NURSE_NAME="nurse";

  public static final String NURSE_TIME="nurse_time";
  public static final String NURSE_TYPE="nurse_type";
  public static final String NURSE_AMOUNT="nurse_amount";

  public static final String TABLE_SPECIAL = "special_day";//表名

  public static final String TIME="time";
}
