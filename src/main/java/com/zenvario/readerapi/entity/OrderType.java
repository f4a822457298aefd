package com.zenvario.readerapi.entity;

/**
 * A book store sort order.
 */
public class OrderType {
}
