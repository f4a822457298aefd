package com.zenvario.readerapi.entity;

/**
 * A top-level book category.
 */
public class BookbaseType {
}
