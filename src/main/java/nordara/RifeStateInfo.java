package nordara;

/**
 * Jednoduchá třída popisující aktuální stav zpracování.
 * 
 */
public class RifeStateInfo {
}
