/* Stand-in for Umeng's social SDK, which no registry serves. */
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
