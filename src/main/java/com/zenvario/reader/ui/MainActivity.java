package com.zenvario.reader.ui;

/**
 * The file manager that JumpActivity and the shelf's home button open: the storage browser.
 */
public class MainActivity extends LocalSDCardBookActivity {
}
