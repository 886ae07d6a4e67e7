package evtevex.laboratorio.triagem.externo.exportadores.maricondi;

/**
 * Esta classe encapsula dados sobre o recipiente (codigo barras EVTEVEX, codigo barras apoio e exame apoio)
 *
 */
public class RecipienteMaricondiWSDTO{
  /**
   * Filled from the CodBarApoio, EtqCodBar and CodExmApoio values of one Recipiente element in the
   * lab's reply.
   */
  private String codigoBarrasApoio;
  private String etiqueta;
  private String codigoExameApoio;
  
  public String getCodigoBarrasApoio(){
    return codigoBarrasApoio;
  }
  
  public void setCodigoBarrasApoio(String codigoBarrasApoio){
    this.codigoBarrasApoio = codigoBarrasApoio;
  }
  
  public String getEtiqueta(){
    return etiqueta;
  }
  
  public void setEtiqueta(String etiqueta){
    this.etiqueta = etiqueta;
  }
  
  public String getCodigoExameApoio(){
    return codigoExameApoio;
  }
  
  public void setCodigoExameApoio(String codigoExameApoio){
    this.codigoExameApoio = codigoExameApoio;
  }
}
