/*
 * Declares DeviceUtil as an empty class with no members or state.
 */
package com.solbevex.task.util

class DeviceUtil
