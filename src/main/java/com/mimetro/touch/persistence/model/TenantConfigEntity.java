package com.mimetro.touch.persistence.model;

import com.mimetro.touch.persistence.model.enums.WidgetAvailabilityStatus;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * The Tenant Configuration entity.
 */
@Entity
@Table(name = "tenant_config")
public class TenantConfigEntity {

  /**
   * Filled in by Hibernate's uuid generator when the entity is first persisted, so it is null on a
   * new instance until then.
   */
  @Id
  @GeneratedValue(generator = "system-uuid")
  @GenericGenerator(name = "system-uuid", strategy = "uuid")
  @Column(name = "id", unique = true)
  private String id;

  /**
   * The tenant this configuration is attached to
   */
  @OneToOne(fetch = FetchType.LAZY, optional = false)
  @JoinColumn(name = "tenant_id")
  private TenantEntity tenant;

  /**
   * Period that contains the user in wait for an agent before sending the offline (local agents) message (seconds)
   */
  @Column(name = "user_waiting_time_offer_msg_sec")
  private Integer userWaitingTimeOfferMsg;

  /**
   * Period that contains the user in wait for an agent before sending an leave a message card (seconds)
   */
  @Column(name = "user_waiting_time_offer_card_sec")
  private Integer userWaitingTimeOfferCard;

  /**
   * Period (seconds) at which Touch preferentially warns Agents about impending timeout due to lack of interaction.
   */
  @Column(name = "agent_inactivity_timeout_preferred_sec")
  private Integer agentInactivityTimeoutPreferredSec;

  /**
   * Period (seconds) before {@link #agentInactivityTimeoutMaxSec} at which Touch warns Agents about impending timeout
   * due to lack of interaction.
   */
  @Column(name = "agent_inactivity_timeout_warn_sec")
  private Integer agentInactivityTimeoutWarnSec;

  /**
   * Period (seconds) at which Touch will first attempt to disconnect the Agent from the room.
   */
  @Column(name = "agent_inactivity_timeout_max_sec")
  private Integer agentInactivityTimeoutMaxSec;

  /**
   * If the agent does not send a message after agent joins and to the end of this period (minutes), the session is closed.
   */
  @Column(name = "agent_wait_client_timeout_min")
  private Integer agentWaitClientTimeoutMin;

  /**
   * If the TBot does not send any welcome messages to the client after getting connected and to the end of this
   * period (minutes), the session is closed.
   */
  @Column(name = "tbot_wait_client_timeout_min")
  private Integer tbotWaitClientTimeoutMin;

  /**
   * If the CS does not send s LWM Card to the client after getting connected and to the end of this
   * period (minutes), the session is closed.
   */
  @Column(name = "show_sm_card_timeout_min")
  private Integer showSmCardTimeoutMin;

  /**
   * Specify the attachment manager to use in this TB (classname)
   */
  @Column(name = "attachment_manager")
  private String attachmentManager;

  /**
   * Agent offer timeout, in sec
   */
  @Column(name = "agent_offer_timeout_sec")
  private Integer agentOfferTimeoutSec;

  /**
   * Client offer timeout, in sec
   */
  @Column(name = "client_offer_timeout_sec")
  private Integer clientOfferTimeoutSec;

  /**
   * Custom message sent to the client after it faces a long waiting time.
   */
  @Column(name = "user_waiting_time_message")
  private String userWaitingTimeMessage;

  /**
   * Organization's contact email address.
   */
  @Column(name = "primary_email")
  private String primaryEmail;

  /**
   * Organization's Timezone.
   */
  @Column(name = "timezone")
  private String timezone;

  /**
   * Availability widget
   */
  @Column(name = "availability_widget")
  @Enumerated(EnumType.STRING)
  private WidgetAvailabilityStatus availabilityWidget;


  /**
   * Secondary CCs addresses list.
   */
  @ElementCollection
  @CollectionTable(name = "secondary_email", joinColumns = @JoinColumn(name = "tenant_config_id", nullable = false))
  @Column(name = "carbon_copy", nullable = false, length = 255)
  private Set<String> secondaryEmails = new HashSet<>();

  /**
   * Required by JPA, which instantiates the entity reflectively before filling its fields.
   */
  public TenantConfigEntity() {
  }

