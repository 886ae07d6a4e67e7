/*
 * Tag names for a lot document, from lot header fields such as CodLoteLab through patient and exam
 * fields, each constant holding its own text.
 */
package evtevex.laboratorio.triagem.externo.exportadores.maricondi;

public enum TAGXmlLoteMaricondiWS{
  TAG_ID("ID"),
  TAG_REGISTRO("Registro"),
  TAG_LOTE("Lote"),
  TAG_PROTOCOLO("Protocolo"),
  TAG_HORA_LOTE("HoraLote"),
  TAG_DATA_LOTE("DataLote"),
  TAG_COD_LOTE_LAB("CodLoteLab"),
  TAG_COD_LAB("CodLab"),
  TAG_HORA_PED("HoraPed"),
  TAG_DATA_PED("DataPed"),
  TAG_COD_PED_LAB("CodPedLab"),
  TAG_PEDIDO("Pedido"),
  TAG_PACIENTE("Paciente"),
  TAG_COD_PAC_LAB("CodPacLab"),
  TAG_DATA_NASC("DataNasc"),
  TAG_SEXO("Sexo"),
  TAG_EXAME("Exame"),
  TAG_COD_EXM_APOIO("CodExmApoio"),
  TAG_COD_EXM_LAB("CodExmLab"),
  TAG_DESC_MAT("DescMat"),
  TAG_CONSERVANTE("Conservante"),
  TAG_HORA_COLETA("HoraColeta"),
  TAG_DATA_COLETA("DataColeta"),
  TAG_NOME("Nome");
  
  private String tag;
  
  private TAGXmlLoteMaricondiWS(String tag){
    this.tag = tag;
  }
  
  /**
   * Returns the stored text rather than the constant name, so TAG_COD_EXM_APOIO.toString() gives
   * CodExmApoio; several texts, such as Lote and Pedido, match those in TAGLoteRetornoMaricondiWS.
   */
  @Override
  public String toString(){
    return tag;
  }
}
