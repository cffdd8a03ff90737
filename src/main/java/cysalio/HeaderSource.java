/*
 * Single-method source of header name/value pairs, implemented by HeaderProvider.
 */
package cysalio;

import java.util.Map;

public interface HeaderSource {
    Map<String, String> getHeaders();
}
