/*
 * Turns a tenant entity into the parameter of the "json tenant-data" command. The constructor
 * copies plain bean properties into TenantData, then maps the address and business-hour
 * collections through the private converters. Those converters in turn convert each address's
 * hours and phones and render work times as HH:mm. The timezone is taken from the tenant config
 * and rewritten by convertToFullTimezoneType, or it falls back to DEFAULT_TIME_ZONE. XmppUtils
 * then serialises the finished TenantData into a chat-script string.
 */
package com.mimetro.touch.tbot.command;

import com.mimetro.touch.persistence.model.AddressBusinessHourEntity;
import com.mimetro.touch.persistence.model.AddressEntity;
import com.mimetro.touch.persistence.model.AddressPhoneEntity;
import com.mimetro.touch.persistence.model.BusinessHourEntity;
import com.mimetro.touch.persistence.model.TenantConfigEntity;
import com.mimetro.touch.persistence.model.TenantEntity;
import com.mimetro.touch.tbot.command.json.TenantAddress;
import com.mimetro.touch.tbot.command.json.TenantAddressBusinessHour;
import com.mimetro.touch.tbot.command.json.TenantAddressPhone;
import com.mimetro.touch.tbot.command.json.TenantBusinessHour;
import com.mimetro.touch.tbot.command.json.TenantData;
import com.mimetro.touch.xmpp.XmppUtils;

import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.util.StringUtils;

public class TenantDataCommand extends AbstractJsonCommand {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private static final String BODY = "json tenant-data";

    /**
     * Renders work times as two-digit 24-hour hours and minutes, so 9:05 becomes "09:05".
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * Default timezone used when none is specified in {@link TenantConfigEntity}.
     */
    private static final String DEFAULT_TIME_ZONE = "GMT/UTC";

    /**
     * The {ZONE_HOUR} mask is replaced with the offset text, so "+3" gives "GMT/UTC +3h".
     */
    private static final String TIME_ZONE_TEMPLATE = "GMT/UTC {ZONE_HOUR}h";

    private static final String HOUR_ZONE_MASK = "{ZONE_HOUR}";
    private static final String TIME_GROUP = "time";

    /** For Example: match All(.*) Symbols until GMT, then GMT before time, then save all time symbol into pattern group {@see TIME_GROUP}*/
    private Pattern matchPattern = Pattern.compile(".*GMT(?<time>.*).*", Pattern.DOTALL);

    public TenantDataCommand(TenantEntity tenantEntity) {
        TenantData tenantData = new TenantData();
        // The named properties are skipped because they are rebuilt below as converted lists or as
        // a formatted timezone string; other same-named, type-compatible properties are copied as
        // they are.
        BeanUtils.copyProperties(tenantEntity, tenantData,
                "tenantAddresses", "timezone", "tenantBusinessHours");

        // Both collections must be non-null; each element is converted, and the resulting list
        // follows the collection's iteration order.
        tenantData.setTenantAddresses(tenantEntity.getTenantAddresses().stream()
                .map(this::convertAddressEntityToTenantAddress)
                .collect(Collectors.toList()));
        tenantData.setTenantBusinessHours(tenantEntity.getTenantBusinessHours().stream()
                .map(this::convertBusHourEntityToTenantBusHour)
                .collect(Collectors.toList()));

        final TenantConfigEntity tenantConfigEntity = tenantEntity.getTenantConfig();
        // A missing config, or a null or whitespace-only timezone, leads to the default.
        if (tenantConfigEntity != null && StringUtils.hasText(tenantConfigEntity.getTimezone())) {
            tenantData.setTimezone(convertToFullTimezoneType(tenantConfigEntity.getTimezone()));
        } else {
            tenantData.setTimezone(DEFAULT_TIME_ZONE);
        }
        this.setParameter(XmppUtils.getJsonAsString4ChatScript(XmppUtils.getJsonFromObject(tenantData)));
    }

    private TenantAddress convertAddressEntityToTenantAddress(AddressEntity addressEntity) {
        TenantAddress tenantAddress = new TenantAddress();
        // Hours and phones are left out of the copy because their element types differ; they are
        // converted element by element below.
        BeanUtils.copyProperties(addressEntity, tenantAddress,
                "businessHours", "phones");
        tenantAddress.setBusinessHours(addressEntity.getBusinessHours().stream()
                .map(this::convertAddrBusHourToTenantAddrBusHour)
                .collect(Collectors.toList()));
        tenantAddress.setPhones(addressEntity.getPhones().stream()
                .map(this::convertAddrPhoneEntityToTenantAddrPhone)
                .collect(Collectors.toList()));
        return tenantAddress;
    }

    private TenantAddressPhone convertAddrPhoneEntityToTenantAddrPhone(AddressPhoneEntity entity) {
        TenantAddressPhone tenantAddressPhone = new TenantAddressPhone();
        BeanUtils.copyProperties(entity, tenantAddressPhone);
        return tenantAddressPhone;
    }

    private TenantAddressBusinessHour convertAddrBusHourToTenantAddrBusHour(AddressBusinessHourEntity entity) {
        TenantAddressBusinessHour tenantAddressBusinessHour = new TenantAddressBusinessHour();
        // Only the day of week and the two times are set here, and both times must be non-null.
        tenantAddressBusinessHour.setDayOfWeek(entity.getDayOfWeek());
        tenantAddressBusinessHour.setStartWorkTime(entity.getStartWorkTime().format(FORMATTER));
        tenantAddressBusinessHour.setEndWorkTime(entity.getEndWorkTime().format(FORMATTER));

        return tenantAddressBusinessHour;
    }

    private TenantBusinessHour convertBusHourEntityToTenantBusHour(BusinessHourEntity entity) {
        TenantBusinessHour tenantBusinessHour = new TenantBusinessHour();
        // Same-named properties of compatible type are copied first; the times are then set
        // explicitly as HH:mm strings.
        BeanUtils.copyProperties(entity, tenantBusinessHour);
        tenantBusinessHour.setStartWorkTime(entity.getStartWorkTime().format(FORMATTER));
        tenantBusinessHour.setEndWorkTime(entity.getEndWorkTime().format(FORMATTER));
        return tenantBusinessHour;
    }

    /**
     * Converting Timezone Type to Type in format required by javascript chat script:
     * the text after the last "GMT" is put into {@link #TIME_ZONE_TEMPLATE}.
     * @param timezone {@link TenantConfigEntity#getTimezone()}
     */
    private String convertToFullTimezoneType(String timezone) {
        Matcher matcher = matchPattern.matcher(timezone);
        if (!matcher.matches()){
            // A format mismatch is only logged at debug level; nothing is thrown.
            log.debug("Wrong timezone format {}", timezone);
            return DEFAULT_TIME_ZONE;
        }
        // For example, "GMT+3" yields the group "+3" and the result "GMT/UTC +3h". "Europe/GMT"
        // yields an empty group and therefore the default, and text without "GMT" fails to match
        // and also gets the default.
        final String time = matcher.group(TIME_GROUP).trim();
        log.debug("timezone time {}", time);
        if (!StringUtils.hasText(time)) {
            return DEFAULT_TIME_ZONE;
        }
        return TIME_ZONE_TEMPLATE.replace(HOUR_ZONE_MASK, time);
    }

    @Override
    public String getBody() {
        return BODY;
    }
}
