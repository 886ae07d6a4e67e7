/*
 * Tag names looked up in a lot return, one text per constant; toString returns that text instead
 * of the constant name, so TAG_CODIGOPEDIDOAPOIO.toString() gives CodPedApoio for the lookup
 * helpers.
 */
package evtevex.laboratorio.triagem.externo.exportadores.maricondi;

public enum TAGLoteRetornoMaricondiWS{
  TAG_LOTE("Lote"),
  TAG_CODLAB("CodLab"),
  TAG_CODIGOLOTEAPOIO("CodLoteApoio"),
  TAG_DATALOTEAPOIO("DataLoteApoio"),
  TAG_HORALOTEAPOIO("HoraLoteApoio"),
  TAG_PEDIDO("Pedido"),
  TAG_CODIGOPEDIDOAPOIO("CodPedApoio"),
  TAG_RECIPIENTE("Recipiente"),
  TAG_CODBARAPOIO("CodBarApoio"),
  TAG_ETQCODBAR("EtqCodBar"),
  TAG_EXAME("Exame"),
  TAG_CODEXMAPOIO("CodExmApoio");
  
  private String tag;
  
  private TAGLoteRetornoMaricondiWS(String tag){
    this.tag = tag;
  }
  
  @Override
  public String toString(){
    return tag;
  }
}
