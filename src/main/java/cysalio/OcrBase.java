/*
 * Empty abstract base type with no members or behavior of its own.
 */
package cysalio;

public abstract class OcrBase {
}
