/*
 * An empty class with no fields or methods.
 */
package com.fendeno;

public class AppConfig
{
}
