package com.miretor.callrecorder.core.service;

/**
 * Injected into BaseActivity; it has no members of its own yet.
 */
public class UdidProvider {
}
