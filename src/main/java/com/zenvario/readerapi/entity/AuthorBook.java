package com.zenvario.readerapi.entity;

/**
 * A book of the logged-in author.
 */
public class AuthorBook {
}
