/*
 * Server host and port; the host starts as an empty string.
 */
package com.welmerex.gaea.client.config;

public class ServerSettings {
	public String serverIp = "";
	public int serverPort;
}