  /**
   * Leaves attachmentManager, primaryEmail and availabilityWidget null and secondaryEmails empty.
   * The Integer parameters mix seconds and minutes and sit side by side, so the compiler cannot
   * catch two swapped arguments.
   */
  public TenantConfigEntity(TenantEntity tenant, Integer userWaitingTimeOfferMsg, Integer userWaitingTimeOfferCard,
                            Integer agentInactivityTimeoutPreferredSec, Integer agentInactivityTimeoutWarnSec,
                            Integer agentInactivityTimeoutMaxSec, Integer agentWaitClientTimeoutMin,
                            Integer tbotWaitClientTimeoutMin, Integer showSmCardTimeoutMin,
                            Integer agentOfferTimeoutSec, Integer clientOfferTimeoutSec, String userWaitingTimeMessage,
                            String timezone) {
    this.tenant = tenant;
    this.userWaitingTimeOfferMsg = userWaitingTimeOfferMsg;
    this.userWaitingTimeOfferCard = userWaitingTimeOfferCard;
    this.agentInactivityTimeoutPreferredSec = agentInactivityTimeoutPreferredSec;
    this.agentInactivityTimeoutWarnSec = agentInactivityTimeoutWarnSec;
    this.agentInactivityTimeoutMaxSec = agentInactivityTimeoutMaxSec;
    // Minutes, unlike the second-based fields around it, so 5 here means 300 seconds.
    this.agentWaitClientTimeoutMin = agentWaitClientTimeoutMin;
    this.tbotWaitClientTimeoutMin = tbotWaitClientTimeoutMin;
    this.showSmCardTimeoutMin = showSmCardTimeoutMin;
    this.agentOfferTimeoutSec = agentOfferTimeoutSec;
    this.clientOfferTimeoutSec = clientOfferTimeoutSec;
    this.userWaitingTimeMessage = userWaitingTimeMessage;
    this.timezone = timezone;
  }

