package evtevex.laboratorio.interfaceamento.util;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;

/**
 * Apoio aos testes das interfaces: converte os marcadores de caracteres de controle (os mesmos da
 * tela de teste de comunicação, como [STX], [CR] e [LINE]) e dispara o teste do equipamento.
 */
public class TestesInterface {

  private TestesInterface() {
  }

  /**
   * Troca cada marcador entre colchetes pelo caractere de controle correspondente, sem
   * diferenciar maiúsculas. Ex.: "[STX]1H|[CR][ETX]" vira STX + "1H|" + CR + ETX. Um texto entre
   * colchetes que não seja marcador conhecido fica como está.
   */
  public static String arruma(String texto) {
    if (texto == null) {
      return null;
    }
    StringBuilder novo = new StringBuilder();
    int i = 0;
    while (i < texto.length()) {
      int fim = texto.charAt(i) == '[' ? texto.indexOf(']', i) : -1;
      String caractere = fim > 0 ? getCaractere(texto.substring(i + 1, fim)) : null;
      if (caractere != null) {
        novo.append(caractere);
        i = fim + 1;
      } else {
        novo.append(texto.charAt(i));
        i++;
      }
    }
    return novo.toString();
  }

  /**
   * Executa o teste implementado pelo listener do equipamento.
   */
  public static void teste(AbstractInterfaceamentoListener listener) {
    listener.teste();
  }

  private static String getCaractere(String marcador) {
    switch (marcador.toUpperCase()) {
      case "NUL": return String.valueOf((char) 0x00);
      case "SOH": return String.valueOf((char) 0x01);
      case "STX": return String.valueOf((char) 0x02);
      case "ETX": return String.valueOf((char) 0x03);
      case "EOT": return String.valueOf((char) 0x04);
      case "ENQ": return String.valueOf((char) 0x05);
      case "ACK": return String.valueOf((char) 0x06);
      case "LF": return String.valueOf((char) 0x0A);
      case "CR": return String.valueOf((char) 0x0D);
      case "DLE": return String.valueOf((char) 0x10);
      case "DC1": return String.valueOf((char) 0x11);
      case "NAK": return String.valueOf((char) 0x15);
      case "SYN": return String.valueOf((char) 0x16);
      case "ETB": return String.valueOf((char) 0x17);
      case "CAN": return String.valueOf((char) 0x18);
      case "EB": return String.valueOf((char) 0x1C);
      case "SP": return String.valueOf((char) 0x20);
      case "DEL": return String.valueOf((char) 0x7F);
      case "FD": return String.valueOf((char) 0xFD);
      case "LINE": return String.valueOf((char) 0x0D) + (char) 0x0A;
      default: return null;
    }
  }
}
