/*
 * Holds four reference limits, minimum absurd, minimum normal, maximum normal and maximum
 * absolute, as strings in a display mask. Type 1 takes numbers such as "-1.000,25" and type 3
 * takes times such as "08:30". validar checks the limits are ordered, and verificaValor classifies
 * a result against them, both through compara. setAtributos and getAtributos move the mask, type
 * and limits to and from a tagged string.
 */
package evtevex.laboratorio.configurador;

import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.text.SimpleDateFormat;

/**
 * Conjunto de valores de referência
 */
public class ValoresReferencia implements Cloneable{

  /**
   * NORMAL to INVALIDO are results of verificaValor; SEM_ERRO to ERRO_VALORES_INCOMPLETOS are
   * results of validar, which verificaValor also returns when the limits are not valid.
   */
  public static final int
    NORMAL = 0,
    ABAIXO_NORMAL = 1,
    ABAIXO_ABSURDO = 2,
    ACIMA_NORMAL = 3,
    ACIMA_ABSURDO = 4,
    INVALIDO = 5,
    // status de validação
    SEM_ERRO = 6,
    ERRO_MIN_ABS_MAIOR_MIN_NOR = 7,
    ERRO_MIN_NOR_MAIOR_IGUAL_MAX_NOR = 8,
    ERRO_MAX_NOR_MAIOR_MAX_ABS = 9,
    ERRO_VALORES_INCOMPLETOS = 10;

  /**
   * Indexes into valores.
   */
  public static final int
    MIN_ABS = 0,
    MIN_NOR = 1,
    MAX_NOR = 2,
    MAX_ABS = 3;

  private String valores[],mascara = "";
  private int tipo;
  private SimpleDateFormat format;



  /**
   * Cria uma nova instância caso os dados fornecidos estejam de acordo com o padrão
   */
  public static ValoresReferencia novaInstancia(int tipo,String mascara){
    // Only a type 1 mask such as "#.###,##" or a type 3 mask such as "HH:MM", "HH:MM:SS" or
    // "MM:SS" is accepted; any other type or mask gives null.
    if(mascara != null && (
        (tipo == 1 && mascara.matches("#+(\\.#+)*(\\,#+)?")) ||
        (tipo == 3 &&
          mascara.matches("[hH]{2}:[mM]{2}(:[sS]{2})?|[mM]{2}:[sS]{2}"))
        )){
      // Hour letters become k and minute and second letters go lower case, so "HH:MM" becomes
      // "kk:mm" for SimpleDateFormat.
      if(tipo == 3) mascara = mascara.replaceAll("[h|H]","k").replace('M','m').replace('S','s');
        return new ValoresReferencia(tipo,mascara);
    }else return null;
  }



  private ValoresReferencia(int tipo,String mascara){
    this.tipo = tipo;
    this.mascara = mascara == null ? "" : mascara;
    // All four limits start empty; compara treats empty strings as equal, so a new instance fails
    // validar with ERRO_MIN_NOR_MAIOR_IGUAL_MAX_NOR until limits are set.
    valores = new String[]{"","","",""};
    if(tipo == 3) format = new SimpleDateFormat(mascara);
  }



  public void setValores(String valores[]){
    // A rejected array leaves the current limits unchanged; an accepted array is kept as passed,
    // with any null entry replaced by "" during validation.
    if((tipo == 1 && validaNumeros(valores)) ||
      (tipo == 3 && validaHoras(valores))){
      this.valores = valores;
    }
  }



  public String[] getValores(){
    return valores;
  }



  /**
   * For type 1, true when each limit holds only dots, commas or zeros (e.g. "0,00" or ""); for
   * type 3, only colons or zeros. Any other type returns true.
   */
  public boolean zero(){
    if(tipo == 1){
      for(String num : valores) if(!num.matches("[.,0]*")) return false;
    }else if(tipo == 3){
      for(String hora : valores) if(!hora.matches("[0:]*")) return false;
    }
    return true;
  }



  public int getTipo(){
    return tipo;
  }



  /**
   * Equal minimum and maximum normal limits fail, while equal absurd and normal limits pass.
   */
  public int validar(){
    if(valores == null) return ERRO_VALORES_INCOMPLETOS;
    if(compara(valores[MIN_ABS],valores[MIN_NOR]) > 0) return ERRO_MIN_ABS_MAIOR_MIN_NOR;
    if(compara(valores[MIN_NOR],valores[MAX_NOR]) >= 0) return ERRO_MIN_NOR_MAIOR_IGUAL_MAX_NOR;
    if(compara(valores[MAX_NOR],valores[MAX_ABS]) > 0) return ERRO_MAX_NOR_MAIOR_MAX_ABS;
    return SEM_ERRO;
  }



