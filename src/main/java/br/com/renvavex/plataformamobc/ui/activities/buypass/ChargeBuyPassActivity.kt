package br.com.renvavex.plataformamobc.ui.activities.buypass

import br.com.renvavex.plataformamobc.ui.activities.turncard.TurnCardActivity

/**
 * The pass purchase's payment picker is the payment picker of the parking purchase: it returns
 * EXTRA_PAYMENT_KEY (and, for a card, the card and its credit or debit type), which
 * ConfirmBuyActivity reads under DAYS_PER_WEEK.
 */
typealias ChargeBuyPassActivity = TurnCardActivity
