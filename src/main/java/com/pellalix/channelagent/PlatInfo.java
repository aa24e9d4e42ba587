package com.pellalix.channelagent;

/**
 * Platform information kept by Accessor.
 */
public class PlatInfo {
}
