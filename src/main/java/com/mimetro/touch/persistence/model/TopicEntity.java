/*
 * Accessor contract for a topic: author, description, version and a stored file with its name,
 * type and raw content bytes.
 */
package com.mimetro.touch.persistence.model;

/**
 * Represents a topic
 */
public interface TopicEntity {

    String getAuthor();

    void setAuthor(String author);

    String getDescription();

    void setDescription(String description);

    Integer getVersion();

    void setVersion(Integer version);

    String getFileName();

    void setFileName(String fileName);

    String getFileType();

    void setFileType(String fileType);

    byte[] getContent();

    void setContent(byte[] content);

}
