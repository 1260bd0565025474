package com.motorola.context.api;

/**
 * One row of the engine's context_list: a publisher, its version and a config it supports.
 */
public class SupportedConfig {

    private String publisher;
    private String version;
    private String config;

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublisher() {
        return this.publisher;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return this.version;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getConfig() {
        return this.config;
    }
}
