package evtevex.apoio.servidorws;

import evtevex.comum.ParametrosLocais;

public class EvtevexApoioWSMilenia implements IServidorWS {

  // o caminho do banco (URL JDBC) vem dos parâmetros locais, onde o ServidorWSMilenia o grava
  ServidorWSMilenia servidor = new ServidorWSMilenia(ParametrosLocais.getParametro("caminhoBanco"), "");
  
  @Override
  public String executaComando(String chave, String comando) {
    String resultado = null;
    try {
      resultado = servidor.executaComando(chave, comando);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return resultado;
  }

}
