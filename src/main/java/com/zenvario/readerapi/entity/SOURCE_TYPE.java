/*
 * Three constants stored in ReadIntent.sourceType to tag a read request.
 */
package com.zenvario.readerapi.entity;

import java.io.Serializable;

public enum SOURCE_TYPE implements Serializable
{
    ST_BOOKINTRODUCTION, ST_LOCALFILE, ST_BOOKDIRECTORY
}
