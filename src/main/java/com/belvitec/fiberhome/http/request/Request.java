package com.belvitec.fiberhome.http.request;

/**
 * Empty base type that most request classes here extend; it adds no fields or behaviour.
 */
public class Request {
}
