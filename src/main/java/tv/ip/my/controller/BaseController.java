/*
 * Declares an empty abstract base type with no fields or methods.
 */
package tv.ip.my.controller;

public abstract class BaseController {
}
