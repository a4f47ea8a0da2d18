/*
 * Periodically rebuilds a shared cache of card names per active tenant. Each run asks every
 * tenant's chat script bot for its card list with the /cards command, pulls each card's name out
 * of the reply parts and saves the whole map through the card cache service. A distributed lock
 * plus the cache's last update time keep concurrent checkers from rebuilding it more often than
 * about once per period.
 */
package com.mimetro.touch.tbot.xmpp;

import com.mimetro.touch.cs.client.CsClient;
import com.mimetro.touch.persistence.base.model.BaseIdEntity;
import com.mimetro.touch.persistence.model.TenantEntity;
import com.mimetro.touch.persistence.model.enums.TenantState;
import com.mimetro.touch.persistence.repository.TenantRepository;
import com.mimetro.touch.service.CardCacheService;
import com.mimetro.touch.tbot.AbstractBot;
import com.mimetro.touch.tbot.ChatScriptBot;
import com.mimetro.touch.tbot.config.TBotClientConfigBean;
import com.mimetro.touch.xmpp.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.redisson.api.RLock;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class TCardChecker implements Runnable {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private static final String CARD_NAME_PLACEHOLDER = "name";

    private static final String BOT_CARDS_COMMAND = "/cards";

    /**
     * One static thread serves every instance, so runs of different checkers queue behind each
     * other rather than overlap.
     */
    private static final ScheduledExecutorService CACHE_CARD_EXECUTOR
            = Executors.newSingleThreadScheduledExecutor();

    /**
     * Matches a whole part that contains a tcard marker: "Hi ${tcard: promo : x$}" yields name
     * "promo " (trimmed later) and data "x"; the data section is optional.
     */
    private Pattern matchResponsePattern
            = Pattern.compile(".*\\$\\{tcard\\s*:\\s*(?<name>[^:]+)(\\s*:\\s*(?<data>.*)|)\\$\\s*\\}.*", Pattern.DOTALL);

    private TBotClientConfigBean config;

    @Autowired
    private CardCacheService cardCacheService;

    @Autowired
    private CsClient csClient;

    @Autowired
    private TenantRepository tenantRepository;

    public TCardChecker(TBotClientConfigBean config) {
        this.config = config;
    }

    @PostConstruct
    public void schedule() {
        // Scheduled once the fields are injected. First run starts immediately, then repeats every
        // configured period in milliseconds.
        CACHE_CARD_EXECUTOR.scheduleAtFixedRate(this, 0, config.getTcardCheckerPeriodSleep(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void run() {
        RLock lock = cardCacheService.getRLockCardCache();
        // With a 60000 ms period the half is 30000: a cache updated 20 s ago skips this run, and
        // the lock wait below is capped at 30 s.
        final long halfPeriod = config.getTcardCheckerPeriodSleep() / 2;
        final long difference = System.currentTimeMillis() - cardCacheService.getLastUpdateTime();
        if (halfPeriod < difference) {
            try {
                // Waits up to half a period for the lock and holds it for at most one period,
                // after which Redisson releases it on its own.
                boolean locked = lock.tryLock(halfPeriod, config.getTcardCheckerPeriodSleep(), TimeUnit.MILLISECONDS);
                if (locked) {
                    log.debug("Start card caching...");
                    List<TenantEntity> tenants = tenantRepository.findByState(TenantState.ACTIVE);
                    Map<String, AbstractBot> bots = tenants.stream()
                            .collect(Collectors.toMap(BaseIdEntity::getId,
                                    tenant -> new ChatScriptBot(tenant.getCsBotName(), tenant.getCsBotName(), csClient)));
                    Map<String, Set<String>> cache = new HashMap<>();
                    for (Map.Entry<String, AbstractBot> entry : bots.entrySet()) {
                        String card = entry.getValue().reply(entry.getKey(), BOT_CARDS_COMMAND);
                        List<String> cards = Utils.splitBotResponseToParts(card);
                        // Parts without a tcard marker map to null and are dropped; tenants that
                        // end with no names are left out of the map.
                        Set<String> cardNames = cards.stream()
                                .map(this::getNameFromCard)
                                .filter(Objects::nonNull)
                                .distinct()
                                .collect(Collectors.toSet());
                        if (!cardNames.isEmpty()) {
                            log.debug("Put cards to cache.");
                            cache.put(entry.getKey(), cardNames);
                        }
                    }
                    cardCacheService.saveCardCache(cache);
                }
            } catch (InterruptedException e) {
                log.error("Try get lock interrupted ", e);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            } finally {
                // The lease may have expired or the lock was never taken, so unlock only while
                // this thread still owns it.
                if (lock.isHeldByCurrentThread()) {
                    lock.unlock();
                }
            }
        }
    }

    private String getNameFromCard(String card) {
        Matcher matcher = matchResponsePattern.matcher(card);
        if (!matcher.matches()) {
            return null;
        }
        return matcher.group(CARD_NAME_PLACEHOLDER).trim();
    }
}
