/*
 * Empty marker interface with no members and nothing to implement.
 */
package com.mitano.weather.cn.interfaces;

public interface ProgressRequestBody {
}
