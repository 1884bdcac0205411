/*
 * Unchecked exception for failed database operations, optionally carrying the underlying cause.
 */
package com.belvitec.opensource.litepal.exceptions;

/**
 * 数据库操作失败时抛出(SQL语句或参数有误等)
 */
public class DataSupportException extends RuntimeException {

    public DataSupportException(String errorMessage) {
        super(errorMessage);
    }

    public DataSupportException(String errorMessage, Throwable cause) {
        super(errorMessage, cause);
    }
}
