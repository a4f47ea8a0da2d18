package com.mimetro.touch.persistence;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The persistence-context.xml context, started once for all tests that need the real MariaDB,
 * Cassandra and Redis (see stubs/hosts.sh) and closed when the JVM exits.
 */
public final class PersistenceContext {

    private static ClassPathXmlApplicationContext ctx;

    private PersistenceContext() {
    }

    public static synchronized <T> T bean(Class<T> type) {
        return context().getBean(type);
    }

    /** A new object of a class that is no bean of the context, autowired from it. */
    public static synchronized <T> T create(Class<T> type) {
        return context().getAutowireCapableBeanFactory().createBean(type);
    }

    private static ClassPathXmlApplicationContext context() {
        if (ctx == null) {
            ctx = new ClassPathXmlApplicationContext("persistence-context.xml");
            ctx.registerShutdownHook();
        }
        return ctx;
    }
}
