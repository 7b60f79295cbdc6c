/*
 * A fixed set of blocked words, held in a static HashSet so that a word can be checked with one
 * hashed lookup. Entries are lowercase Portuguese and English terms, along with variants written
 * with and without accents, with stretched letters, and with digits or symbols in place of
 * letters. The class is abstract and only offers the static set.
 */
package tv.ip.my.util;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Abstract with no members other than the static set, so it only serves as a holder and is never
 * created.
 */
public abstract class BlockedWords {

    /**
     * Lookups through contains match only exact strings: case matters, so an input needs
     * lowercasing before the check, and each spelling variant must appear as its own entry. That
     * is why forms such as "caralho" through "caralhooooooo" and "porra" with extra letters are
     * listed one by one, and accented and plain spellings appear side by side. "pint*" and the "@"
     * forms are compared literally; the asterisk is not a wildcard. The set is public and mutable,
     * so any code can add or remove entries at runtime, and a duplicate in the list collapses into
     * a single entry. Brand names and common chat apps are listed too.
     */
    public static final HashSet<String> blockedWords = new HashSet<String>(Arrays.asList("anal", "anus", "arma", "arombado", "arrombada", "arrombado", "baba-ovo", "babaca", "babaovo",
            "bacura", "bagos", "baitola", "baleia", "bastardinhos", "bastardo", "bct", "bctt", "bebum", "beck", "biba", "bicha", "bichinha", "bichona", "bilau", "bisca", "bixa", "bixinha", "bixona",
            "boceta", "bocetinha", "bocetuda", "boco", "bocó", "boga", "boiola", "boiolao", "bolagato", "bolcat", "bolsoasno", "bolsodoria", "bolsoland", "bolsolixo", "bolsomito", "bolsonabo", "bolsonarismo",
            "bolsonaroo", "bolsonarooo", "bolsonaroooo", "bolsonaroooooo", "bolsonaru", "boquete", "bordel", "bosseta", "bosta", "bostaa", "bostaaa", "bostaaaa", "bostaaaaa", "bostaaaaaa", "bostaaaaaaaa",
            "bostana", "bouceta", "bozo", "bozonaro", "boçeta", "brioco", "bronha", "buceta", "bucetinha", "bucetuda", "bunda", "bundeira", "bunduda", "burra", "burro", "bussa", "busseta", "buça",
            "c@ralho", "cabaca", "cabaco", "cabaça", "cabaço", "caceta", "cacete", "caga", "cagado", "cagando", "cagao", "cagar", "cagona", "cagão", "camisinha", "canalha",
            "car@lho", "carai", "caraio", "caraleo", "caralhento", "caralho", "caralhoo", "caralhooo", "caralhoooo", "caralhooooo", "caralhoooooo", "caralhooooooo", "caralhoooow", "carluxo", "cartucho",
            "casseta", "caçete", "chacina", "chapado", "checheca", "chereca", "chibumba", "chibumbo", "chifruda", "chifrudo", "chochota", "chota", "chupa", "chupada", "chupado",
            "ciririca", "clitoris", "clitóris", "clr", "cocaina", "cocaína", "cocoo", "cocooo", "cocô", "comuna", "comunista", "comunistinha", "corna", "corno", "cornuda", "cornudo",
            "corote", "covas", "cretina", "cretino", "cu", "cuh", "culhao", "culhão", "culhões", "curalho", "cusona", "cuu", "cuuuuuuuu", "cuzao", "cuzona", "cuzuda", "cuzudo", "cuzão",
            "cú", "dealer", "debil", "debiloide", "demonio", "demônio", "dentuça", "dentuço", "dick", "ditadoria", "dorialula", "dorime", "enforcar", "equerdopata", "escrota",
            "escroto", "esporrada", "esporrado", "esquerdinha", "esquerdomacho", "estupida", "estupidez", "estupido", "estuprada", "estuprar", "estuprei", "estupro", "estúpida", "estúpido", "facada",
            "fascista", "fascistinha", "fdp", "fdpp", "fds", "fedorenta", "feiosa", "feioso", "feioza", "feiozo", "ff", "foda", "fodasse", "fode", "foder", "fodida", "fodido",
            "forabolsonaro", "forabozo", "forabozonaro", "foradoria", "fornica", "fortifier", "fortnite", "fuckers", "fudeca", "fudecao", "fudendo", "fudeção", "fudida", "fudido",
            "furnica", "furnicar", "furona", "fuzil", "gaiata", "gaiato", "garai", "gay", "gays", "glock", "gorda", "gordo", "gozar", "gozei", "gozo", "grelinho", "grelo", "hash",
            "haxixe", "hentai", "homo-sexual", "homosexual", "homossexual", "idiota", "idiotice", "imbecil", "iscrota", "iscroto", "jegue", "k-pop", "karai",
            "karalho", "kidbengala", "kidbengalaaaaa", "kpop", "krai", "lanca", "leprosa", "leproso", "lesbica", "lixo", "lolo", "lsd", "lubrificante",
            "lulalivre", "lulodoria", "lésbica", "macaca", "macaco", "machona", "machorra", "maconha", "maconheira", "maconheiro", "magrela", "magrelo", "maldicao",
            "maldita", "maldito", "maldição", "manguaca", "manguaça", "masturba", "matar", "mendigo", "merda", "meuzovo", "mija", "mijada", "mijado", "mijo", "miliciano",
            "minion", "mito", "mocrea", "mocreia", "mocréa", "mocréia", "moleque", "mondronga", "mondrongo", "morrer", "morte", "motel", "multilar", "multilação",
            "mutilar", "naba", "nadega", "nariguda", "narigudo", "nazi", "nazista", "ney", "nojeira", "nojenta", "nojento", "nojo", "nud", "nude",
            "nudes", "nuds", "nudsss", "olhota", "oporra", "orelhuda", "orelhudo", "otaria", "otario", "otária", "otário", "pal", "pariu",
            "paspalha", "paspalhao", "paspalho", "pau", "pawerguido", "pcc", "peia", "peido", "pemba", "penis", "pentelha", "pentelho", "perereca", "pica", "picao",
            "picpay", "picão", "pilantra", "piloca", "piloquinha", "pint*", "pinto", "piranha", "piroca", "piroco", "pirocudo", "piroquinha", "piru", "piruzinho", "pistola",
            "piu", "poha", "pohan", "poooooorrrrrraaaaaa", "poota", "poposao", "poposão", "popozao", "popozão", "pora", "porno", "pornô", "porr4", "porra", "porraaa",
            "porraaaaaaa", "porran", "porrra", "pourra", "powerguido", "ppk", "pqp", "prega", "prensado", "prostituta", "prostituto", "punheta", "punhetao", "punhetão", "puta", "putao",
            "putaria", "puteiro", "putero", "putinha", "puto", "putão", "puxa-saco", "puxasaco", "pênis", "raba", "rabao", "rabo", "rabuda", "rabudao",
            "rabudo", "rabudona", "rabudão", "rabão", "racha", "rachada", "ramela", "redtube", "remela", "retardada", "retardado", "revólver", "ridicula", "ridícula",
            "rola", "rolinha", "roludo", "rosca", "saaaaasuukeee", "sacana", "safada", "safado", "sapatao", "sapatão", "saporra", "sasuke", "sasukee", "sasukeeeeeeeeee", "satan",
            "sequisu", "sexo", "sidoka", "sifilis", "siririca", "suamaepeladaeucomo", "suicida", "suicidar", "suicidio", "suicídio", "suruba", "surudoria", "sífilis", "tarada",
            "tarado", "testuda", "testudo", "testão", "tezao", "tezuda", "tezudo", "tezão", "tiro", "tnc", "tonto",
            "totosa", "trafica", "traficante", "trafico", "transo", "traveco", "travecona", "travecuda", "travesti", "trocha", "trolha", "troucha", "trouxa", "troxa", "vaca", "vadia",
            "vagabunda", "vagabundo", "vagina", "veada", "veadao", "veado", "veadão", "verdinha", "viada", "viadao", "viadasso", "viadaço", "viadinho", "viadinhos", "viado", "viadola",
            "viadão", "vsf", "vtnc", "weed", "weedzao", "xana", "xaninha", "xavasca", "xereca", "xerereca", "xexeca", "xibiu", "xibumba", "xochota", "xota",
            "xoxota", "xvideos", "zoiuda", "zoiudo", "zovo", "zuruba", "ànus", "ánus", "zap", "zapzap", "whatsapp", "telegram", "instagram", "facebook", "fuder","travou","travo","travado","travando"));

}
