package com.mimetro.touch.messages.avro;

@org.apache.avro.specific.AvroGenerated
public class TouchClientSessionMessage extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  private static final long serialVersionUID = 8705712282828512022L;
  /**
   * Field order in this schema fixes the indexes used by get, put, fields() and fieldSetFlags().
   * Reordering the fields without renumbering those switches sends values to the wrong fields.
   * Only clientId is a union with null, and no field declares a default. The avro.java.string
   * property makes strings decode as java.lang.String, which the casts in put rely on.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"TouchClientSessionMessage\",\"namespace\":\"com.clickatell.touch.messages.avro\",\"fields\":[{\"name\":\"clientId\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"]},{\"name\":\"sessionStartTime\",\"type\":\"long\"},{\"name\":\"sessionEndTime\",\"type\":\"long\"},{\"name\":\"tenantId\",\"type\":{\"type\":\"string\",\"avro.java.string\":\"String\"}},{\"name\":\"clientJid\",\"type\":{\"type\":\"string\",\"avro.java.string\":\"String\"}},{\"name\":\"tbotJid\",\"type\":{\"type\":\"string\",\"avro.java.string\":\"String\"}},{\"name\":\"numClientMessages\",\"type\":\"int\"},{\"name\":\"numBotMessages\",\"type\":\"int\"}]}");
  private java.lang.String clientId;
  private long sessionStartTime;
  private long sessionEndTime;
  private java.lang.String tenantId;
  private java.lang.String clientJid;
  private java.lang.String tbotJid;
  private int numClientMessages;
  private int numBotMessages;

  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use <code>newBuilder()</code>. 
   */
  public TouchClientSessionMessage() {}

  /**
   * All-args constructor.
   */
  public TouchClientSessionMessage(java.lang.String clientId, java.lang.Long sessionStartTime, java.lang.Long sessionEndTime, java.lang.String tenantId, java.lang.String clientJid, java.lang.String tbotJid, java.lang.Integer numClientMessages, java.lang.Integer numBotMessages) {
    this.clientId = clientId;
    // Each Long and Integer argument is unboxed into a primitive field, so passing null for any of
    // them throws NullPointerException. Strings are stored as given, even null, although only
    // clientId may be null when the record is written.
    this.sessionStartTime = sessionStartTime;
    this.sessionEndTime = sessionEndTime;
    this.tenantId = tenantId;
    this.clientJid = clientJid;
    this.tbotJid = tbotJid;
    this.numClientMessages = numClientMessages;
    this.numBotMessages = numBotMessages;
  }

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call. 
  public java.lang.Object get(int field$) {
    switch (field$) {
    case 0: return clientId;
    // Primitive fields are boxed here, so indexes 1, 2, 6 and 7 never return null.
    case 1: return sessionStartTime;
    case 2: return sessionEndTime;
    case 3: return tenantId;
    case 4: return clientJid;
    case 5: return tbotJid;
    case 6: return numClientMessages;
    case 7: return numBotMessages;
    // Only indexes 0 to 7 exist, one per field of SCHEMA$.
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  // Used by DatumReader.  Applications should not call. 
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    switch (field$) {
    // This cast holds because avro.java.string makes the reader produce java.lang.String rather
    // than Utf8.
    case 0: clientId = (java.lang.String)value$; break;
    // The value is cast to Long and then unboxed, so a null throws NullPointerException and any
    // other type throws ClassCastException. The same holds for cases 2, 6 and 7.
    case 1: sessionStartTime = (java.lang.Long)value$; break;
    case 2: sessionEndTime = (java.lang.Long)value$; break;
    case 3: tenantId = (java.lang.String)value$; break;
    case 4: clientJid = (java.lang.String)value$; break;
    case 5: tbotJid = (java.lang.String)value$; break;
    case 6: numClientMessages = (java.lang.Integer)value$; break;
    case 7: numBotMessages = (java.lang.Integer)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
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
   * Gets the value of the 'sessionStartTime' field.
   */
  public java.lang.Long getSessionStartTime() {
    // The primitive is boxed on return, so this is never null. A record made with the no-arg
    // constructor returns 0 here.
    return sessionStartTime;
  }

  /**
   * Sets the value of the 'sessionStartTime' field.
   * @param value the value to set.
   */
  public void setSessionStartTime(java.lang.Long value) {
    // Unboxing a null argument throws NullPointerException. The same applies to the other Long and
    // Integer setters on the record.
    this.sessionStartTime = value;
  }

  /**
   * Gets the value of the 'sessionEndTime' field.
   */
  public java.lang.Long getSessionEndTime() {
    return sessionEndTime;
  }

  /**
   * Sets the value of the 'sessionEndTime' field.
   * @param value the value to set.
   */
  public void setSessionEndTime(java.lang.Long value) {
    this.sessionEndTime = value;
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
   * Gets the value of the 'clientJid' field.
   */
  public java.lang.String getClientJid() {
    // This may be null on a record made with the no-arg constructor or set to null, but writing
    // such a record fails because clientJid is not nullable in SCHEMA$.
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
   * Gets the value of the 'numClientMessages' field.
   */
  public java.lang.Integer getNumClientMessages() {
    return numClientMessages;
  }

  /**
   * Sets the value of the 'numClientMessages' field.
   * @param value the value to set.
   */
  public void setNumClientMessages(java.lang.Integer value) {
    this.numClientMessages = value;
  }

  /**
   * Gets the value of the 'numBotMessages' field.
   */
  public java.lang.Integer getNumBotMessages() {
    return numBotMessages;
  }

  /**
   * Sets the value of the 'numBotMessages' field.
   * @param value the value to set.
   */
  public void setNumBotMessages(java.lang.Integer value) {
    this.numBotMessages = value;
  }

  /**
   * Creates a new TouchClientSessionMessage RecordBuilder.
   * @return A new TouchClientSessionMessage RecordBuilder
   */
  public static com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder newBuilder() {
    return new com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder();
  }
  
  /**
   * Creates a new TouchClientSessionMessage RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new TouchClientSessionMessage RecordBuilder
   */
  public static com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder newBuilder(com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder other) {
    return new com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder(other);
  }
  
  /**
   * Creates a new TouchClientSessionMessage RecordBuilder by copying an existing TouchClientSessionMessage instance.
   * @param other The existing instance to copy.
   * @return A new TouchClientSessionMessage RecordBuilder
   */
  public static com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder newBuilder(com.mimetro.touch.messages.avro.TouchClientSessionMessage other) {
    return new com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder(other);
  }
  
  /**
   * RecordBuilder for TouchClientSessionMessage instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<TouchClientSessionMessage>
    implements org.apache.avro.data.RecordBuilder<TouchClientSessionMessage> {

    private java.lang.String clientId;
    private long sessionStartTime;
    private long sessionEndTime;
    private java.lang.String tenantId;
    private java.lang.String clientJid;
    private java.lang.String tbotJid;
    private int numClientMessages;
    private int numBotMessages;

    /** Creates a new Builder */
    private Builder() {
      super(com.mimetro.touch.messages.avro.TouchClientSessionMessage.SCHEMA$);
    }
    
    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    private Builder(com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder other) {
      // super(other) copies the other builder's set flags first. The values are then deep-copied
      // below, so the two builders share no mutable state through these fields.
      super(other);
      // isValidValue is false for a null in a field that does not accept null, so such a field
      // stays unset in the copy. Primitive fields always pass and are always copied and flagged.
      if (isValidValue(fields()[0], other.clientId)) {
        this.clientId = data().deepCopy(fields()[0].schema(), other.clientId);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.sessionStartTime)) {
        this.sessionStartTime = data().deepCopy(fields()[1].schema(), other.sessionStartTime);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.sessionEndTime)) {
        this.sessionEndTime = data().deepCopy(fields()[2].schema(), other.sessionEndTime);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.tenantId)) {
        this.tenantId = data().deepCopy(fields()[3].schema(), other.tenantId);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.clientJid)) {
        this.clientJid = data().deepCopy(fields()[4].schema(), other.clientJid);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.tbotJid)) {
        this.tbotJid = data().deepCopy(fields()[5].schema(), other.tbotJid);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.numClientMessages)) {
        this.numClientMessages = data().deepCopy(fields()[6].schema(), other.numClientMessages);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.numBotMessages)) {
        this.numBotMessages = data().deepCopy(fields()[7].schema(), other.numBotMessages);
        fieldSetFlags()[7] = true;
      }
    }
    
    /**
     * Creates a Builder by copying an existing TouchClientSessionMessage instance
     * @param other The existing instance to copy.
     */
    private Builder(com.mimetro.touch.messages.avro.TouchClientSessionMessage other) {
            // All flags start clear here. Each field is flagged only if its value in the record
            // passes isValidValue, so a record with a null tenantId gives a builder whose
            // hasTenantId() is false.
            super(com.mimetro.touch.messages.avro.TouchClientSessionMessage.SCHEMA$);
      if (isValidValue(fields()[0], other.clientId)) {
        this.clientId = data().deepCopy(fields()[0].schema(), other.clientId);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.sessionStartTime)) {
        this.sessionStartTime = data().deepCopy(fields()[1].schema(), other.sessionStartTime);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.sessionEndTime)) {
        this.sessionEndTime = data().deepCopy(fields()[2].schema(), other.sessionEndTime);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.tenantId)) {
        this.tenantId = data().deepCopy(fields()[3].schema(), other.tenantId);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.clientJid)) {
        this.clientJid = data().deepCopy(fields()[4].schema(), other.clientJid);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.tbotJid)) {
        this.tbotJid = data().deepCopy(fields()[5].schema(), other.tbotJid);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.numClientMessages)) {
        this.numClientMessages = data().deepCopy(fields()[6].schema(), other.numClientMessages);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.numBotMessages)) {
        this.numBotMessages = data().deepCopy(fields()[7].schema(), other.numBotMessages);
        fieldSetFlags()[7] = true;
      }
    }

    /**
      * Gets the value of the 'clientId' field.
      * @return The value.
      */
    public java.lang.String getClientId() {
      return clientId;
    }

    /**
      * Sets the value of the 'clientId' field.
      * @param value The value of 'clientId'.
      * @return This builder.
      */
    public com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder setClientId(java.lang.String value) {
      // validate throws AvroRuntimeException for a null in a field whose schema does not allow
      // null. clientId does allow it, being a union with null.
      validate(fields()[0], value);
      this.clientId = value;
      fieldSetFlags()[0] = true;
      return this; 
    }

    /**
      * Checks whether the 'clientId' field has been set.
      * @return True if the 'clientId' field has been set, false otherwise.
      */
    public boolean hasClientId() {
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'clientId' field.
      * @return This builder.
      */
    public com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder clearClientId() {
      clientId = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'sessionStartTime' field.
      * @return The value.
      */
    public java.lang.Long getSessionStartTime() {
      return sessionStartTime;
    }

    /**
      * Sets the value of the 'sessionStartTime' field.
      * @param value The value of 'sessionStartTime'.
      * @return This builder.
      */
    public com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder setSessionStartTime(long value) {
      // The parameter is a primitive, so this builder setter cannot receive null, unlike the
      // record's own Long setter.
      validate(fields()[1], value);
      this.sessionStartTime = value;
      fieldSetFlags()[1] = true;
      return this; 
    }

    /**
      * Checks whether the 'sessionStartTime' field has been set.
      * @return True if the 'sessionStartTime' field has been set, false otherwise.
      */
    public boolean hasSessionStartTime() {
      return fieldSetFlags()[1];
    }


    /**
      * Clears the value of the 'sessionStartTime' field.
      * @return This builder.
      */
    public com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder clearSessionStartTime() {
      // Only the flag is reset. The old value stays in the primitive field, but build() ignores it
      // while the flag is clear.
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
      * Gets the value of the 'sessionEndTime' field.
      * @return The value.
      */
    public java.lang.Long getSessionEndTime() {
      return sessionEndTime;
    }

    /**
      * Sets the value of the 'sessionEndTime' field.
      * @param value The value of 'sessionEndTime'.
      * @return This builder.
      */
    public com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder setSessionEndTime(long value) {
      validate(fields()[2], value);
      this.sessionEndTime = value;
      fieldSetFlags()[2] = true;
      return this; 
    }

    /**
      * Checks whether the 'sessionEndTime' field has been set.
      * @return True if the 'sessionEndTime' field has been set, false otherwise.
      */
    public boolean hasSessionEndTime() {
      return fieldSetFlags()[2];
    }


    /**
      * Clears the value of the 'sessionEndTime' field.
      * @return This builder.
      */
    public com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder clearSessionEndTime() {
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
      * Gets the value of the 'tenantId' field.
      * @return The value.
      */
    public java.lang.String getTenantId() {
      return tenantId;
    }

    /**
      * Sets the value of the 'tenantId' field.
      * @param value The value of 'tenantId'.
      * @return This builder.
      */
    public com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder setTenantId(java.lang.String value) {
      // A null throws here, since tenantId is not nullable in SCHEMA$. The same holds for
      // clientJid and tbotJid.
      validate(fields()[3], value);
      this.tenantId = value;
      fieldSetFlags()[3] = true;
      return this; 
    }

    /**
      * Checks whether the 'tenantId' field has been set.
      * @return True if the 'tenantId' field has been set, false otherwise.
      */
    public boolean hasTenantId() {
      return fieldSetFlags()[3];
    }


    /**
      * Clears the value of the 'tenantId' field.
      * @return This builder.
      */
    public com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder clearTenantId() {
      tenantId = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    /**
      * Gets the value of the 'clientJid' field.
      * @return The value.
      */
    public java.lang.String getClientJid() {
      return clientJid;
    }

    /**
      * Sets the value of the 'clientJid' field.
      * @param value The value of 'clientJid'.
      * @return This builder.
      */
    public com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder setClientJid(java.lang.String value) {
      validate(fields()[4], value);
      this.clientJid = value;
      fieldSetFlags()[4] = true;
      return this; 
    }

    /**
      * Checks whether the 'clientJid' field has been set.
      * @return True if the 'clientJid' field has been set, false otherwise.
      */
    public boolean hasClientJid() {
      return fieldSetFlags()[4];
    }


    /**
      * Clears the value of the 'clientJid' field.
      * @return This builder.
      */
    public com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder clearClientJid() {
      clientJid = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    /**
      * Gets the value of the 'tbotJid' field.
      * @return The value.
      */
    public java.lang.String getTbotJid() {
      return tbotJid;
    }

    /**
      * Sets the value of the 'tbotJid' field.
      * @param value The value of 'tbotJid'.
      * @return This builder.
      */
    public com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder setTbotJid(java.lang.String value) {
      validate(fields()[5], value);
      this.tbotJid = value;
      fieldSetFlags()[5] = true;
      return this; 
    }

    /**
      * Checks whether the 'tbotJid' field has been set.
      * @return True if the 'tbotJid' field has been set, false otherwise.
      */
    public boolean hasTbotJid() {
      return fieldSetFlags()[5];
    }


    /**
      * Clears the value of the 'tbotJid' field.
      * @return This builder.
      */
    public com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder clearTbotJid() {
      tbotJid = null;
      fieldSetFlags()[5] = false;
      return this;
    }

    /**
      * Gets the value of the 'numClientMessages' field.
      * @return The value.
      */
    public java.lang.Integer getNumClientMessages() {
      return numClientMessages;
    }

    /**
      * Sets the value of the 'numClientMessages' field.
      * @param value The value of 'numClientMessages'.
      * @return This builder.
      */
    public com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder setNumClientMessages(int value) {
      validate(fields()[6], value);
      this.numClientMessages = value;
      fieldSetFlags()[6] = true;
      return this; 
    }

    /**
      * Checks whether the 'numClientMessages' field has been set.
      * @return True if the 'numClientMessages' field has been set, false otherwise.
      */
    public boolean hasNumClientMessages() {
      return fieldSetFlags()[6];
    }


    /**
      * Clears the value of the 'numClientMessages' field.
      * @return This builder.
      */
    public com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder clearNumClientMessages() {
      // As with the other primitive fields, clearing only drops the flag and leaves the stored int
      // in place.
      fieldSetFlags()[6] = false;
      return this;
    }

    /**
      * Gets the value of the 'numBotMessages' field.
      * @return The value.
      */
    public java.lang.Integer getNumBotMessages() {
      return numBotMessages;
    }

    /**
      * Sets the value of the 'numBotMessages' field.
      * @param value The value of 'numBotMessages'.
      * @return This builder.
      */
    public com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder setNumBotMessages(int value) {
      validate(fields()[7], value);
      this.numBotMessages = value;
      fieldSetFlags()[7] = true;
      return this; 
    }

    /**
      * Checks whether the 'numBotMessages' field has been set.
      * @return True if the 'numBotMessages' field has been set, false otherwise.
      */
    public boolean hasNumBotMessages() {
      return fieldSetFlags()[7];
    }


    /**
      * Clears the value of the 'numBotMessages' field.
      * @return This builder.
      */
    public com.mimetro.touch.messages.avro.TouchClientSessionMessage.Builder clearNumBotMessages() {
      fieldSetFlags()[7] = false;
      return this;
    }

    @Override
    public TouchClientSessionMessage build() {
      try {
        TouchClientSessionMessage record = new TouchClientSessionMessage();
        // An unset field falls back to the schema default. SCHEMA$ declares none, so building with
        // any field unset fails, and the failure is rethrown below as AvroRuntimeException.
        record.clientId = fieldSetFlags()[0] ? this.clientId : (java.lang.String) defaultValue(fields()[0]);
        record.sessionStartTime = fieldSetFlags()[1] ? this.sessionStartTime : (java.lang.Long) defaultValue(fields()[1]);
        record.sessionEndTime = fieldSetFlags()[2] ? this.sessionEndTime : (java.lang.Long) defaultValue(fields()[2]);
        record.tenantId = fieldSetFlags()[3] ? this.tenantId : (java.lang.String) defaultValue(fields()[3]);
        record.clientJid = fieldSetFlags()[4] ? this.clientJid : (java.lang.String) defaultValue(fields()[4]);
        record.tbotJid = fieldSetFlags()[5] ? this.tbotJid : (java.lang.String) defaultValue(fields()[5]);
        record.numClientMessages = fieldSetFlags()[6] ? this.numClientMessages : (java.lang.Integer) defaultValue(fields()[6]);
        record.numBotMessages = fieldSetFlags()[7] ? this.numBotMessages : (java.lang.Integer) defaultValue(fields()[7]);
        return record;
      } catch (Exception e) {
        // Checked and unchecked failures are wrapped alike, so callers of build() only ever see
        // AvroRuntimeException.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }

  /**
   * This must stay textually after SCHEMA$, because static initializers run in source order and
   * the writer needs the parsed schema. One writer is shared by every instance.
   */
  private static final org.apache.avro.io.DatumWriter
    WRITER$ = new org.apache.avro.specific.SpecificDatumWriter(SCHEMA$);

  @Override public void writeExternal(java.io.ObjectOutput out)
    throws java.io.IOException {
    // The Avro binary written here carries no schema, so the reading side must use the same field
    // order and types as SCHEMA$.
    WRITER$.write(this, org.apache.avro.specific.SpecificData.getEncoder(out));
  }

  private static final org.apache.avro.io.DatumReader
    READER$ = new org.apache.avro.specific.SpecificDatumReader(SCHEMA$);

  @Override public void readExternal(java.io.ObjectInput in)
    throws java.io.IOException {
    // This fills this instance in place, using SCHEMA$ as both writer and reader schema. Bytes
    // written under any other schema are not resolved against it.
    READER$.read(this, org.apache.avro.specific.SpecificData.getDecoder(in));
  }

}
