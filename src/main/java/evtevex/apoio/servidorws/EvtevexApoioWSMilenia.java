package evtevex.apoio.servidorws;

public class EvtevexApoioWSMilenia implements IServidorWS {

  ServidorWSMilenia servidor = new ServidorWSMilenia("", "");
  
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
