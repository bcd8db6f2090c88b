package br.com.renvavex.plataformamobc.ui.helpers

/**
 * Injected into CreateAccountActivity, which declares it but calls nothing on it.
 */
class UiHelper
