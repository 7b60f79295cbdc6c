package tv.ip.myheart;

public final class R {}
