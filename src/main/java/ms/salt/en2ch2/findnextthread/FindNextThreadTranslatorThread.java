/*
 * Declares a class with no fields or methods.
 */
package ms.salt.en2ch2.findnextthread;

public class FindNextThreadTranslatorThread {
}
