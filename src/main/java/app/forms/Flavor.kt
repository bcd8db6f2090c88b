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
