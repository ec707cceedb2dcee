// Stand-in for the Bukkit API (not part of the plug-in): a configuration that cannot be parsed.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String msg, Throwable cause) { super(msg, cause); }
}