  /**
   * Same as the shorter constructor, plus availabilityWidget. attachmentManager and primaryEmail
   * still start null.
   */
  public TenantConfigEntity(TenantEntity tenant, Integer userWaitingTimeOfferMsg, Integer userWaitingTimeOfferCard,
                            Integer agentInactivityTimeoutPreferredSec, Integer agentInactivityTimeoutWarnSec,
                            Integer agentInactivityTimeoutMaxSec, Integer agentWaitClientTimeoutMin,
                            Integer tbotWaitClientTimeoutMin, Integer showSmCardTimeoutMin,
                            Integer agentOfferTimeoutSec, Integer clientOfferTimeoutSec, String userWaitingTimeMessage,
                            String timezone, WidgetAvailabilityStatus availabilityWidget) {
    this.tenant = tenant;
    this.userWaitingTimeOfferMsg = userWaitingTimeOfferMsg;
    this.userWaitingTimeOfferCard = userWaitingTimeOfferCard;
    this.agentInactivityTimeoutPreferredSec = agentInactivityTimeoutPreferredSec;
    this.agentInactivityTimeoutWarnSec = agentInactivityTimeoutWarnSec;
    this.agentInactivityTimeoutMaxSec = agentInactivityTimeoutMaxSec;
    this.agentWaitClientTimeoutMin = agentWaitClientTimeoutMin;
    this.tbotWaitClientTimeoutMin = tbotWaitClientTimeoutMin;
    this.showSmCardTimeoutMin = showSmCardTimeoutMin;
    this.agentOfferTimeoutSec = agentOfferTimeoutSec;
    this.clientOfferTimeoutSec = clientOfferTimeoutSec;
    this.userWaitingTimeMessage = userWaitingTimeMessage;
    this.timezone = timezone;
    this.availabilityWidget = availabilityWidget;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * This side owns the link. tenant_id lives in tenant_config, so this field decides what is
   * stored, not TenantEntity.tenantConfig. It must be non-null when persisted. Being lazy, it may
   * hand back an uninitialised proxy that fails to load once the persistence context is closed.
   */
  public TenantEntity getTenant() {
    return tenant;
  }

  public void setTenant(TenantEntity tenant) {
    this.tenant = tenant;
  }

  /**
   * Returns null when the column is empty, and unboxing that to int throws NullPointerException.
   * The same holds for every Integer getter here.
   */
  public Integer getUserWaitingTimeOfferMsg() {
    return userWaitingTimeOfferMsg;
  }

  public void setUserWaitingTimeOfferMsg(Integer userWaitingTimeOfferMsg) {
    this.userWaitingTimeOfferMsg = userWaitingTimeOfferMsg;
  }

  public Integer getUserWaitingTimeOfferCard() {
    return userWaitingTimeOfferCard;
  }

  public void setUserWaitingTimeOfferCard(Integer userWaitingTimeOfferCard) {
    this.userWaitingTimeOfferCard = userWaitingTimeOfferCard;
  }

  public Integer getAgentInactivityTimeoutPreferredSec() {
    return agentInactivityTimeoutPreferredSec;
  }

  public void setAgentInactivityTimeoutPreferredSec(Integer agentInactivityTimeoutPreferredSec) {
    this.agentInactivityTimeoutPreferredSec = agentInactivityTimeoutPreferredSec;
  }

  /**
   * Counted back from the max timeout, not from zero. With max 600 and warn 60, the warning comes
   * at 540 seconds of inactivity.
   */
  public Integer getAgentInactivityTimeoutWarnSec() {
    return agentInactivityTimeoutWarnSec;
  }

  public void setAgentInactivityTimeoutWarnSec(Integer agentInactivityTimeoutWarnSec) {
    this.agentInactivityTimeoutWarnSec = agentInactivityTimeoutWarnSec;
  }

  public Integer getAgentInactivityTimeoutMaxSec() {
    return agentInactivityTimeoutMaxSec;
  }

  public void setAgentInactivityTimeoutMaxSec(Integer agentInactivityTimeoutMaxSec) {
    this.agentInactivityTimeoutMaxSec = agentInactivityTimeoutMaxSec;
  }

  public String getPrimaryEmail() {
    return primaryEmail;
  }

  public void setPrimaryEmail(String primaryEmail) {
    this.primaryEmail = primaryEmail;
  }

  public String getTimezone() {
    return timezone;
  }

  public void setTimezone(String timezone) {
    this.timezone = timezone;
  }

  /**
   * Returns the mapped set itself, so adding or removing addresses changes the secondary_email
   * rows on flush. Duplicates collapse, and an element may not be null because the column is
   * non-null.
   */
  public Set<String> getSecondaryEmails() {
    return secondaryEmails;
  }

  public void setSecondaryEmails(Set<String> secondaryEmails) {
    this.secondaryEmails = secondaryEmails;
  }

  public Integer getAgentWaitClientTimeoutMin() {
    return agentWaitClientTimeoutMin;
  }

  public void setAgentWaitClientTimeoutMin(Integer agentWaitClientTimeoutMin) {
    this.agentWaitClientTimeoutMin = agentWaitClientTimeoutMin;
  }

  public Integer getTbotWaitClientTimeoutMin() {
    return tbotWaitClientTimeoutMin;
  }

  public void setTbotWaitClientTimeoutMin(Integer tbotWaitClientTimeoutMin) {
    this.tbotWaitClientTimeoutMin = tbotWaitClientTimeoutMin;
  }

  public String getUserWaitingTimeMessage() {
    return userWaitingTimeMessage;
  }

  public void setUserWaitingTimeMessage(String userWaitingTimeMessage) {
    this.userWaitingTimeMessage = userWaitingTimeMessage;
  }

  public Integer getShowSmCardTimeoutMin() {
    return showSmCardTimeoutMin;
  }

  public void setShowSmCardTimeoutMin(Integer showSmCardTimeoutMin) {
    this.showSmCardTimeoutMin = showSmCardTimeoutMin;
  }

  /**
   * Holds a class name as plain text, and nothing here checks that the class exists.
   */
  public String getAttachmentManager() {
    return attachmentManager;
  }

  public void setAttachmentManager(String attachmentManager) {
    this.attachmentManager = attachmentManager;
  }

  public Integer getAgentOfferTimeoutSec() {
    return agentOfferTimeoutSec;
  }

  public void setAgentOfferTimeoutSec(Integer agentOfferTimeoutSec) {
    this.agentOfferTimeoutSec = agentOfferTimeoutSec;
  }

  public Integer getClientOfferTimeoutSec() {
    return clientOfferTimeoutSec;
  }

  public void setClientOfferTimeoutSec(Integer clientOfferTimeoutSec) {
    this.clientOfferTimeoutSec = clientOfferTimeoutSec;
  }

  /**
   * Stored as the constant's name, so renaming or removing a WidgetAvailabilityStatus constant
   * stops existing rows from loading.
   */
  public WidgetAvailabilityStatus getAvailabilityWidget() {
    return availabilityWidget;
  }

  public void setAvailabilityWidget(WidgetAvailabilityStatus availabilityWidget) {
    this.availabilityWidget = availabilityWidget;
  }

  /**
   * Prints the lazy tenant and secondaryEmails, which can trigger loading them.
   * TenantEntity.toString leaves out tenantConfig, so the two methods do not recurse into each
   * other.
   */
  @Override
  public String toString() {
    return "TenantConfigEntity{" +
        "id='" + id + '\'' +
        ", tenant=" + tenant +
        ", userWaitingTimeOfferMsg=" + userWaitingTimeOfferMsg +
        ", userWaitingTimeOfferCard=" + userWaitingTimeOfferCard +
        ", agentInactivityTimeoutPreferredSec=" + agentInactivityTimeoutPreferredSec +
        ", agentInactivityTimeoutWarnSec=" + agentInactivityTimeoutWarnSec +
        ", agentInactivityTimeoutMaxSec=" + agentInactivityTimeoutMaxSec +
        ", agentWaitClientTimeoutMin=" + agentWaitClientTimeoutMin +
        ", tbotWaitClientTimeoutMin=" + tbotWaitClientTimeoutMin +
        ", showSmCardTimeoutMin=" + showSmCardTimeoutMin +
        ", attachmentManager='" + attachmentManager + '\'' +
        ", agentOfferTimeoutSec=" + agentOfferTimeoutSec +
        ", clientOfferTimeoutSec=" + clientOfferTimeoutSec +
        ", userWaitingTimeMessage='" + userWaitingTimeMessage + '\'' +
        ", primaryEmail='" + primaryEmail + '\'' +
        ", timezone='" + timezone + '\'' +
        ", secondaryEmails=" + secondaryEmails +
        '}';
  }
}
