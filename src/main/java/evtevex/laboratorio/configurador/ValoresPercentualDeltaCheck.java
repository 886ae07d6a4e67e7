/*
 * Holds the variation percentage and the coefficient values and RCV flags used for delta check,
 * and converts them to and from a tagged attribute string. setAtributos reads the tags
 * intraIndividual, interIndividual, analitico, rcvI95, rcvI99, rcvII95 and rcvII99, and
 * getAtributos writes the same tags. The percentage itself is not part of that string and is only
 * used by toString.
 */
package evtevex.laboratorio.configurador;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

/**
 * Valores de percentual de variação para avaliação do delta check
 */
public class ValoresPercentualDeltaCheck implements Cloneable{

  /**
   * percentualVariacao is kept as text and read by toString; the other fields stay null until set
   * or parsed.
   */
  private String percentualVariacao;
  private Double intraIndividual,interIndividual,analitico;
  private Boolean rcvI95,rcvI99,rcvII95,rcvII99;

  /**
   * True only when all three coefficients and all four RCV flags are set; percentualVariacao is
   * not checked.
   */
  public Boolean existeValoresDeltaCheck(){

    return
      intraIndividual != null &&
      interIndividual != null &&
      analitico != null &&
      rcvI95 != null &&
      rcvI99 != null &&
      rcvII95 != null &&
      rcvII99 != null;
  }

  public String getPercentualVariacao(){
    return percentualVariacao;
  }

  public void setPercentualVariacao(String percentualVariacao){
    this.percentualVariacao = percentualVariacao;
  }

  public Double getIntraIndividual(){
    return intraIndividual;
  }

  public void setIntraIndividual(Double intraIndividual){
    this.intraIndividual = intraIndividual;
  }

  public Double getInterIndividual(){
    return interIndividual;
  }

  public void setInterIndividual(Double interIndividual){
    this.interIndividual = interIndividual;
  }

  public Double getAnalitico(){
    return analitico;
  }

  public void setAnalitico(Double analitico){
    this.analitico = analitico;
  }

  public Boolean getRcvI95(){
    return rcvI95;
  }

  public void setRcvI95(Boolean rcvI95){
    this.rcvI95 = rcvI95;
  }

  public Boolean getRcvI99(){
    return rcvI99;
  }

  public void setRcvI99(Boolean rcvI99){
    this.rcvI99 = rcvI99;
  }

  public Boolean getRcvII95(){
    return rcvII95;
  }

  public void setRcvII95(Boolean rcvII95){
    this.rcvII95 = rcvII95;
  }

  public Boolean getRcvII99(){
    return rcvII99;
  }

  public void setRcvII99(Boolean rcvII99){
    this.rcvII99 = rcvII99;
  }

  public void setAtributos(String atr){
    if(atr != null && atr.length() > 0){
      try{
        // An empty tag gives null. Otherwise dots are dropped and the comma becomes the decimal
        // point, so "1.234,5" parses as 1234.5. An unparsable value throws, and fields assigned
        // before it keep their new values.
        intraIndividual = StringUtil.getValor(atr,"intraIndividual").isEmpty() ? null : Double.valueOf(StringUtil.getValor(atr,"intraIndividual").replace(".","").replace(",","."));
        interIndividual = StringUtil.getValor(atr,"interIndividual").isEmpty() ? null : Double.valueOf(StringUtil.getValor(atr,"interIndividual").replace(".","").replace(",","."));
        analitico = StringUtil.getValor(atr,"analitico").isEmpty() ? null : Double.valueOf(StringUtil.getValor(atr,"analitico").replace(".","").replace(",","."));
        // Boolean.valueOf yields true only for "true" in any case and false for anything else, so
        // after a complete parse the four flags are never null.
        rcvI95 = Boolean.valueOf(StringUtil.getValor(atr,"rcvI95"));
        rcvI99 = Boolean.valueOf(StringUtil.getValor(atr,"rcvI99"));
        rcvII95 = Boolean.valueOf(StringUtil.getValor(atr,"rcvII95"));
        rcvII99 = Boolean.valueOf(StringUtil.getValor(atr,"rcvII99"));
      }catch(Exception e){ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),"ValoresPercentualDeltaCheck: 82");}
    }
  }

  public String getAtributos(){
    StringBuffer buf = new StringBuffer();
    // A null coefficient is written as an empty tag, which setAtributos reads back as null.
    buf.append(StringUtil.getTag("intraIndividual",intraIndividual != null ? Funcoes.formataDecimal(intraIndividual.doubleValue()) : ""));
    buf.append(StringUtil.getTag("interIndividual",interIndividual != null ? Funcoes.formataDecimal(interIndividual.doubleValue()) : ""));
    buf.append(StringUtil.getTag("analitico",analitico != null ? Funcoes.formataDecimal(analitico.doubleValue()) : ""));
    // String.valueOf writes a null flag as "null", which setAtributos reads back as false.
    buf.append(StringUtil.getTag("rcvI95",String.valueOf(rcvI95)));
    buf.append(StringUtil.getTag("rcvI99",String.valueOf(rcvI99)));
    buf.append(StringUtil.getTag("rcvII95",String.valueOf(rcvII95)));
    buf.append(StringUtil.getTag("rcvII99",String.valueOf(rcvII99)));
    return buf.toString();
  }

  public String toString(){

    // A null or empty percentage gives an empty string.
    if(getPercentualVariacao() == null || getPercentualVariacao().toString().isEmpty()) return "";

    // Double.parseDouble needs a dot as decimal separator, e.g. "12.5"; a comma-formatted value
    // throws NumberFormatException.
    return Funcoes.formataDecimal(Double.parseDouble(getPercentualVariacao().toString()));
  }

  public Object clone(){
    try{
      // Object.clone copies each field; the Double and Boolean values are immutable, so the copies
      // can share them.
      ValoresPercentualDeltaCheck clone = (ValoresPercentualDeltaCheck)super.clone();
      intraIndividual = clone.getIntraIndividual();
      interIndividual = clone.getInterIndividual();
      analitico = clone.getAnalitico();
      rcvI95 = clone.getRcvI95();
      rcvI99 = clone.getRcvI99();
      rcvII95 = clone.getRcvII95();
      rcvII99 = clone.getRcvII99();
      return clone;
    }catch(Exception cns){
      // Any failure of the copy is rethrown as InternalError.
      throw new InternalError();
    }
  }
}
