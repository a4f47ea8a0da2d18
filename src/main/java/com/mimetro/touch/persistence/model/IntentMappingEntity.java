/*
 * Maps a tenant's intent to a row of intent_mapping that records which kind of reply applies, with
 * an optional text and an optional card. Which of text and cardData is filled depends on
 * mappingType, and nothing here enforces that pairing. The tenant is a plain id string, while the
 * card is a real link to CardDataEntity.
 */
package com.mimetro.touch.persistence.model;

import com.mimetro.touch.persistence.base.model.BaseIdEntity;
import com.mimetro.touch.persistence.cassandra.model.enums.IntentMappingType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Maps an intent detected for a tenant to what the bot does: a text, a touch card, a flow or an
 * agent invitation.
 */
@Entity
@Table(name = "intent_mapping")
public class IntentMappingEntity extends BaseIdEntity {

    /**
     * A plain id string with no foreign key to a tenant row.
     */
    @Column(name = "tenant_id", nullable = false, length = 32)
    private String tenantId;

    @Column(name = "intent", nullable = false)
    private String intent;

    /**
     * Stored by enum name, so renaming an IntentMappingType constant leaves existing rows
     * unreadable.
     */
    @Column(name = "mapping_type", nullable = false, length = 32)
    @Enumerated(EnumType.STRING)
    private IntentMappingType mappingType;

    @Column(name = "text", length = 4096)
    private String text;

    /**
     * ManyToOne loads eagerly by default, so reading a mapping also loads its card. The link is
     * nullable and not cascaded, so a card must be saved before a mapping refers to it.
     */
    @ManyToOne
    @JoinColumn(name = "card_data_id")
    private CardDataEntity cardData;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public IntentMappingType getMappingType() {
        return mappingType;
    }

    public void setMappingType(IntentMappingType mappingType) {
        this.mappingType = mappingType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public CardDataEntity getCardData() {
        return cardData;
    }

    public void setCardData(CardDataEntity cardData) {
        this.cardData = cardData;
    }
}
