/*
 * Empty public helper class with no fields or methods.
 */
package com.tencent.common.helper;

public class ViewHelper
{

}