  public int verificaValor(String valor){
    int tmp = validar();
    if(tmp != SEM_ERRO) return tmp;
    int pos;
    // Leading '<', '>' and spaces are skipped, so "> 12,5" is checked as "12,5".
    for(pos = 0; pos < valor.length() && "<> ".indexOf(valor.charAt(pos)) > -1; pos ++);
    valor = valor.substring(pos,valor.length());
    if(valor != null && ((tipo == 1 && valor.matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")) ||
        (tipo == 3 && valor.matches("(([01]\\d|2[0-3]):)?[0-5]\\d(:[0-5]\\d)?")))){
      // Example with limits 1 | 5 <-> 10 | 20: "3" gives ABAIXO_NORMAL, "1" gives ABAIXO_ABSURDO,
      // "15" gives ACIMA_NORMAL and "20" gives ACIMA_ABSURDO.
      if(compara(valor,valores[MIN_NOR]) < 0) return compara(valor,valores[MIN_ABS]) <= 0 ? ABAIXO_ABSURDO : ABAIXO_NORMAL;
      else if(compara(valor,valores[MAX_NOR]) > 0) return compara(valor,valores[MAX_ABS]) >= 0 ? ACIMA_ABSURDO : ACIMA_NORMAL;
      else return NORMAL;
    }
    return INVALIDO;
  }



  public boolean invalido(){
    return validar() != SEM_ERRO;
  }



  public void setAtributos(String atr){
    if(atr != null && atr.length() > 0){
      try{
        // The tags are the same ones getAtributos writes; the limits are written into the existing
        // array, so a clone sharing nothing is unaffected.
        mascara = StringUtil.getValor(atr,"mascara");
        tipo = StringUtil.getInt(atr,"tipo");
        valores[MIN_ABS] = StringUtil.getValor(atr,"minAbs");
        valores[MIN_NOR] = StringUtil.getValor(atr,"minNor");
        valores[MAX_NOR] = StringUtil.getValor(atr,"maxNor");
        valores[MAX_ABS] = StringUtil.getValor(atr,"maxAbs");
      }catch(Exception e){ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),"ValoresReferencia: 325");}
    }
  }



  public String getAtributos(){
    StringBuffer buf = new StringBuffer();
    buf.append(StringUtil.getTag("mascara",mascara));
    buf.append(StringUtil.getTag("tipo",String.valueOf(tipo)));
    buf.append(StringUtil.getTag("minAbs",valores[MIN_ABS]));
    buf.append(StringUtil.getTag("minNor",valores[MIN_NOR]));
    buf.append(StringUtil.getTag("maxNor",valores[MAX_NOR]));
    buf.append(StringUtil.getTag("maxAbs",valores[MAX_ABS]));
    return buf.toString();
  }



  public Object clone(){
    try{
      ValoresReferencia clone = (ValoresReferencia)super.clone();
      // The limits array is copied so that setting a limit on the clone does not change the
      // original.
      clone.valores = clone.valores.clone();
      return clone;
    }catch(Exception cns){
      throw new InternalError();
    }
  }



  /**
   * Compara dois valores numéricos ou de hora conforme o tipo
   */
  private int compara(String a,String b){
    if(tipo == 1 && a.matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?") && b.matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")){
      // Dots are removed and the comma becomes a decimal point, so "1.000,25" compares as 1000.25.
      float nA = Float.parseFloat(StringUtil.removeCaractere(a,'.').replace(',','.')),nB = Float.parseFloat(StringUtil.removeCaractere(b,'.').replace(',','.'));
      if(nA == nB) return 0;
      else if(nA > nB) return 1;
      else return -1;
    }else if(tipo == 3 && a.matches("(([01]\\d|2[0-3]):)?[0-5]\\d(:[0-5]\\d)?") &&
            b.matches("(([01]\\d|2[0-3]):)?[0-5]\\d(:[0-5]\\d)?")){
      // hora
      try{
        // Times are compared as text, which orders zero-padded values of the same layout, e.g.
        // "09:45" before "10:30".
        return a.compareTo(b);
      }catch(Exception e){ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),"ValoresReferencia: 390");}
    }
    // A value that does not match the pattern for the type, such as an empty limit, compares as
    // equal.
    return 0;
  }



  /**
   * Valida os vários campos de mínimo e máximo
   */
  private boolean validaNumeros(String numeros[]){
    if(numeros != null && numeros.length == 4){
      // Null entries pass this check as empty limits; each non-null entry must be a number such as "-1.000,25".
      for(int i = 0; i < numeros.length; i ++) if(numeros[i] == null) numeros[i] = ""; else if(!numeros[i].matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")) return false;
      return true;
    }
    return false;
  }



  private boolean validaHoras(String horas[]){
    if(horas != null && horas.length == 4){
      for(int i = 0; i < horas.length; i ++) if(horas[i] == null) horas[i] = ""; else if(!horas[i].matches("(([01]\\d|2[0-3]):)?[0-5]\\d(:[0-5]\\d)?")) return false;
      return true;
    }
    return false;
  }



  /**
   * Prints the limits as "A=minAbs | N=minNor <-> N=maxNor | A=maxAbs".
   */
  public String toString(){
    StringBuilder bui = new StringBuilder();
    bui.append("A=");
    bui.append(valores[0]);
    bui.append(" | N=");
    bui.append(valores[1]);
    bui.append(" <-> N=");
    bui.append(valores[2]);
    bui.append(" | A=");
    bui.append(valores[3]);
    return bui.toString();
  }
}
