package app.forms

/**
 * Each check compares two fixed literals, so only isMobfacil returns true and all the others
 * always return false.
 */
fun isBicicletar() = "mobfacil" == "bicicletar"
fun isBikesanja()  = "mobfacil" == "bikesanja"
fun isBraganca()   = "mobfacil" == "braganca"
fun isCuritiba()   = "mobfacil" == "curitiba"
fun isFortaleza()  = "mobfacil" == "fortaleza"
fun isMarica()     = "mobfacil" == "marica"
fun isMobfacil()   = "mobfacil" == "mobfacil"
fun isPelotas()    = "mobfacil" == "pelotas"
fun isPesqueira()  = "mobfacil" == "pesqueira"
fun isRecife()     = "mobfacil" == "recife"
fun isRioBranco()  = "mobfacil" == "riobranco"
fun isSantos()     = "mobfacil" == "santos"
fun isSaoPaulo()   = "mobfacil" == "saopaulo"
fun isSaoJoseDosCampos() = "mobfacil" == "saojosedoscampos"
fun isZaePelotas() = "mobfacil" == "zaepelotas"

/**
 * Walkthrough pages (WalkthroughActivity): the bike-first flavors (those that hide the park tab in
 * MainActivity) drop the vehicle page; the parking flavors drop the bike page, and the four with
 * the shortest walkthrough also drop a later page.
 */
fun isFirstPageHiddenFlavorOne() = isPelotas()
fun isFirstPageHiddenFlavorTwo() = isBikesanja()
fun isFirstPageHiddenFlavorThree() = isMobfacil()
fun isFirstPageHiddenFlavorFour() = isBicicletar()
fun isFirstPageHiddenFlavorFive() = isMarica()
fun isSecondPageHiddenFlavorOne() = isRecife()
fun isSecondPageHiddenFlavorTwo() = isSantos()
fun isSecondPageHiddenFlavorThree() = isSaoPaulo()
fun isSecondPageHiddenFlavorFour() = isFortaleza()
fun isSecondPageHiddenFlavorFive() = isCuritiba()
fun isSecondPageHiddenFlavorSix() = isBraganca()
fun isExtraPagesHiddenFlavorOne() = isPesqueira()
fun isExtraPagesHiddenFlavorTwo() = isRioBranco()
fun isExtraPagesHiddenFlavorThree() = isZaePelotas()
fun isExtraPagesHiddenFlavorFour() = isSaoJoseDosCampos()

/**
 * Introduction screen (IntroductionActivity). The sponsorship item is the one LoginActivity shows
 * for pelotas; the sponsor image stays only for the flavors whose splash shows the company logo.
 * The flavors whose splash background is left untinted keep their own intro background as well.
 */
fun showsSponsorshipItem() = isPelotas()
fun hidesSponsorImage() = !(isRecife() || isRioBranco() || isSantos() || isPelotas())
fun showsIntroLogos() = isRecife()
fun hasOwnIntroBackground() = isFortaleza() || isSaoJoseDosCampos() || isZaePelotas()
fun hasOwnIntroArtwork() = isBicicletar() || isMarica()
fun hasOwnIntroImage() = isBikesanja()
fun hasOwnIntroTheme() = isBraganca()
