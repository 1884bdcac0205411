/*
 * General response typed with the package-level ResultMap class; toString lists code, message and
 * resultMap, relying on that class's own toString.
 */
package com.belvitec.fiberhome.http.response;

import java.io.Serializable;

public class ResponseCommon extends BaseResponse implements Serializable
{
    public ResultMap resultMap;

    @Override
    public String toString()
    {
        return "ResponseCommon [code=" + code + ", message=" + message + ", resultMap=" + resultMap + "]";
    }
}
