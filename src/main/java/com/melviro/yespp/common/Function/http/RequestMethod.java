/*
 * Lists the four HTTP verbs: DELETE, GET, POST and PUT.
 */
package com.melviro.yespp.common.Function.http;

/**
 * 요청 방식
 */
public enum RequestMethod
{
	DELETE, GET, POST, PUT
}
