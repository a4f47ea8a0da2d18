/*
 * Maps a named card to a row of card_data. The name is required and the data is an optional string
 * of up to 8192 characters. IntentMappingEntity points here through card_data_id.
 */
package com.mimetro.touch.persistence.model;

import com.mimetro.touch.persistence.base.model.BaseIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A touch card's name and the data it is shown with.
 */
@Entity
@Table(name = "card_data")
public class CardDataEntity extends BaseIdEntity {

    /**
     * Required, and at most 128 characters in the generated schema.
     */
    @Column(name = "card_name", nullable = false, length = 128)
    private String cardName;

    /**
     * Optional, so a card may exist with a name only.
     */
    @Column(name = "card_data", length = 8192)
    private String cardData;

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardData() {
        return cardData;
    }

    public void setCardData(String cardData) {
        this.cardData = cardData;
    }
}
