package com.bradavia.jjh.entity;

/**
 * Same shape as CreateDate (a date Bill receives as its components).
 */
public class WorkDate extends CreateDate {
}
