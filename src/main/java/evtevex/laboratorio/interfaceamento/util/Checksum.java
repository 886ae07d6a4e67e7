package evtevex.laboratorio.interfaceamento.util;

/**
 * Cálculos de verificação dos quadros trocados com os equipamentos. Cada caractere vale o seu
 * código (0 a 255); o trecho somado é o que o chamador passa.
 */
public class Checksum {

  private Checksum() {
  }

  /**
   * Soma dos caracteres módulo 256, em dois dígitos hexadecimais maiúsculos (padrão ASTM, do
   * número do quadro ao ETX/ETB).
   */
  public static String getChecksumMod256(String texto) {
    int soma = 0;
    for (int i = 0; i < texto.length(); i++) {
      soma += texto.charAt(i) & 0xFF;
    }
    return String.format("%02X", soma & 0xFF);
  }

  /**
   * LRC: ou-exclusivo de todos os caracteres.
   */
  public static char getLRC(String texto) {
    int lrc = 0;
    for (int i = 0; i < texto.length(); i++) {
      lrc ^= texto.charAt(i) & 0xFF;
    }
    return (char) lrc;
  }

  /**
   * Soma dos caracteres em hexadecimal maiúsculo com a quantidade de dígitos pedida; a soma é
   * truncada aos dígitos menos significativos e completada com zeros à esquerda.
   */
  public static String getHexSum(CharSequence texto, int digitos) {
    long soma = 0;
    for (int i = 0; i < texto.length(); i++) {
      soma += texto.charAt(i) & 0xFF;
    }
    String hex = Long.toHexString(soma).toUpperCase();
    if (hex.length() > digitos) {
      return hex.substring(hex.length() - digitos);
    }
    StringBuilder zeros = new StringBuilder();
    for (int i = hex.length(); i < digitos; i++) {
      zeros.append('0');
    }
    return zeros.append(hex).toString();
  }

  /**
   * CRC-16/CCITT (polinômio 0x1021, valor inicial 0xFFFF) em hexadecimal maiúsculo, sem zeros à
   * esquerda.
   */
  public static String getCRC16CCITT(String texto) {
    int crc = 0xFFFF;
    for (int i = 0; i < texto.length(); i++) {
      crc ^= (texto.charAt(i) & 0xFF) << 8;
      for (int bit = 0; bit < 8; bit++) {
        crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
      }
      crc &= 0xFFFF;
    }
    return Integer.toHexString(crc).toUpperCase();
  }
}
