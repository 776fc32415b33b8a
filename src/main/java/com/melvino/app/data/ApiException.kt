/*
 * Message-only failure that ApiClient.safe returns for envelope and HTTP errors.
 */
package com.melvino.app.data

class ApiException(message: String) : Exception(message)
