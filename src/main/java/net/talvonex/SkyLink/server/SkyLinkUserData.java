/*
 * Empty class with no fields or methods.
 */
package net.talvonex.SkyLink.server;

public class SkyLinkUserData
{
}
