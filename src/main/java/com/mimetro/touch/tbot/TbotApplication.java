package com.mimetro.touch.tbot;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the tbot service from tbot-context.xml. start() fires the ContextStartedEvent that
 * registers the event handlers; the UserActivityChecker thread keeps the JVM running.
 */
public class TbotApplication {

    public static void main(String[] args) {
        ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("tbot-context.xml");
        ctx.start();
        ctx.registerShutdownHook();
    }
}
