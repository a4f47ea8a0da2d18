package com.mimetro.touch.messages.avro;

@org.apache.avro.specific.AvroGenerated
public class TbotChatInvitationMessage extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  /**
   * This value only matters for Java serialization. The field content itself travels through
   * writeExternal and readExternal as Avro binary.
   */
  private static final long serialVersionUID = -8795407350548202320L;
  /**
   * The field order in this schema fixes the positions used by get, put, the builder's fields()
   * and fieldSetFlags(), and the binary encoding. Reordering, inserting or removing a field here
   * means renumbering every switch and index below, or data written and read with the old order
   * decodes into the wrong fields. None of the eight fields declares a default value.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"TbotChatInvitationMessage\",\"namespace\":\"com.clickatell.touch.messages.avro\",\"fields\":[{\"name\":\"chatRoomJid\",\"type\":{\"type\":\"string\",\"avro.java.string\":\"String\"}},{\"name\":\"tbotJid\",\"type\":{\"type\":\"string\",\"avro.java.string\":\"String\"}},{\"name\":\"tbotPassword\",\"type\":{\"type\":\"string\",\"avro.java.string\":\"String\"}},{\"name\":\"csBotName\",\"type\":{\"type\":\"string\",\"avro.java.string\":\"String\"}},{\"name\":\"clientJid\",\"type\":{\"type\":\"string\",\"avro.java.string\":\"String\"}},{\"name\":\"clientId\",\"type\":{\"type\":\"string\",\"avro.java.string\":\"String\"}},{\"name\":\"tenantId\",\"type\":{\"type\":\"string\",\"avro.java.string\":\"String\"}},{\"name\":\"tenantJid\",\"type\":{\"type\":\"string\",\"avro.java.string\":\"String\"}}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  private java.lang.String chatRoomJid;
  private java.lang.String tbotJid;
  private java.lang.String tbotPassword;
  private java.lang.String csBotName;
  private java.lang.String clientJid;
  private java.lang.String clientId;
  private java.lang.String tenantId;
  private java.lang.String tenantJid;

  /**
   * Default constructor.
   */
  public TbotChatInvitationMessage() {}

  /**
   * All-args constructor.
   */
  public TbotChatInvitationMessage(java.lang.String chatRoomJid, java.lang.String tbotJid, java.lang.String tbotPassword, java.lang.String csBotName, java.lang.String clientJid, java.lang.String clientId, java.lang.String tenantId, java.lang.String tenantJid) {
    // No validation happens here or in the plain setters, so nulls can be stored. Every field is a
    // non-null string in the schema, so a record holding a null cannot be written.
    this.chatRoomJid = chatRoomJid;
    this.tbotJid = tbotJid;
    this.tbotPassword = tbotPassword;
    this.csBotName = csBotName;
    this.clientJid = clientJid;
    this.clientId = clientId;
    this.tenantId = tenantId;
    this.tenantJid = tenantJid;
  }

  /**
   * SpecificData uses this schema to drive get and put by position, so it must describe the same
   * fields in the same order as the switches.
   */
  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  /**
   * The Avro runtime reads fields by position during serialization. Each index must return the
   * field declared at that position in SCHEMA$.
   */
  public java.lang.Object get(int field$) {
    switch (field$) {
    case 0: return chatRoomJid;
    case 1: return tbotJid;
    case 2: return tbotPassword;
    case 3: return csBotName;
    case 4: return clientJid;
    case 5: return clientId;
    case 6: return tenantId;
    case 7: return tenantJid;
    // Any index outside 0 to 7 is rejected rather than ignored, so a schema with more fields than
    // this switch fails loudly.
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  /**
   * The Avro runtime writes fields by position during decoding. Because the schema marks each
   * string with avro.java.string String, decoded values arrive as java.lang.String, which is what
   * the casts assume. A value of any other type, such as a Utf8, fails with a ClassCastException.
   */
  public void put(int field$, java.lang.Object value$) {
    switch (field$) {
    case 0: chatRoomJid = (java.lang.String)value$; break;
    case 1: tbotJid = (java.lang.String)value$; break;
    case 2: tbotPassword = (java.lang.String)value$; break;
    case 3: csBotName = (java.lang.String)value$; break;
    case 4: clientJid = (java.lang.String)value$; break;
    case 5: clientId = (java.lang.String)value$; break;
    case 6: tenantId = (java.lang.String)value$; break;
    case 7: tenantJid = (java.lang.String)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'chatRoomJid' field.
   */
  public java.lang.String getChatRoomJid() {
    return chatRoomJid;
  }

  /**
   * Sets the value of the 'chatRoomJid' field.
   * @param value the value to set.
   */
  public void setChatRoomJid(java.lang.String value) {
    this.chatRoomJid = value;
  }

  /**
   * Gets the value of the 'tbotJid' field.
   */
  public java.lang.String getTbotJid() {
    return tbotJid;
  }

  /**
   * Sets the value of the 'tbotJid' field.
   * @param value the value to set.
   */
  public void setTbotJid(java.lang.String value) {
    this.tbotJid = value;
  }

  /**
   * Gets the value of the 'tbotPassword' field.
   */
  public java.lang.String getTbotPassword() {
    return tbotPassword;
  }

  /**
   * Sets the value of the 'tbotPassword' field.
   * @param value the value to set.
   */
  public void setTbotPassword(java.lang.String value) {
    this.tbotPassword = value;
  }

  /**
   * Gets the value of the 'csBotName' field.
   */
  public java.lang.String getCsBotName() {
    return csBotName;
  }

  /**
   * Sets the value of the 'csBotName' field.
   * @param value the value to set.
   */
  public void setCsBotName(java.lang.String value) {
    this.csBotName = value;
  }

  /**
   * Gets the value of the 'clientJid' field.
   */
  public java.lang.String getClientJid() {
    return clientJid;
  }

  /**
   * Sets the value of the 'clientJid' field.
   * @param value the value to set.
   */
  public void setClientJid(java.lang.String value) {
    this.clientJid = value;
  }

  /**
   * Gets the value of the 'clientId' field.
   */
  public java.lang.String getClientId() {
    return clientId;
  }

  /**
   * Sets the value of the 'clientId' field.
   * @param value the value to set.
   */
  public void setClientId(java.lang.String value) {
    this.clientId = value;
  }

  /**
   * Gets the value of the 'tenantId' field.
   */
  public java.lang.String getTenantId() {
    return tenantId;
  }

  /**
   * Sets the value of the 'tenantId' field.
   * @param value the value to set.
   */
  public void setTenantId(java.lang.String value) {
    this.tenantId = value;
  }

  /**
   * Gets the value of the 'tenantJid' field.
   */
  public java.lang.String getTenantJid() {
    return tenantJid;
  }

  /**
   * Sets the value of the 'tenantJid' field.
   * @param value the value to set.
   */
  public void setTenantJid(java.lang.String value) {
    this.tenantJid = value;
  }

  /** Creates a new TbotChatInvitationMessage RecordBuilder */
  public static com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder newBuilder() {
    return new com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder();
  }
  
  /** Creates a new TbotChatInvitationMessage RecordBuilder by copying an existing Builder */
  public static com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder newBuilder(com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder other) {
    return new com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder(other);
  }
  
  /** Creates a new TbotChatInvitationMessage RecordBuilder by copying an existing TbotChatInvitationMessage instance */
  public static com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder newBuilder(com.mimetro.touch.messages.avro.TbotChatInvitationMessage other) {
    return new com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder(other);
  }
  
  /**
   * RecordBuilder for TbotChatInvitationMessage instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<TbotChatInvitationMessage>
    implements org.apache.avro.data.RecordBuilder<TbotChatInvitationMessage> {

    private java.lang.String chatRoomJid;
    private java.lang.String tbotJid;
    private java.lang.String tbotPassword;
    private java.lang.String csBotName;
    private java.lang.String clientJid;
    private java.lang.String clientId;
    private java.lang.String tenantId;
    private java.lang.String tenantJid;

    /** Creates a new Builder */
    private Builder() {
      // The flags start all false, so a fresh builder has no field set until its setters are
      // called.
      super(com.mimetro.touch.messages.avro.TbotChatInvitationMessage.SCHEMA$);
    }
    
    /** Creates a Builder by copying an existing Builder */
    private Builder(com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder other) {
      // The base constructor copies the other builder's schema and state. The checks below then
      // copy each value that is not null.
      super(other);
      // isValidValue is false for a null, because these string fields do not accept null. A null
      // in the source builder is therefore left unset here and still has to be set before build()
      // succeeds.
      if (isValidValue(fields()[0], other.chatRoomJid)) {
        this.chatRoomJid = data().deepCopy(fields()[0].schema(), other.chatRoomJid);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.tbotJid)) {
        this.tbotJid = data().deepCopy(fields()[1].schema(), other.tbotJid);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.tbotPassword)) {
        this.tbotPassword = data().deepCopy(fields()[2].schema(), other.tbotPassword);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.csBotName)) {
        this.csBotName = data().deepCopy(fields()[3].schema(), other.csBotName);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.clientJid)) {
        this.clientJid = data().deepCopy(fields()[4].schema(), other.clientJid);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.clientId)) {
        this.clientId = data().deepCopy(fields()[5].schema(), other.clientId);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.tenantId)) {
        this.tenantId = data().deepCopy(fields()[6].schema(), other.tenantId);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.tenantJid)) {
        this.tenantJid = data().deepCopy(fields()[7].schema(), other.tenantJid);
        fieldSetFlags()[7] = true;
      }
    }
    
    /** Creates a Builder by copying an existing TbotChatInvitationMessage instance */
    private Builder(com.mimetro.touch.messages.avro.TbotChatInvitationMessage other) {
            // The copy starts from the class schema, so every flag begins unset. Only the fields
            // that pass isValidValue are marked as set.
            super(com.mimetro.touch.messages.avro.TbotChatInvitationMessage.SCHEMA$);
      // A null field on the source record is skipped rather than copied. The new builder then
      // cannot build until that field is set.
      if (isValidValue(fields()[0], other.chatRoomJid)) {
        this.chatRoomJid = data().deepCopy(fields()[0].schema(), other.chatRoomJid);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.tbotJid)) {
        this.tbotJid = data().deepCopy(fields()[1].schema(), other.tbotJid);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.tbotPassword)) {
        this.tbotPassword = data().deepCopy(fields()[2].schema(), other.tbotPassword);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.csBotName)) {
        this.csBotName = data().deepCopy(fields()[3].schema(), other.csBotName);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.clientJid)) {
        this.clientJid = data().deepCopy(fields()[4].schema(), other.clientJid);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.clientId)) {
        this.clientId = data().deepCopy(fields()[5].schema(), other.clientId);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.tenantId)) {
        this.tenantId = data().deepCopy(fields()[6].schema(), other.tenantId);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.tenantJid)) {
        this.tenantJid = data().deepCopy(fields()[7].schema(), other.tenantJid);
        fieldSetFlags()[7] = true;
      }
    }

    /** Gets the value of the 'chatRoomJid' field */
    public java.lang.String getChatRoomJid() {
      return chatRoomJid;
    }
    
    /** Sets the value of the 'chatRoomJid' field */
    public com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder setChatRoomJid(java.lang.String value) {
      // validate rejects null with an AvroRuntimeException because the field's schema is a plain
      // string. The value and flag stay unchanged in that case.
      validate(fields()[0], value);
      this.chatRoomJid = value;
      // build() reads this flag to choose between the stored value and the schema default. Setting
      // the value without the flag would make it ignored.
      fieldSetFlags()[0] = true;
      return this; 
    }
    
    /** Checks whether the 'chatRoomJid' field has been set */
    public boolean hasChatRoomJid() {
      return fieldSetFlags()[0];
    }
    
    /** Clears the value of the 'chatRoomJid' field */
    public com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder clearChatRoomJid() {
      // Clearing resets the flag as well as the value. Without a schema default, build() will fail
      // until the field is set again.
      chatRoomJid = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /** Gets the value of the 'tbotJid' field */
    public java.lang.String getTbotJid() {
      return tbotJid;
    }
    
    /** Sets the value of the 'tbotJid' field */
    public com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder setTbotJid(java.lang.String value) {
      validate(fields()[1], value);
      this.tbotJid = value;
      fieldSetFlags()[1] = true;
      return this; 
    }
    
    /** Checks whether the 'tbotJid' field has been set */
    public boolean hasTbotJid() {
      return fieldSetFlags()[1];
    }
    
    /** Clears the value of the 'tbotJid' field */
    public com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder clearTbotJid() {
      tbotJid = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /** Gets the value of the 'tbotPassword' field */
    public java.lang.String getTbotPassword() {
      return tbotPassword;
    }
    
    /** Sets the value of the 'tbotPassword' field */
    public com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder setTbotPassword(java.lang.String value) {
      validate(fields()[2], value);
      this.tbotPassword = value;
      fieldSetFlags()[2] = true;
      return this; 
    }
    
    /** Checks whether the 'tbotPassword' field has been set */
    public boolean hasTbotPassword() {
      return fieldSetFlags()[2];
    }
    
    /** Clears the value of the 'tbotPassword' field */
    public com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder clearTbotPassword() {
      tbotPassword = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /** Gets the value of the 'csBotName' field */
    public java.lang.String getCsBotName() {
      return csBotName;
    }
    
    /** Sets the value of the 'csBotName' field */
    public com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder setCsBotName(java.lang.String value) {
      validate(fields()[3], value);
      this.csBotName = value;
      fieldSetFlags()[3] = true;
      return this; 
    }
    
    /** Checks whether the 'csBotName' field has been set */
    public boolean hasCsBotName() {
      return fieldSetFlags()[3];
    }
    
    /** Clears the value of the 'csBotName' field */
    public com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder clearCsBotName() {
      csBotName = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    /** Gets the value of the 'clientJid' field */
    public java.lang.String getClientJid() {
      return clientJid;
    }
    
    /** Sets the value of the 'clientJid' field */
    public com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder setClientJid(java.lang.String value) {
      validate(fields()[4], value);
      this.clientJid = value;
      fieldSetFlags()[4] = true;
      return this; 
    }
    
    /** Checks whether the 'clientJid' field has been set */
    public boolean hasClientJid() {
      return fieldSetFlags()[4];
    }
    
    /** Clears the value of the 'clientJid' field */
    public com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder clearClientJid() {
      clientJid = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    /** Gets the value of the 'clientId' field */
    public java.lang.String getClientId() {
      return clientId;
    }
    
    /** Sets the value of the 'clientId' field */
    public com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder setClientId(java.lang.String value) {
      validate(fields()[5], value);
      this.clientId = value;
      fieldSetFlags()[5] = true;
      return this; 
    }
    
    /** Checks whether the 'clientId' field has been set */
    public boolean hasClientId() {
      return fieldSetFlags()[5];
    }
    
    /** Clears the value of the 'clientId' field */
    public com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder clearClientId() {
      clientId = null;
      fieldSetFlags()[5] = false;
      return this;
    }

    /** Gets the value of the 'tenantId' field */
    public java.lang.String getTenantId() {
      return tenantId;
    }
    
    /** Sets the value of the 'tenantId' field */
    public com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder setTenantId(java.lang.String value) {
      validate(fields()[6], value);
      this.tenantId = value;
      fieldSetFlags()[6] = true;
      return this; 
    }
    
    /** Checks whether the 'tenantId' field has been set */
    public boolean hasTenantId() {
      return fieldSetFlags()[6];
    }
    
    /** Clears the value of the 'tenantId' field */
    public com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder clearTenantId() {
      tenantId = null;
      fieldSetFlags()[6] = false;
      return this;
    }

    /** Gets the value of the 'tenantJid' field */
    public java.lang.String getTenantJid() {
      return tenantJid;
    }
    
    /** Sets the value of the 'tenantJid' field */
    public com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder setTenantJid(java.lang.String value) {
      validate(fields()[7], value);
      this.tenantJid = value;
      fieldSetFlags()[7] = true;
      return this; 
    }
    
    /** Checks whether the 'tenantJid' field has been set */
    public boolean hasTenantJid() {
      return fieldSetFlags()[7];
    }
    
    /** Clears the value of the 'tenantJid' field */
    public com.mimetro.touch.messages.avro.TbotChatInvitationMessage.Builder clearTenantJid() {
      tenantJid = null;
      fieldSetFlags()[7] = false;
      return this;
    }

    @Override
    public TbotChatInvitationMessage build() {
      try {
        TbotChatInvitationMessage record = new TbotChatInvitationMessage();
        // A field that was never set, or was cleared, falls back to defaultValue. This schema
        // declares no defaults, so building with any field unset fails.
        record.chatRoomJid = fieldSetFlags()[0] ? this.chatRoomJid : (java.lang.String) defaultValue(fields()[0]);
        record.tbotJid = fieldSetFlags()[1] ? this.tbotJid : (java.lang.String) defaultValue(fields()[1]);
        record.tbotPassword = fieldSetFlags()[2] ? this.tbotPassword : (java.lang.String) defaultValue(fields()[2]);
        record.csBotName = fieldSetFlags()[3] ? this.csBotName : (java.lang.String) defaultValue(fields()[3]);
        record.clientJid = fieldSetFlags()[4] ? this.clientJid : (java.lang.String) defaultValue(fields()[4]);
        record.clientId = fieldSetFlags()[5] ? this.clientId : (java.lang.String) defaultValue(fields()[5]);
        record.tenantId = fieldSetFlags()[6] ? this.tenantId : (java.lang.String) defaultValue(fields()[6]);
        record.tenantJid = fieldSetFlags()[7] ? this.tenantJid : (java.lang.String) defaultValue(fields()[7]);
        return record;
      } catch (Exception e) {
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }

  /**
   * This writer is shared by every instance and bound to SCHEMA$. writeExternal therefore always
   * encodes with this class's field order.
   */
  private static final org.apache.avro.io.DatumWriter
    WRITER$ = new org.apache.avro.specific.SpecificDatumWriter<>(SCHEMA$);  

  @Override public void writeExternal(java.io.ObjectOutput out)
    throws java.io.IOException {
    // This writes plain Avro binary with no schema attached, so the reading side must use the same
    // schema to decode it.
    WRITER$.write(this, org.apache.avro.specific.SpecificData.getEncoder(out));
  }

  /**
   * The reader uses SCHEMA$ as both the writer and the reader schema. Bytes produced with a
   * different field list are not resolved and will decode incorrectly.
   */
  private static final org.apache.avro.io.DatumReader
    READER$ = new org.apache.avro.specific.SpecificDatumReader<>(SCHEMA$);  

  @Override public void readExternal(java.io.ObjectInput in)
    throws java.io.IOException {
    // Decoding fills this existing instance in place, replacing the value of every field.
    READER$.read(this, org.apache.avro.specific.SpecificData.getDecoder(in));
  }

}
