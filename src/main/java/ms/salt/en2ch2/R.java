package ms.salt.en2ch2;

public final class R {
  private R() {
  }
}
